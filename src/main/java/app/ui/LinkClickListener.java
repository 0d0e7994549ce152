/*
 * Opens a web address in a viewing app on behalf of an About screen; modes 0 and 1 open the same
 * address, and every other mode opens a second one.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import mivaLix.rasoulallah.net.About;

public final class LinkClickListener implements View.OnClickListener {
    public final int mode;
    public final About activity;

    public LinkClickListener(About activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode)
        {
            case 0 :
            {
                // startActivity throws ActivityNotFoundException if no installed app can view the
                // address.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example/"));
                activity.startActivity(i);
                break;
            }
            case 1 :
            {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example/"));
                activity.startActivity(i);
                break;
            }
            default:
            {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://partner.example"));
                activity.startActivity(i);
                break;
            }
        }
    }
}
