/*
 * Handles three click actions picked by mode. Mode 0 shares an app link whose text comes from an
 * About screen's resources in a requested language. Mode 1 does the same from GalleryVideo through
 * its localizedString helper. Any other mode closes a player dialog and resets MainActivity's
 * playback controls. The mode decides how target and data are cast, so a listener built with the
 * wrong objects throws ClassCastException on click.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import java.util.Locale;

import mivaLix.rasoulallah.net.About;
import mivaLix.rasoulallah.net.GalleryVideo;
import mivaLix.rasoulallah.net.MainActivity;
import mivaLix.rasoulallah.net.R;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * target is an About in mode 0, a GalleryVideo in mode 1 and a PlayerDialogClickListener
     * otherwise; data is a language code string in modes 0 and 1 and a Dialog otherwise.
     */
    public final Object target;
    public final Object data;
    public final int mode;

    public ActionClickListener(int mode, Object target, Object data) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // Share the app link with text in the requested language
                Intent intent = (new Intent(Intent.ACTION_SEND)).setType("text/plain");
                Locale locale = new Locale((String) this.data);
                Context activity = (About) this.target;
                Context context = activity.getApplicationContext();
                // The configuration is copied before setLocale, so the app's own resources keep
                // their locale. Only the derived context resolves share_app_text in the requested
                // one; for example, data "en" gives the English text.
                Configuration configuration = new Configuration(context.getResources().getConfiguration());
                configuration.setLocale(locale);
                Context localContext = context.createConfigurationContext(configuration);
                String shareText = localContext.getText(R.string.share_app_text).toString();
                intent.putExtra(Intent.EXTRA_TEXT, " تطبيق كلنا دعاة mivaLix\n\n" + shareText + "\n\n رابط التطبيق : " + "\nhttps://play.google.com/store/apps/details?id=YOUR_APP_ID");
                Intent chooser = Intent.createChooser(intent, "كلنا دعاة");
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(chooser);
                return;
            }
            case 1: {
                Intent localIntent = new Intent(Intent.ACTION_SEND);
                localIntent.setType("text/plain");
                Locale localLocale = new Locale((String) this.data);
                Context activity = (GalleryVideo) this.target;
                localIntent.putExtra(Intent.EXTRA_TEXT, " تطبيق كلنا دعاة mivaLix\n\n" + GalleryVideo.localizedString(localLocale, R.string.services_backup_content_intent, activity.getApplicationContext()) + "\n\n رابط التطبيق : " + "\nhttps://play.google.com/store/apps/details?id=YOUR_APP_ID");
                Intent chooser = Intent.createChooser(localIntent, "كلنا دعاة");
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(chooser);
                return;
            }
            // Every mode other than 0 and 1 lands here. The dialog is dismissed before the player
            // is touched. Then the pause button is hidden, the record button is shown, playback
            // stops, and pendingCount and the seek bar go back to zero.
            default: {
                // Close the dialog and reset the player controls
                ((Dialog) this.data).dismiss();
                MainActivity activity = ((PlayerDialogClickListener) this.target).activity;
                activity.pauseButton.setVisibility(View.GONE);
                activity.playRecordButton.setVisibility(View.VISIBLE);
                activity.mediaPlayer.stop();
                activity.pendingCount = 0;
                activity.seekBar.setProgress(0);
            }
        }
        return;
    }
}
