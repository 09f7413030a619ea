/*
 * Opens an in-app browser that posts a payment request for one invoice to a bank payment page. The
 * request body is a form of REQUEST[1] fields carrying the invoice id, currency, amount and item
 * text. A WebViewClient shows a toast when the page moves to a URL containing status.jsp.
 */
package com.ixdadex.busapp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ixdadex.busapp.tatlann.R;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.EncodingUtils;

public class WebViewActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        final MainApplication application = (MainApplication) getApplication();
        String invoiceId = getIntent().getStringExtra("INVOICE_ID");

        StringBuffer postData = new StringBuffer();
        // Pads the id on the left with zeros to 20 characters, e.g. "123" becomes seventeen zeros
        // followed by 123; the padded value serves as both the reference and the invoice number.
        invoiceId = StringUtils.leftPad(invoiceId, 20, '0');
        postData.append("REQUEST[1].MERCHANTID=");
        postData.append("YOUR_MERCHANT_ID");
        postData.append("&REQUEST[1].REFERENCEID=");
        postData.append(invoiceId);

        postData.append("&REQUEST[1].INVOICENO=");
        postData.append(invoiceId);
        postData.append("&REQUEST[1].CURRENCY=");
        postData.append("MMK");
        postData.append("&REQUEST[1].AMOUNT=");
        postData.append("15000");
        postData.append("&REQUEST[1].ITEMNAME=");
        postData.append("Booking");
        postData.append("&REQUEST[1].ITEMDESC=");
        postData.append("Description");

        WebView webView = (WebView)findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The match ignores case. The toast does not stop navigation, since the super call
                // lets the WebView load the URL itself.
                if (url.toLowerCase().contains("status.jsp")){
                    Toast.makeText(WebViewActivity.this, "complete", Toast.LENGTH_LONG).show();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Sends the form body as the bytes of a POST request rather than loading a URL with GET.
        webView.postUrl("https://online.cbbank.com.mm/CBPay/servletcontroller", EncodingUtils.getBytes(postData.toString(), "BASE64"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_web_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
