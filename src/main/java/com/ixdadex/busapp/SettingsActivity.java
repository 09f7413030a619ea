/*
 * Lets the user pick a display language and, for ZA-region locales, whether to use the system
 * Zawgyi font, then saves both on the application. The choice is held in currentLocale and is
 * written only when the save button is pressed. The choices come from the static languageOptions
 * map. showLanguageDialog lists the map's display names and reports the picked key, and
 * findLanguage maps a Locale back to an entry so its name can be shown.
 */
package com.ixdadex.busapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixdadex.busapp.tatlann.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SettingsActivity extends ActionBarActivity {

    /**
     * Holds the pending locale: it starts as the saved one in onCreate, changes with each dialog
     * pick, and is written out only by the save button.
     */
    Locale currentLocale = null;

    static boolean isZaLocale(Locale locale) {
        // Only region ZA counts, whatever the language; a null country gives false.
        return (locale.getCountry() != null && locale.getCountry().equals("ZA"));
    }

    final void showLanguageDialog(final LanguageSelectListener listener) {
        // Both arrays are filled in the same pass over the map's keys, so index i holds one
        // entry's key and its display name, and the dialog's clicked index picks that key back
        // out. The HashMap decides the listed order.
        final String[] localeLangCodes = new String[languageOptions.size()];
        String[] localeOptions = new String[languageOptions.size()];
        int index = 0;
        for (String key : languageOptions.keySet()) {
            LanguageOption opt = languageOptions.get(key);
            localeLangCodes[index] = key;
            localeOptions[index] = opt.getDisplayName();
            index++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Language");

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                localeOptions);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int selected) {
                String localeLangCode = localeLangCodes[selected];
                // The listener may be null; in that case a pick only closes the dialog.
                if (listener != null) {
                    listener.onSelected(localeLangCode);
                }
            }
        });
        // Cancel has no handler and just dismisses the dialog, leaving currentLocale unchanged.
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Four entries keyed by locale code; each holds a display name plus the language and region
     * used to build a Locale.
     */
    static final Map<String, LanguageOption> languageOptions = new HashMap<String, LanguageOption>() {{
        put(MainApplication.ENGLISH_LOCALE_ZA, new LanguageOption("English", MainApplication.ENGLISH_LOCALE, MainApplication.LOCALE_REGION_ZA));
        put(MainApplication.ENGLISH_LOCALE_MM, new LanguageOption("English - MM", MainApplication.ENGLISH_LOCALE, MainApplication.LOCALE_REGION_MM));
        put(MainApplication.BURMESE_LOCALE_ZA, new LanguageOption("Myanmar (Zawgyi)", MainApplication.BURMESE_LOCALE, MainApplication.LOCALE_REGION_ZA));
        put(MainApplication.MYANMAR_LOCALE_MM, new LanguageOption("Myanmar (Unicode)", MainApplication.MYANMAR_LOCALE, MainApplication.LOCALE_REGION_MM));
    }};

    /**
     * The language and the region make the key: my_MM gives "my-rMM", en_ZA gives "en-rZA", and a
     * region other than MM or ZA gives "en".
     */
    static private LanguageOption findLanguage(Locale locale) {
        String localeCode = "en";
        if (locale.getCountry() != null) {
            if (locale.getCountry().equals("MM")) {
                localeCode = locale.getLanguage() + "-rMM";
            } else if (locale.getCountry().equals("ZA")) {
                localeCode = locale.getLanguage() + "-rZA";
            }
        }

        return languageOptions.get(localeCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TextView localeTextView = (TextView) findViewById(R.id.localeTextView);
        final AppCompatCheckBox systemFontCheckBox = (AppCompatCheckBox) findViewById(R.id.userSystemFontCheckBox);
        final Button saveSettingsButton = (Button) findViewById(R.id.saveSettingsButton);

        MainApplication application = (MainApplication) SettingsActivity.this.getApplication();

        currentLocale = application.getSavedLocale();

        // The checkbox is hidden by default and shown only for a ZA-region locale; its checked
        // state is loaded from the saved setting either way.
        systemFontCheckBox.setVisibility(View.GONE);
        systemFontCheckBox.setChecked(application.useSystemZawgyiFont());

        if (isZaLocale(currentLocale)) {
            systemFontCheckBox.setVisibility(View.VISIBLE);
        }

        // Shows the name of the saved language on open; tapping it opens the dialog.
        localeTextView.setText(findLanguage(currentLocale).getDisplayName());

        localeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.showLanguageDialog(new LanguageSelectListener() {
                    @Override
                    public void onSelected(String languageCode) {
                        LanguageOption selectedOption = languageOptions.get(languageCode);
                        // Builds a new Locale from the chosen option, then re-runs findLanguage,
                        // which finds that option again by the locale's language and region.
                        currentLocale = new Locale(selectedOption.getLocale(), selectedOption.getLocaleRegion());
                        localeTextView.setText(findLanguage(currentLocale).getDisplayName());
                        // The font option's visibility follows the newly picked locale, not the
                        // saved one, until the user saves.
                        systemFontCheckBox.setVisibility(View.GONE);
                        if (isZaLocale(currentLocale)) {
                            systemFontCheckBox.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        saveSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication application = (MainApplication) SettingsActivity.this.getApplication();
                // Saves the locale and the checkbox state, even when the checkbox is hidden, then
                // closes the screen.
                application.saveLocale(currentLocale);
                application.setUseSystemZawgyiFont(systemFontCheckBox.isChecked());

                SettingsActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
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
