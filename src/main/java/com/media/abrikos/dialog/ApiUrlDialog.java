/*
 * Shows a dialog with one radio button per API host and saves the chosen base URL through
 * ApiAsyncTask. show builds the two labels and picks which one starts checked. showInt builds the
 * radio-list dialog and reports the tapped index through OnSelectValueListener. The listener in
 * show then maps that index to a fixed URL.
 */
package com.media.abrikos.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.media.abrikos.R;
import com.media.abrikos.utils.ApiAsyncTask;

import java.util.ArrayList;

public class ApiUrlDialog {

    public static void show(final Context context){
        ArrayList<String> strings = new ArrayList<>();
        strings.add("dev-host.example (develop)");
        strings.add("prod-host.example (prod)");
        // Only a stored URL containing the develop host checks index 0; any other URL checks the
        // prod option.
        showInt(context, strings, ApiAsyncTask.getApiUrl(context).contains("dev-host.example") ? 0 : 1, new OnSelectValueListener() {
            @Override
            public void onSelect(String val, int which) {
                // which is the list position, so these cases must follow the order in which labels
                // were added above.
                switch(which){
                    case 0:
                        ApiAsyncTask.setApiUrl(context, "http://dev-host.example/");
                        break;
                    case 1:
                        ApiAsyncTask.setApiUrl(context, "https://prod-host.example/");
                        break;

                }
            }
        });
    }


    private static void showInt(final Context context, final ArrayList<String> values, int checkedItem, final OnSelectValueListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.dialog_string_array, null);
        builder.setView(view);

        RadioGroup group = (RadioGroup) view.findViewById(R.id.radio_group);
        RadioButton button;
        for (int i = 0; i < values.size(); i++) {
            String s = values.get(i);
            button = new RadioButton(context);
            button.setText(s);
            // Using the list index as the view id lets the checked-change callback use checkedId
            // directly as an index into values.
            button.setId(i);
            button.setChecked(i == checkedItem);
            group.addView(button);
        }


        // Cancel only closes the dialog; no selection is reported.
        builder.setNegativeButton(R.string.Cancel, null);

        // The shown dialog is kept so the selection callback can dismiss it.
        final AlertDialog dialog = builder.show();

        // The listener is attached after the initial check is set, so preselecting does not call
        // onSelect. Only switching to a different button reports a choice; tapping the already
        // checked one changes nothing.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (listener != null) {
                    listener.onSelect(values.get(checkedId), checkedId);
                }
                dialog.dismiss();
            }
        });

    }

    public interface OnSelectValueListener {
        void onSelect(String val, int which);
    }

}
