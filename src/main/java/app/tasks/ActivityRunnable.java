/*
 * Picks one of three follow-ups by the mode number and casts the untyped target to the type that
 * mode expects. Two modes rebuild the backgrounds grid by starting a mode-4 LoadTask on the owning
 * MainActivity. The third shows a long toast whose text is localized for
 * AppSettings.defaultLanguage. A target that does not match its mode fails with a
 * ClassCastException only when run() executes, not at construction.
 */
package app.tasks;

import android.widget.Toast;

import java.util.Locale;

import app.ui.AppSettings;
import app.ui.FileDeleteListener;
import app.ui.ItemLongClickListener;
import app.ui.LoadTask;
import app.ui.ProcessCallbackHandler;
import mivaLix.rasoulallah.net.MainActivity;
import mivaLix.rasoulallah.net.PreviewActivity;
import mivaLix.rasoulallah.net.R;

/**
 * Follow-up work posted to the main thread. Mode 11 takes a ProcessCallbackHandler (an import
 * finished), 12 a FileDeleteListener (a custom background was deleted) and 13 a PreviewActivity
 * (the long video was split).
 */
public final class ActivityRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public ActivityRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 11: {
                // The new background is already currentFile: reload the grid and play it.
                MainActivity activity = ((ProcessCallbackHandler) this.target).activity;
                // The flag is cleared before the asynchronous grid reload is queued, so it is
                // already false while the grid is still rebuilding.
                activity.isProcessing = false;
                new LoadTask(activity, 4).execute(new String[0]);
                activity.playVideo();
                break;
            }
            case 12: {
                FileDeleteListener listener = (FileDeleteListener) this.target;
                // The delete listener reaches the activity through its long-click listener and
                // then that listener's owning LoadTask.
                new LoadTask(((ItemLongClickListener) listener.listener).owner.activity, 4).execute(new String[0]);
                break;
            }
            // Every mode other than 11 and 12 lands here, not only 13, so any such mode needs a
            // PreviewActivity target.
            default: {
                PreviewActivity activity = (PreviewActivity) this.target;
                Toast.makeText(activity.getApplicationContext(),
                        PreviewActivity.localizedString(new Locale(AppSettings.defaultLanguage),
                                R.string.share_long_video, activity.getApplicationContext()),
                        Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
}
