/*
 * The app's start in its host here: starts the stubs of stubs/ on the ports the app's end points
 * name, runs the manifest's launcher activity under Robolectric and prints what its screen shows.
 * Run it with the README's start command.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdadex.busapp.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        BookingServer bookingServer = BookingServer.start(URI.create(app.getServiceEndPoint()).getPort());
        PaymentServer paymentServer = PaymentServer.start(URI.create(app.getPaymentEndPoint()).getPort(), bookingServer);
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println(launcher.getSimpleName() + " up, booking server stub at " + app.getServiceEndPoint()
                    + ", payment stand-in at " + app.getPaymentEndPoint() + ". The screen shows:");
            print(screen.getWindow().getDecorView());
        } finally {
            bookingServer.stop();
            paymentServer.stop();
        }
    }

    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && (((TextView) view).length() > 0 || ((TextView) view).getHint() != null)) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]")
                    + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
