/*
 * Click listener for one dialog option. It closes the dialog, sets the activity's text position to
 * "center" for choice 0 or "bottom" otherwise, and then calls applyMediumSize.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class CenterBottomTwoClickListener implements View.OnClickListener {

    public final MenuClickListener holder;
    public final Dialog dialog;
    public final int choice;

    public CenterBottomTwoClickListener(MenuClickListener holder, Dialog dialog, int choice) {
        this.choice = choice;
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.choice) {
            case 0: {
                // The dialog is dismissed first, so it closes even if applyMediumSize throws.
                this.dialog.dismiss();
                this.holder.activity.textPosition = "center";
                this.holder.activity.applyMediumSize();
                return;
            }
            default: {
                this.dialog.dismiss();
                this.holder.activity.textPosition = "bottom";
                this.holder.activity.applyMediumSize();
                return;
            }
        }
    }
}
