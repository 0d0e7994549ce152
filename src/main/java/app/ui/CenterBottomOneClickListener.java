/*
 * Click listener for one dialog option. It closes the dialog, stores "center" for choice 0 or
 * "bottom" for any other choice as the activity's text position, then calls applyHdSize.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class CenterBottomOneClickListener implements View.OnClickListener {

    public final MenuClickListener holder;
    public final Dialog dialog;
    public final int choice;

    public CenterBottomOneClickListener(MenuClickListener holder, Dialog dialog, int choice) {
        this.choice = choice;
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.choice) {
            case 0: {
                // The dialog is dismissed first, so it closes even if applyHdSize throws.
                this.dialog.dismiss();
                this.holder.activity.textPosition = "center";
                this.holder.activity.applyHdSize();
                return;
            }
            default: {
                this.dialog.dismiss();
                this.holder.activity.textPosition = "bottom";
                this.holder.activity.applyHdSize();
                return;
            }
        }
    }
}
