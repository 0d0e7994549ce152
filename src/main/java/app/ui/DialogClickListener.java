/*
 * Runs the confirm and search buttons of dialogs opened elsewhere, picking the branch by the
 * action code given at construction. Codes 0, 1 and any value above 2 read a NumberPicker target,
 * store its value in a shared AppSettings index, and cast the parent listener to MenuClickListener
 * to reach the activity. Code 2 instead casts the parent to PlayerDialogClickListener and reads an
 * EditText target. That cast sits outside the try, so in every branch a parent of the wrong type
 * throws ClassCastException.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import java.util.ArrayList;

import app.util.Paths;
import mivaLix.rasoulallah.net.MainActivity;
import mivaLix.rasoulallah.net.R;

public final class DialogClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0 sets categoryIndex and reloads, 1 sets languageIndex and
     * reloads, 2 filters a list, and any other value saves the language and restarts the activity.
     */
    public final int action;
    public final View.OnClickListener parentListener;
    public final Dialog dialog;
    /**
     * This is a NumberPicker for every code except 2, where it is the EditText holding the search
     * text.
     */
    public final View target;

    public DialogClickListener(View.OnClickListener parent, Dialog dialog, View target, int action) {
        this.action = action;
        this.parentListener = parent;
        this.dialog = dialog;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                dialog.dismiss();
                AppSettings.categoryIndex = ((NumberPicker) this.target).getValue();
                // Only when the current reciters entry equals that literal does the subtitle get
                // the leading label; for any other entry it shows the bare category name.
                if (AppSettings.reciters[AppSettings.languageIndex].equals("عربي")) {
                    ((MenuClickListener) parentListener).activity.subtitleView.setText("التصنيف  / " + AppSettings.categories[AppSettings.categoryIndex]);
                } else {
                    ((MenuClickListener) parentListener).activity.subtitleView.setText(AppSettings.categories[AppSettings.categoryIndex] + "");
                }
                // Loads the chosen category with LoadTask kind 2. The URL is baseUrl, the reciters
                // entry and the category joined by slashes, so entry X with category Y gives
                // baseUrl/X/Y.
                new LoadTask(((MenuClickListener) parentListener).activity, 2).execute(new String[]{AppSettings.baseUrl + "/" + AppSettings.reciters[AppSettings.languageIndex] + "/" + AppSettings.categories[AppSettings.categoryIndex]});
                break;
            case 1:
                dialog.dismiss();
                AppSettings.languageIndex = ((NumberPicker) this.target).getValue();
                ((MenuClickListener) parentListener).activity.reciterView.setText(AppSettings.reciters[AppSettings.languageIndex]);
                AppSettings.categoryIndex = 0;
                ((MenuClickListener) parentListener).activity.languageChanged = true;
                // The literal that selects the labelled subtitle in code 0 also selects
                // fontArabicBold here; every other entry gets fontMedium.
                if (!AppSettings.reciters[AppSettings.languageIndex].equals("عربي")) {
                    ((MenuClickListener) parentListener).activity.subtitleView.setTypeface(((MenuClickListener) parentListener).activity.fontMedium);
                } else {
                    ((MenuClickListener) parentListener).activity.subtitleView.setTypeface(((MenuClickListener) parentListener).activity.fontArabicBold);
                }
                // Reloads with LoadTask kind 0 from baseUrl, "/", the reciters entry and a
                // trailing "/". categoryIndex was already reset to 0, so the old index is not
                // carried into the new load.
                new LoadTask(((MenuClickListener) parentListener).activity, 0).execute(new String[]{Paths.build(new StringBuilder().append(AppSettings.baseUrl).append("/"), AppSettings.reciters[AppSettings.languageIndex], "/")});
                break;
            case 2:
                PlayerDialogClickListener owner = (PlayerDialogClickListener) parentListener;
                try {
                    ((InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    ListView listView = (ListView) dialog.findViewById(R.id.listView);
                    ArrayList<String> searchResults = new ArrayList<String>();
                    for (String item : AppSettings.categories) {
                        // Each category is matched with diacritics stripped but the typed text is
                        // used as is, in a case-sensitive substring test. Empty text matches every
                        // entry. The original, unstripped item is what gets added.
                        if (AppSettings.stripDiacritics(item).contains(((EditText) this.target).getText().toString())) {
                            searchResults.add(item);
                        }
                    }
                    // A new adapter replaces the previous one on each search, so only the current
                    // matches show; taps on them go to ListItemClickListener kind 1.
                    ArrayAdapter adapter = new FontArrayAdapter(this, owner.activity.getApplicationContext(), searchResults);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new ListItemClickListener(1, this));
                } catch (Exception e) {
                }
                break;
            default:
                dialog.dismiss();
                AppSettings.selectedIndex = ((NumberPicker) this.target).getValue();
                MainActivity mainActivity = ((MenuClickListener) parentListener).activity;
                String selectedLanguageCode = AppSettings.languageCodes[AppSettings.selectedIndex];
                // commit() writes synchronously, so the "lang" value is already in
                // mivaLix_settings when the activity finishes and a fresh MainActivity starts.
                SharedPreferences.Editor editor = mainActivity.getSharedPreferences("mivaLix_settings", Context.MODE_PRIVATE).edit();
                editor.putString("lang", selectedLanguageCode);
                editor.commit();
                mainActivity.finish();
                mainActivity.startActivity(new Intent(mainActivity, MainActivity.class));
                break;
        }
    }
}
