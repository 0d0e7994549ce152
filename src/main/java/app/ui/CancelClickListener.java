/*
 * Cancels the dialog whose button was clicked; both branches of the mode switch call cancel, so
 * every mode behaves the same.
 */
package app.ui;

import android.content.DialogInterface;

public final class CancelClickListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;

    public CancelClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.mode)
        {
            case 0 :
            {
                dialog.cancel();
                break;
            }
            default:
            {
                dialog.cancel();
                break;
            }
        }
    }
}
