/*
 * Cancels the running ffmpeg command and closes the progress dialog when a button on that dialog
 * is clicked. A click calls CommandExecutor.cancel and then dismisses activity.progressDialog. The
 * import listeners create that dialog and attach this listener to its cancel button. Every mode
 * runs the same two steps, and the dialog is dismissed even when cancelling throws.
 */
package app.ui;

import android.content.DialogInterface;

import ffmpeg.CommandExecutor;
import mivaLix.rasoulallah.net.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    /**
     * Selects a switch case, but every value runs the same steps, including values with no case of
     * their own. The shown callers pass 6, 7, 8 and 9.
     */
    public final int mode;

    /**
     * Read at click time: dismiss acts on whatever dialog activity.progressDialog refers to then,
     * and a later import may have replaced it.
     */
    public final MainActivity activity;

    public DialogDismissListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                try {
                    // Cancel comes first, so the command is told to stop before the dialog goes.
                    // If cancel throws, the catch below still dismisses the dialog.
                    CommandExecutor.cancel();
                    activity.progressDialog.dismiss();
                } catch (Exception e) {
                    activity.progressDialog.dismiss();
                }
                break;
            case 1:
                try {
                    CommandExecutor.cancel();
                    activity.progressDialog.dismiss();
                } catch (Exception e) {
                    activity.progressDialog.dismiss();
                }
                break;
            case 2:
                try {
                    CommandExecutor.cancel();
                    activity.progressDialog.dismiss();
                } catch (Exception e) {
                    activity.progressDialog.dismiss();
                }
                break;
            case 3:
                try {
                    CommandExecutor.cancel();
                    activity.progressDialog.dismiss();
                } catch (Exception e) {
                    activity.progressDialog.dismiss();
                }
                break;
            case 4:
                try {
                    CommandExecutor.cancel();
                    activity.progressDialog.dismiss();
                } catch (Exception e) {
                    activity.progressDialog.dismiss();
                }
                break;
            case 5:
                try {
                    CommandExecutor.cancel();
                    activity.progressDialog.dismiss();
                } catch (Exception e) {
                    activity.progressDialog.dismiss();
                }
                break;
            case 6:
                try {
                    CommandExecutor.cancel();
                    activity.progressDialog.dismiss();
                } catch (Exception e) {
                    activity.progressDialog.dismiss();
                }
                break;
            case 7:
                try {
                    CommandExecutor.cancel();
                    activity.progressDialog.dismiss();
                } catch (Exception e) {
                    activity.progressDialog.dismiss();
                }
                break;
            case 8:
                try {
                    CommandExecutor.cancel();
                    activity.progressDialog.dismiss();
                } catch (Exception e) {
                    activity.progressDialog.dismiss();
                }
                break;
            // Mode 9 ends up here; VideoImportClickListener passes it for non-Arabic layouts.
            default:
                try {
                    CommandExecutor.cancel();
                    activity.progressDialog.dismiss();
                } catch (Exception e) {
                    activity.progressDialog.dismiss();
                }
                break;
        }
    }

}
