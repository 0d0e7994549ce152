/*
 * Shows the about screen. It applies the about.otf font to every TextView in the window and hooks
 * the three image buttons and the link text to click listeners. When the saved language is Arabic,
 * it replaces the title and subtitle with two-color HTML text. Each LinkClickListener receives the
 * activity and a distinct index 0, 1 or 2 to tell its target apart, and the share button gets
 * ActionClickListener with index 0 and the language. The language comes from the "lang" key of the
 * mivaLix_settings preferences and defaults to "ar" when unset.
 */
package mivaLix.rasoulallah.net;

import app.ui.ActionClickListener;
import app.ui.LinkClickListener;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class About extends AppCompatActivity {
    public ImageView facebookButton;
    public ImageView mailButton;
    public ImageView shareButton;
    public TextView subtitleText;
    public TextView titleText;
    public TextView linkText;
    public static final int DEFAULT_VALUE = 0;
    /**
     * Walks the view tree depth first: ViewGroups are descended into, and only views that are not
     * groups but are TextViews get the typeface. A new Typeface is created on every call,
     * recursive ones included. Creation sits outside the try, so a missing asset throws to the
     * caller, while errors during the walk are swallowed.
     */
    public static void applyFont(Context context, View child) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "about.otf");

        try {
            if (child instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) child;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    applyFont(context, parent.getChildAt(i));
                }
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        } catch (Exception e) {
        }
    }
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.about);

        // getRootView climbs past the content layout to the window's top view, so the font reaches
        // every TextView in the window, not only those under linearRelative.
        applyFont(getApplicationContext(), findViewById(R.id.linearRelative).getRootView());
        this.titleText = (TextView) findViewById(R.id.titleTv);
        this.subtitleText = (TextView) findViewById(R.id.subtitleTV);
        this.facebookButton = (ImageView) findViewById(R.id.fbImage);
        this.shareButton = (ImageView) findViewById(R.id.share);
        this.linkText = (TextView) findViewById(R.id.ScheduleNotice);
        this.mailButton = (ImageView) findViewById(R.id.mail);
        this.facebookButton.setOnClickListener(new LinkClickListener(this, 0));
        this.linkText.setOnClickListener(new LinkClickListener(this, 1));
        this.mailButton.setOnClickListener(new LinkClickListener(this, 2));
        String language = getSharedPreferences("mivaLix_settings", MODE_PRIVATE).getString("lang", "ar");
        this.shareButton.setOnClickListener(new ActionClickListener(0, this, language));
        // For any language other than "ar", the title and subtitle keep the text set in the
        // layout.
        if ("ar".equals(language)) {
            // Html.fromHtml turns the font tags into spans, so the middle phrase shows in the
            // accent color #54d1a7 and the text around it in #414141.
            String html = "<font color=#414141>" + "\u0641\u0647\u0627 \u0647\u0648 \u062a\u0637\u0628\u064a\u0642 " + "</font> <font color=#54d1a7>" + "\u0643\u0644\u0646\u0627 \u062f\u0639\u0627\u0629 " + "</font> <font color=#414141>" + "\u064a\u0648\u0641\u0651\u0631 \u0644\u0643 \u0627\u0644\u0623\u062f\u0648\u0627\u062a \u0627\u0644\u0644\u0627\u0632\u0645\u0629 \u0644\u0625\u0646\u062a\u0627\u062c \u0645\u0648\u0627\u062f \u0633\u0645\u0639\u064a\u0629 \u0628\u0635\u0631\u064a\u0629 \u0628\u0625\u062d\u062a\u0631\u0627\u0641\u064a\u0629 \u0643\u0628\u064a\u0631\u0629 \u0648\u0628\u062c\u0648\u062f\u0629 \u0641\u0627\u0626\u0642\u0629 \u0627\u062d\u062a\u0631\u0627\u0641\u064a\u0629 \u060c \u062d\u064a\u062b \u062a\u062a\u0645\u0643\u0646 \u0645\u0646 \u062e\u0644\u0627\u0644\u0647 \u0645\u0646 \u0639\u0645\u0644 \u0627\u0644\u062a\u0627\u0644\u064a :" + "</font>";
            this.titleText.setText(Html.fromHtml(html));
            html = "<font color=#414141>" + "\u0627\u062d\u0631\u0635 \u0639\u0644\u0649 \u062a\u062d\u0645\u064a\u0644 \u062a\u0637\u0628\u064a\u0642 " + "</font> <font color=#54d1a7>" + "\u0643\u0644\u0646\u0627 \u062f\u0639\u0627\u0629 " + "</font> <font color=#414141>" + "\u0648\u0627\u0646\u0634\u0631 \u0627\u0644\u062e\u064a\u0631 \u0628\u064a\u0646 \u0627\u0644\u0646\u0627\u0633" + "</font>";
            this.subtitleText.setText(Html.fromHtml(html));
        }
    }


}
