/*
 * Callback that receives the code of the language a user picked.
 */
package com.ixdadex.busapp;

interface LanguageSelectListener {
    void onSelected(String languageCode);
}
