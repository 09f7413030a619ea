/*
 * Holds app-wide state for the activities. That covers the in-memory session token, the objects
 * screens hand to each other, the API clients, and a SharedPreferences store for the last user,
 * locale, auto sign-in, device label, font choice and installation id. onCreate applies the saved
 * locale first. It then builds the invoice and payment clients with one shared callback, which
 * reads the operator id, the current token and the session listener when a request needs them.
 * Search choices are forwarded to the SessionListener. doPreliminaryBooking sends a booking for
 * the chosen trip and opens the payment screen from the application context.
 */
package com.ixdadex.busapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.widget.Toast;

import com.ixdadex.busapp.auth.LoggedInUser;
import com.ixdadex.busapp.auth.SessionListener;
import com.ixdadex.busapp.api.ApiCallTask;
import com.ixdadex.busapp.api.ApiCallback;
import com.ixdadex.busapp.rest.api.AccountApi;
import com.ixdadex.busapp.rest.api.InvoiceApi;
import com.ixdadex.busapp.rest.api.InvoiceServiceFactory;
import com.ixdadex.busapp.rest.api.PaymentApi;
import com.ixdadex.busapp.rest.api.PaymentServiceFactory;
import com.ixdadex.busapp.rest.models.BookableOptionRep;
import com.ixdadex.busapp.rest.models.BookingInfoListRep;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.BookingRequest;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.rest.models.LocationRep;
import com.ixdadex.busapp.rest.models.TravellerGroupType;
import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.util.NameFormatter;
import com.ixdadex.busapp.widgets.AlertDialogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;

public class MainApplication extends Application {
    /**
     * Language and region codes; BURMESE_LOCALE and MYANMAR_LOCALE hold the same language code.
     */
    public static final String ENGLISH_LOCALE = "en";
    public static final String BURMESE_LOCALE = "my";
    public static final String MYANMAR_LOCALE = "my";
    public static final String LOCALE_REGION_MM = "MM";
    public static final String LOCALE_REGION_ZA = "ZA";
    // Keys of SettingsActivity's language options, in the form SettingsActivity.findLanguage builds.
    public static final String ENGLISH_LOCALE_ZA = "en-rZA";
    public static final String ENGLISH_LOCALE_MM = "en-rMM";
    public static final String BURMESE_LOCALE_ZA = "my-rZA";
    public static final String MYANMAR_LOCALE_MM = "my-rMM";

    /**
     * All preferences live in one private SharedPreferences file under this name.
     */
    private static final String PREF_NAME = "com.ixdadex.busapp";
    private static final String PREF_KEY_LAST_LOGGED_IN_USER_ID = "PREF_KEY_LAST_LOGGED_IN_USER_ID";
    private static final String PREF_KEY_LAST_LOGGED_IN_USER_NAME = "PREF_KEY_LAST_LOGGED_IN_USER_NAME";
    private static final String PREF_KEY_LAST_LOGGED_IN_USER_PASSWORD = "PREF_KEY_LAST_LOGGED_IN_USER_PASSWORD";
    private static final String PREF_KEY_LAST_LOGGED_IN_USER_LOCATION_ID = "PREF_KEY_LAST_LOGGED_IN_USER_LOCATION_ID";
    private static final String PREF_KEY_LOCALE_LANGUAGE = "PREF_KEY_LOCALE_LANGUAGE";
    private static final String PREF_KEY_LOCALE_COUNTRY = "PREF_KEY_LOCALE_COUNTRY";
    private static final String PREF_KEY_AUTO_SIGN_IN = "PREF_KEY_AUTO_SIGN_IN";
    private static final String PREF_DEVICE_LABEL = "PREF_DEVICE_LABEL";
    private static final String PREF_KEY_USE_SYSTEM_ZAWGYI_FONT = "PREF_KEY_USE_SYSTEM_ZAWGYI_FONT";
    private static final String PREF_KEY_APP_INSTALLATION_ID = "PREF_KEY_APP_INSTALLATION_ID";

    /**
     * Kept only in memory, so it is lost when the process ends while the saved user survives; null
     * means not signed in.
     */
    private String token;
    private SessionListener sessionListener;
    private LocaleListener localeListener;

    /**
     * Objects one screen stores for the next screen to read. They are plain fields, so they are
     * null after a process restart until set again.
     */
    private BookableOptionRep bookableOption;
    private BookingInfoListRep bookingInfoList;
    private BookingInfoRep bookingInfo;
    private InvoiceRep invoice;

    /**
     * Created once in onCreate and shared by every screen.
     */
    private InvoiceApi invoiceApi;
    private PaymentApi paymentApi;

    private void applyLocale(Locale locale) {
        // Sets both the JVM default locale, used by formatters that get no explicit locale, and
        // the resource configuration, so later string lookups use that locale's resources.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration,
                getBaseContext().getResources().getDisplayMetrics());
    }

    public String getOperatorId() {
        return getResources().getString(R.string.operator_id);
    }

    public String convertText(String text) {
        // HTML entities are decoded first, so "&amp;" becomes "&". Only a Zawgyi locale, one with
        // region ZA, then runs the text through NameFormatter.convert.
        text = StringEscapeUtils.unescapeHtml4(text);
        if (isZawgyiLocale()) {
            return NameFormatter.convert(text);
        } else {
            return text;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The locale is applied before anything else is set up, so resources read afterwards, such
        // as the operator id and the endpoints, come from it.
        applyLocale(getSavedLocale());
        sessionListener = new SessionListener(this);

        // The operator id is read once and captured. The token and the session listener are read
        // from the fields on every call, so setToken after login and setSessionListener take
        // effect without rebuilding the clients.
        final String operatorId = getOperatorId();
        SimpleApiCallback callback = new SimpleApiCallback() {
            @Override
            public String getOperatorId() {
                return operatorId;
            }

            @Override
            public String getToken() {
                return token;
            }

            @Override
            public void sessionExpired() {
                if (sessionListener != null) {
                    sessionListener.onSessionExpired();
                }
            }
        };
        // Both clients share this callback, so they send the same token and report expiry to the
        // same listener.
        invoiceApi = InvoiceServiceFactory.create(getServiceEndPoint(), callback);
        paymentApi = PaymentServiceFactory.create(getPaymentEndPoint(), callback);
    }


    public boolean hasToken() {
        return this.token != null;
    }

    public String getToken() {
        return this.token;
    }

    public SessionListener getSessionListener() {
        return sessionListener;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSessionListener(SessionListener sessionListener) {
        this.sessionListener = sessionListener;
    }

    public void saveLoggedInUser(LoggedInUser user) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // commit writes synchronously, so the values are stored before the next screen reads them.
        sharedPreferences.edit()
                .putString(PREF_KEY_LAST_LOGGED_IN_USER_ID, user.getUserId())
                .putString(PREF_KEY_LAST_LOGGED_IN_USER_NAME, user.getUsername())
                .putString(PREF_KEY_LAST_LOGGED_IN_USER_PASSWORD, user.getPassword())
                .putString(PREF_KEY_LAST_LOGGED_IN_USER_LOCATION_ID, user.getLocationId())
                .commit();
    }

    public void setLocaleListener(LocaleListener listener) {
        this.localeListener = listener;
    }

    public void setBookableOption(BookableOptionRep bookableOption) {
        this.bookableOption = bookableOption;
    }

    public void setBookingInfoList(BookingInfoListRep bookingInfoList) {
        this.bookingInfoList = bookingInfoList;
    }

    public void setBookingInfo(BookingInfoRep bookingInfo) {
        this.bookingInfo = bookingInfo;
    }

    public void setInvoice(InvoiceRep invoice) {
        this.invoice = invoice;
    }


    public void saveLocale(Locale locale) {
        applyLocale(locale);

        // Language and country are saved under separate keys and read back by getSavedLocale.
        String language = locale.getLanguage();
        String country = null;
        if (locale.getCountry() != null) {
            country = locale.getCountry();
        }

        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        sharedPreferences.edit()
                .putString(PREF_KEY_LOCALE_LANGUAGE, language)
                .putString(PREF_KEY_LOCALE_COUNTRY, country)
                .commit();

        // The listener runs only after the new locale is applied and stored, so it can rebuild
        // views with it.
        if (localeListener != null) {
            localeListener.onLocaleChanged(locale);
        }
    }

    public void setAutoSignIn(boolean autoSignIn) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(PREF_KEY_AUTO_SIGN_IN, autoSignIn).commit();
    }

    public String getServiceEndPoint() {
        return getResources().getString(R.string.service_end_point);
    }

    public void setDeviceLabel(String label) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        sharedPreferences.edit().putString(PREF_DEVICE_LABEL, label).commit();
    }

    public void setUseSystemZawgyiFont(boolean useSystemZawgyiFont) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        sharedPreferences.edit()
                .putBoolean(PREF_KEY_USE_SYSTEM_ZAWGYI_FONT, useSystemZawgyiFont)
                .commit();
    }

    public String getPaymentEndPoint() {
        return getResources().getString(R.string.payment_end_point);
    }

    public Locale getSavedLocale() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        String savedLanguage = sharedPreferences.getString(PREF_KEY_LOCALE_LANGUAGE, null);
        String savedCountry = sharedPreferences.getString(PREF_KEY_LOCALE_COUNTRY, null);

        Locale locale;
        // Fallback order is language with country, then language alone, then Burmese in Myanmar
        // (my, MM) when nothing is saved.
        if (savedLanguage != null && savedCountry != null) {
            locale = new Locale(savedLanguage, savedCountry);
        } else if (savedLanguage != null) {
            locale = new Locale(savedLanguage);
        } else {
            locale = new Locale("my", "MM");
        }
        return locale;
    }

    /**
     * Reads the saved locale each time. The result is true for region MM or ZA whatever the
     * language, so en-rMM and en-rZA also count, while a bare en does not.
     */
    public boolean isBurmeseLocale() {
        Locale locale = getSavedLocale();

        if (locale.getCountry() != null) {
            String country = locale.getCountry();
            return "MM".equals(country) || "ZA".equals(country);
        } else {
            return false;
        }
    }

    /**
     * Only region ZA counts, so my-rZA and en-rZA are Zawgyi locales and my-rMM is not;
     * convertText depends on this check.
     */
    public boolean isZawgyiLocale() {
        Locale locale = getSavedLocale();

        if (locale.getCountry() != null) {
            return "ZA".equals(locale.getCountry());
        } else {
            return false;
        }
    }


    public BookableOptionRep getBookableOption() {
        return bookableOption;
    }

    public BookingInfoRep getBookingInfo() {
        return bookingInfo;
    }

    public InvoiceRep getInvoice() {
        return invoice;
    }

    public BookingInfoListRep getBookingInfoList() {
        return bookingInfoList;
    }

    public InvoiceApi getInvoiceApi() {
        return invoiceApi;
    }

    public PaymentApi getPaymentApi() {
        return paymentApi;
    }

    public AccountApi getAccountApi() {
        // The invoice client is returned here too, so one client object serves both interfaces.
        return invoiceApi;
    }

    /**
     * Needs a saved user.
     */
    public String getUsername() {
        return getLastLoggedInUser().getUsername();
    }

    /**
     * The merchant is built from the saved user's agent id, not from its user id.
     */
    public Merchant getMerchant() {
        return new Merchant(getLastLoggedInUser().getAgentId());
    }

    /**
     * A null exception gets a fixed message about missing server data instead of its own text.
     */
    public void showError(Activity activity, Exception error) {
        AlertDialogHelper.showAlert(activity, "Error",
                error != null ? error.getMessage() : "The server sent no data, please try again later.");
    }

    /**
     * Only the location's id is passed on to the session listener.
     */
    public void setSelectedSourceLocation(LocationRep location) {
        sessionListener.setSourceId(location.id);
    }

    public void setSelectedDestinationLocation(LocationRep location) {
        sessionListener.setDestinationId(location.id);
    }

    public void setTravelDate(Calendar travelDate) {
        sessionListener.setDepartureDate(travelDate.getTime());
    }

    public void setNumberOfSeats(int numberOfSeats) {
        sessionListener.setTicketCount(numberOfSeats);
    }

    public void setTravellerType(boolean foreignTraveller) {
        sessionListener.setForeignTraveller(foreignTraveller);
    }

    /**
     * Books the chosen seats of the chosen trip on the server, keeps the booking and opens the
     * payment method screen for it. A failure is shown as a toast.
     */
    public void doPreliminaryBooking(final ArrayList<String> seatNumbers, TravellerGroupType groupType,
                                     String travellerName, String phone, String note) {
        // bookableOption must have been set by an earlier screen; its id becomes the trip id.
        BookingRequest request = new BookingRequest();
        request.tripId = bookableOption.id;
        request.seatIdList = seatNumbers;
        request.travellerGroupType = groupType;
        request.travellerName = travellerName;
        request.phone = phone;
        request.note = note;

        // The application is passed both as the context and as the MainApplication.
        ApiCallTask<BookingInfoRep> task = new ApiCallTask<>(this, this, invoiceApi.createBooking(request));
        task.setCallback(new ApiCallback<BookingInfoRep>() {
            @Override
            public void onSuccess(BookingInfoRep booking) {
                setBookingInfo(booking);
                Intent intent = new Intent(MainApplication.this, PaymentMethodActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("BOOKING_ID", booking.id);
                // The booking id and the chosen seat numbers reach the payment screen as extras.
                intent.putStringArrayListExtra("INTENT_KEY_SEAT_NUMBERS", seatNumbers);
                startActivity(intent);
            }

            @Override
            public void onError(Exception error) {
                // A failure only shows a long toast with the exception's message; nothing is
                // stored.
                Toast.makeText(MainApplication.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        task.execute();
    }

    public String getOrCreateInstallationId() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        String installationId;
        // The id is made on the first call and stored, and every later call returns the stored
        // value, so it stays fixed until the app's data is cleared.
        if (sharedPreferences.contains(PREF_KEY_APP_INSTALLATION_ID)) {
            installationId = sharedPreferences.getString(PREF_KEY_APP_INSTALLATION_ID, "");
        } else {
            installationId = UUID.randomUUID().toString();
            sharedPreferences.edit().putString(PREF_KEY_APP_INSTALLATION_ID, installationId).commit();
        }

        return installationId;
    }

    public void clearLastLoggedInUser() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Putting null for a key removes it in SharedPreferences, so getLastLoggedInUser returns
        // null afterwards.
        sharedPreferences.edit()
                .putString(PREF_KEY_LAST_LOGGED_IN_USER_ID, null)
                .putString(PREF_KEY_LAST_LOGGED_IN_USER_NAME, null)
                .putString(PREF_KEY_LAST_LOGGED_IN_USER_PASSWORD, null)
                .putString(PREF_KEY_LAST_LOGGED_IN_USER_LOCATION_ID, null)
                .commit();
    }

    public LoggedInUser getLastLoggedInUser() {
        LoggedInUser user = null;
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        String userId = sharedPreferences.getString(PREF_KEY_LAST_LOGGED_IN_USER_ID, null);
        // The user id alone decides whether a user exists; the other values may still be null.
        if (userId != null) {
            String username = sharedPreferences.getString(PREF_KEY_LAST_LOGGED_IN_USER_NAME, null);
            String password = sharedPreferences.getString(PREF_KEY_LAST_LOGGED_IN_USER_PASSWORD, null);
            String locationId = sharedPreferences.getString(PREF_KEY_LAST_LOGGED_IN_USER_LOCATION_ID, null);

            user = new LoggedInUser(userId, username, password, locationId);
        }

        return user;
    }

    public boolean hasDeviceLabel() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Checks only that the key exists, so any saved label counts, whatever its text.
        return sharedPreferences.contains(PREF_DEVICE_LABEL);
    }

    public String getDeviceLabel() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString(PREF_DEVICE_LABEL, "");
    }

    public boolean isAutoSignIn() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Defaults to false until setAutoSignIn stores a value.
        return sharedPreferences.getBoolean(PREF_KEY_AUTO_SIGN_IN, false);
    }

    public void clearToken() {
        // Only the token is dropped here; the saved user is removed separately by
        // clearLastLoggedInUser.
        this.token = null;
    }

    public boolean useSystemZawgyiFont() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

        // Defaults to false when no font choice was ever saved.
        return sharedPreferences.getBoolean(PREF_KEY_USE_SYSTEM_ZAWGYI_FONT, false);
    }
}
