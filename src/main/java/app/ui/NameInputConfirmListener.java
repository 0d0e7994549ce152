/*
 * Confirms the name dialog. With a non-empty name it hides the keyboard, records the suffix and
 * the filter, renders the name image, starts processing with the stored command arguments and then
 * closes the dialog. With an empty name it only shows a toast and leaves the dialog open.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

import mivaLix.rasoulallah.net.MainActivity;
import mivaLix.rasoulallah.net.R;

public final class NameInputConfirmListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText keyInput;
    public final Dialog dialog;
    public final EditText nameInput;
    public final String[] commandArgs;
    public final EditText suffixInput;

    public NameInputConfirmListener(MainActivity activity, EditText nameInput, EditText suffixInput, EditText keyInput, String[] commandArgs, Dialog dialog) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.suffixInput = suffixInput;
        this.keyInput = keyInput;
        this.commandArgs = commandArgs;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Only the empty string is rejected, so a name made only of spaces passes.
        if (!nameInput.getText().toString().equals("")) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            try {
                // Reset first, so that a null suffix leaves an empty label instead of the previous
                // one.
                activity.pendingLabel = "";
                if (suffixInput.getText() != null) {
                    activity.pendingLabel = suffixInput.getText().toString();
                }
                String selectedRecitor = nameInput.getText().toString();
                String selectedFilter = keyInput.getText().toString();
                AppSettings.selectedFilter = selectedFilter;
                // Name and label are joined with a dash even when the label is empty: name "A"
                // with no suffix gives "A-".
                activity.renderNameImage(selectedRecitor + "-" + activity.pendingLabel);
            } catch (Exception e) {}
            // Any exception above is swallowed, so processing starts even if rendering the name
            // image failed.
            activity.startProcessing(commandArgs);
            dialog.dismiss();
            return;
        }
        Toast.makeText(activity.getApplicationContext(),
                MainActivity.localizedText(new Locale(activity.languageCode), R.string.error_position_incomplete, activity.getApplicationContext()),
                Toast.LENGTH_LONG).show();
    }

}
