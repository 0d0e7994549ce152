/*
 * Dialog button listener that cancels the running FFmpeg command through CommandExecutor and then
 * closes the preview activity's progress dialog. Mode 0 and every other mode run the same steps.
 */
package app.ui;

import android.content.DialogInterface;

import mivaLix.rasoulallah.net.PreviewActivity;
import ffmpeg.CommandExecutor;

public final class CancelDialogListener implements DialogInterface.OnClickListener {

    public final PreviewActivity activity;
    public final int mode;

    public CancelDialogListener(PreviewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0: {
                try {
                    CommandExecutor.cancel();
                    activity.progressDialog.dismiss();
                } catch (Exception e) {
                    // The dialog is dismissed even when cancel throws. ShareClickListener makes it
                    // non-cancelable, so otherwise it would stay on screen.
                    activity.progressDialog.dismiss();
                }
                return;
            }
            default: {
                try {
                    CommandExecutor.cancel();
                    activity.progressDialog.dismiss();
                } catch (Exception e) {
                    activity.progressDialog.dismiss();
                }
                return;
            }
        }
    }
}
