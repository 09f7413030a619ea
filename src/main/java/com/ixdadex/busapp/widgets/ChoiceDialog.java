/*
 * Every form ends in the plain showChoices, which shows the dialog. The keyed forms turn the
 * tapped index into keys[index], and the map form first splits the map into parallel label and key
 * arrays.
 */
package com.ixdadex.busapp.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A titled list to pick one entry from: plain choices give back their index and text, labelled
 * keys give back the key of the picked label.
 */
public class ChoiceDialog {

    public interface ChoiceCallback {
        void onChoiceSelected(int index, String choice);
    }

    public interface OptionActionListener<T> {
        void onOptionSelected(T option);
    }

    private final Context context;
    private final String title;

    public ChoiceDialog(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    public void showChoices(final String[] choices, final ChoiceCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's position in choices, counted from 0.
                        callback.onChoiceSelected(which, choices[which]);
                    }
                })
                .show();
    }

    /** labels[i] stands for keys[i]. */
    public <T> void showChoices(String[] labels, final T[] keys, final OptionActionListener<T> listener) {
        showChoices(labels, new ChoiceCallback() {
            @Override
            public void onChoiceSelected(int index, String choice) {
                // labels and keys must have the same length and order; picking labels[2] delivers
                // keys[2].
                listener.onOptionSelected(keys[index]);
            }
        });
    }

    public <T> void showMappedChoices(Map<T, String> choices, OptionActionListener<T> listener) {
        // Labels follow the map's iteration order: a LinkedHashMap keeps its insertion order,
        // while a HashMap gives no fixed order. For {A: "Alpha", B: "Beta"}, picking Beta gives B.
        List<T> keys = new ArrayList<>(choices.keySet());
        String[] labels = new String[keys.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = choices.get(keys.get(i));
        }
        @SuppressWarnings("unchecked")
        T[] keyArray = (T[]) keys.toArray();
        showChoices(labels, keyArray, listener);
    }
}
