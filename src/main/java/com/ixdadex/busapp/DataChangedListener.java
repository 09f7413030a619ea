/*
 * A single no-argument callback that an implementer runs when told that data has changed.
 */
package com.ixdadex.busapp;

interface DataChangedListener {
    void onDataChanged();
}
