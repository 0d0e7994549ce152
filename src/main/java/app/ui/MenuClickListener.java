/*
 * Handles the main activity's menu and button taps by an action code fixed at construction,
 * reading and changing MainActivity fields and shared AppSettings state. Codes 0 and 1 test the
 * current file name before showing the sub-buttons. Codes 3, 4 and 11 build picker dialogs whose
 * confirm buttons go to DialogClickListener with codes 0, 1 and 3. Codes 5, 6, 8 and 9 switch the
 * visible panel after resetPanels. Codes 14, 15 and above open a two-row popup for "_custom" files
 * and otherwise apply one of three sizes. The remaining codes start other screens, a file chooser,
 * or a reveal animation.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import mivaLix.rasoulallah.net.About;
import mivaLix.rasoulallah.net.MainActivity;
import mivaLix.rasoulallah.net.R;

public final class MenuClickListener implements View.OnClickListener {
    /**
     * Fixed per instance. This listener also passes itself as the parent to DialogClickListener,
     * which reaches the activity through it.
     */
    public final int action;
    /**
     * The activity whose views and fields every branch reads or changes.
     */
    public final MainActivity activity;

    public MenuClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // Passes when the name has no "_custom", or has both "_custom" and "youtube". For
                // example, "a_custom_mobile" fails and shows the toast.
                if ((AppSettings.currentFile.contains("youtube") && AppSettings.currentFile.contains("_custom")) || !AppSettings.currentFile.contains("_custom")) {
                    activity.platform = "youtube";
                    // Both panels are hidden before the quality buttons show.
                    activity.contentPanel.setVisibility(View.GONE);
                    activity.bottomPanel.setVisibility(View.GONE);
                    MainActivity.showSubFabs(activity);
                } else {
                    Toast.makeText(activity.getApplicationContext(), MainActivity.localizedText(new Locale(activity.languageCode), R.string.strto_mobile, activity.getApplicationContext()), Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                // Only names containing "mobile" pass, whether custom or not; the refusal uses the
                // same toast string as code 0.
                if (AppSettings.currentFile.contains("mobile")) {
                    activity.platform = "mobile";
                    activity.contentPanel.setVisibility(View.GONE);
                    activity.bottomPanel.setVisibility(View.GONE);
                    MainActivity.showSubFabs(activity);
                } else {
                    Toast.makeText(activity.getApplicationContext(), MainActivity.localizedText(new Locale(activity.languageCode), R.string.strto_mobile, activity.getApplicationContext()), Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                Intent intent = new Intent();
                // The combined type plus EXTRA_MIME_TYPES lets the chooser offer both audio and
                // video. The picked item comes back through onActivityResult with request code 1.
                intent.setType("audio/* video/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"audio/*", "video/*"});
                intent.setAction(Intent.ACTION_GET_CONTENT);
                activity.startActivityForResult(intent, 1);
                break;
            case 3:
                // Any exception while building this dialog leaves no dialog, only a toast.
                try {
                    // The dialog is full width and content height, centred, and its window
                    // background is transparent, so only the layout's own background shows.
                    final Dialog categoryDialog = new Dialog(activity);
                    categoryDialog.setContentView(R.layout.layout_picker);
                    categoryDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    categoryDialog.getWindow().setGravity(Gravity.CENTER);
                    categoryDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    // Button and picker are looked up in the dialog's layout, which exists only
                    // after setContentView.
                    ImageButton button = (ImageButton) categoryDialog.findViewById(R.id.button_confirm);
                    final NumberPicker picker = (NumberPicker) categoryDialog.findViewById(R.id.number_picker);
                    picker.setMinValue(0);
                    // The range 0 to length-1 matches the indices PickerFormatter kind 0 reads.
                    // With an empty array, setMaxValue(-1) throws and the catch shows a toast.
                    picker.setMaxValue(AppSettings.categories.length - 1);
                    picker.setFormatter(new PickerFormatter(0));

                    // DialogClickListener code 0 reads this picker's value when the confirm button
                    // is tapped, and dismisses the dialog.
                    button.setOnClickListener(new DialogClickListener(this, categoryDialog, picker, 0));
                    // Hides the picker's first child view, if it has one; which view that is
                    // depends on the platform's NumberPicker layout.
                    View firstChild = picker.getChildAt(0);
                    if (firstChild != null) {
                        firstChild.setVisibility(View.INVISIBLE);
                    }

                    // Set after min and max, because NumberPicker keeps its value inside the
                    // current range; set earlier, the index would be forced into the default
                    // range.
                    picker.setValue(AppSettings.categoryIndex);
                    categoryDialog.show();
                } catch (Exception exception) {
                    // An empty list, as when loading it failed, makes no picker.
                    Toast.makeText(activity.getApplicationContext(), MainActivity.localizedText(new Locale(activity.languageCode), R.string.fav_not_done, activity.getApplicationContext()), Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                try {
                    // Same dialog as code 3, but over the reciters array. It is formatted by
                    // PickerFormatter kind 1, confirmed through DialogClickListener code 1, and
                    // starts at languageIndex.
                    final Dialog reciterDialog = new Dialog(activity);
                    reciterDialog.setContentView(R.layout.layout_picker);
                    reciterDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    reciterDialog.getWindow().setGravity(Gravity.CENTER);
                    reciterDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    ImageButton button = (ImageButton) reciterDialog.findViewById(R.id.button_confirm);
                    final NumberPicker picker = (NumberPicker) reciterDialog.findViewById(R.id.number_picker);
                    picker.setMinValue(0);
                    // The range 0 to length-1 matches the indices kind 1 reads; an empty array
                    // makes this throw, and the catch shows the toast.
                    picker.setMaxValue(AppSettings.reciters.length - 1);
                    picker.setFormatter(new PickerFormatter(1));

                    button.setOnClickListener(new DialogClickListener(this, reciterDialog, picker, 1));
                    View firstChild = picker.getChildAt(0);
                    if (firstChild != null) {
                        firstChild.setVisibility(View.INVISIBLE);
                    }

                    // Starts on the current languageIndex. Confirming without scrolling keeps that
                    // choice but still resets the category and reloads.
                    picker.setValue(AppSettings.languageIndex);
                    reciterDialog.show();
                } catch (Exception exception) {
                    // An empty list, as when loading it failed, makes no picker.
                    Toast.makeText(activity.getApplicationContext(), MainActivity.localizedText(new Locale(activity.languageCode), R.string.fav_not_done, activity.getApplicationContext()), Toast.LENGTH_LONG).show();
                }
                break;
            case 5: {
                int flag = MainActivity.DEFAULT_MODE;
                // resetPanels runs first, so only the panel made visible after it stays shown.
                activity.resetPanels();
                activity.contentPanel.setVisibility(View.VISIBLE);
                activity.bottomPanel.setVisibility(View.VISIBLE);
                activity.playIcon.setImageResource(R.drawable.downloads_active_profile);
                break;
            }
            case 6: {
                // Codes 5, 6 and 8 follow one pattern: reset, show one panel plus the bottom bar,
                // then set one icon to its active drawable. Code 9 differs only in hiding the
                // bottom bar.
                int flag = MainActivity.DEFAULT_MODE;
                activity.resetPanels();
                activity.bottomPanel.setVisibility(View.VISIBLE);
                activity.audioPanel.setVisibility(View.VISIBLE);
                activity.shareIcon.setImageResource(R.drawable.mp3player_active_profile);
                break;
            }
            case 7:
                // Opens a fixed web address in whatever app handles ACTION_VIEW; if no app does,
                // startActivity throws ActivityNotFoundException.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/nxbOvtKwDlg")));
                break;
            case 8: {
                int flag = MainActivity.DEFAULT_MODE;
                activity.resetPanels();
                activity.videoPanel.setVisibility(View.VISIBLE);
                activity.bottomPanel.setVisibility(View.VISIBLE);
                activity.menuIcon.setImageResource(R.drawable.block_active_profile);
                break;
            }
            case 9: {
                int flag = MainActivity.DEFAULT_MODE;
                activity.resetPanels();
                activity.imagePanel.setVisibility(View.VISIBLE);
                // This is the only panel that hides the bottom bar.
                activity.bottomPanel.setVisibility(View.GONE);
                activity.genIcon.setImageResource(R.drawable.speaker_active_profile);
                break;
            }
            case 10:
                // Opens the GalleryVideo screen with no extras.
                activity.startActivity(new Intent(activity.getApplicationContext(), mivaLix.rasoulallah.net.GalleryVideo.class));
                break;
            case 11:
                // Builds a picker from layout_setting, with its own ids, over languageLabels. Its
                // confirm goes to DialogClickListener code 3, which lands in that class's default
                // branch: it saves the chosen language code and restarts the activity. No try
                // surrounds this dialog.
                final Dialog settingsDialog = new Dialog(activity);
                settingsDialog.setContentView(R.layout.layout_setting);
                settingsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                settingsDialog.getWindow().setGravity(Gravity.CENTER);
                settingsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                ImageButton button = (ImageButton) settingsDialog.findViewById(R.id.setting_window_ok);
                final NumberPicker picker = (NumberPicker) settingsDialog.findViewById(R.id.setting_number_picker);
                picker.setMinValue(0);
                // The range 0 to length-1 matches the labels PickerFormatter kind 2 reads.
                picker.setMaxValue(AppSettings.languageLabels.length - 1);
                picker.setFormatter(new PickerFormatter(2));

                button.setOnClickListener(new DialogClickListener(this, settingsDialog, picker, 3));
                View firstChild = picker.getChildAt(0);
                if (firstChild != null) {
                    firstChild.setVisibility(View.INVISIBLE);
                }

                // Starts at selectedIndex, the index DialogClickListener stores before restarting.
                picker.setValue(AppSettings.selectedIndex);
                settingsDialog.show();
                break;
            case 12:
                activity.startActivity(new Intent(activity.getApplicationContext(), About.class));
                break;
            case 13:
                // The content panel is made visible before animating, so the animation can be
                // seen; the hint view is hidden last.
                activity.contentPanel.setVisibility(View.VISIBLE);
                // One loaded animation is shared by both panels, so they start together.
                Animation topToBottom = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.top_to_bottom);
                activity.contentPanel.startAnimation(topToBottom);
                activity.bottomPanel.startAnimation(topToBottom);
                activity.bottomPanel.setVisibility(View.VISIBLE);
                activity.hintView.setVisibility(View.GONE);
                break;
            case 14:
                // Custom files get the popup with the R.id.del and R.id.ren rows. Other files go
                // straight to applyHdSize.
                if (AppSettings.currentFile.contains("_custom")) {
                    // Unlike the full-width pickers, this popup wraps its content; it is centred
                    // on a transparent window background.
                    final Dialog leftMenuDialog = new Dialog(activity);
                    leftMenuDialog.setContentView(R.layout.left_menu_popup);
                    leftMenuDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    leftMenuDialog.getWindow().setGravity(Gravity.CENTER);
                    leftMenuDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    // del and ren are the two tappable rows; ra, rt and rm only receive a typeface
                    // here.
                    LinearLayout centerItem = (LinearLayout) leftMenuDialog.findViewById(R.id.del);
                    LinearLayout bottomItem = (LinearLayout) leftMenuDialog.findViewById(R.id.ren);
                    TextView centerTitle = (TextView) leftMenuDialog.findViewById(R.id.ra);
                    TextView bottomTitle = (TextView) leftMenuDialog.findViewById(R.id.rt);
                    TextView headingTitle = (TextView) leftMenuDialog.findViewById(R.id.rm);

                    // The Arabic typeface is used only when languageCode is exactly "ar".
                    if (activity.languageCode.equals("ar")) {
                        centerTitle.setTypeface(activity.fontArabicMedium);
                        bottomTitle.setTypeface(activity.fontArabicMedium);
                        headingTitle.setTypeface(activity.fontArabicMedium);
                    } else {
                        centerTitle.setTypeface(activity.fontMedium);
                        bottomTitle.setTypeface(activity.fontMedium);
                        headingTitle.setTypeface(activity.fontMedium);
                    }

                    // Both rows use one listener class, told apart by 0 and 1, and each is given
                    // the dialog.
                    centerItem.setOnClickListener(new CenterBottomOneClickListener(this, leftMenuDialog, 0));
                    bottomItem.setOnClickListener(new CenterBottomOneClickListener(this, leftMenuDialog, 1));
                    leftMenuDialog.show();
                } else {
                    // Files without "_custom" skip the popup and apply the size change at once.
                    activity.applyHdSize();
                }
                break;
            case 15:
                // Uses the same popup layout as action 14, but options go to
                // CenterBottomTwoClickListener and the fallback is applyMediumSize.
                if (AppSettings.currentFile.contains("_custom")) {
                    final Dialog rightMenuDialog = new Dialog(activity);
                    rightMenuDialog.setContentView(R.layout.left_menu_popup);
                    rightMenuDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    rightMenuDialog.getWindow().setGravity(Gravity.CENTER);
                    rightMenuDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    LinearLayout centerItem = (LinearLayout) rightMenuDialog.findViewById(R.id.del);
                    LinearLayout bottomItem = (LinearLayout) rightMenuDialog.findViewById(R.id.ren);
                    TextView centerTitle = (TextView) rightMenuDialog.findViewById(R.id.ra);
                    TextView bottomTitle = (TextView) rightMenuDialog.findViewById(R.id.rt);
                    TextView headingTitle = (TextView) rightMenuDialog.findViewById(R.id.rm);

                    if (activity.languageCode.equals("ar")) {
                        centerTitle.setTypeface(activity.fontArabicMedium);
                        bottomTitle.setTypeface(activity.fontArabicMedium);
                        headingTitle.setTypeface(activity.fontArabicMedium);
                    } else {
                        centerTitle.setTypeface(activity.fontMedium);
                        bottomTitle.setTypeface(activity.fontMedium);
                        headingTitle.setTypeface(activity.fontMedium);
                    }

                    // Same two rows as code 14, told apart by 0 and 1, but handled by
                    // CenterBottomTwoClickListener.
                    centerItem.setOnClickListener(new CenterBottomTwoClickListener(this, rightMenuDialog, 0));
                    bottomItem.setOnClickListener(new CenterBottomTwoClickListener(this, rightMenuDialog, 1));
                    rightMenuDialog.show();
                } else {
                    activity.applyMediumSize();
                }
                break;
            // Every action code above 15 lands here, using CenterBottomThreeClickListener and
            // applyLowSize.
            default:
                // Same "_custom" test as codes 14 and 15, so a name without it always goes to
                // applyLowSize.
                if (AppSettings.currentFile.contains("_custom")) {
                    final Dialog genericDialog = new Dialog(activity);
                    genericDialog.setContentView(R.layout.left_menu_popup);
                    genericDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    genericDialog.getWindow().setGravity(Gravity.CENTER);
                    genericDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    LinearLayout centerItem = (LinearLayout) genericDialog.findViewById(R.id.del);
                    LinearLayout bottomItem = (LinearLayout) genericDialog.findViewById(R.id.ren);
                    TextView centerTitle = (TextView) genericDialog.findViewById(R.id.ra);
                    TextView bottomTitle = (TextView) genericDialog.findViewById(R.id.rt);
                    TextView headingTitle = (TextView) genericDialog.findViewById(R.id.rm);

                    if (activity.languageCode.equals("ar")) {
                        centerTitle.setTypeface(activity.fontArabicMedium);
                        bottomTitle.setTypeface(activity.fontArabicMedium);
                        headingTitle.setTypeface(activity.fontArabicMedium);
                    } else {
                        centerTitle.setTypeface(activity.fontMedium);
                        bottomTitle.setTypeface(activity.fontMedium);
                        headingTitle.setTypeface(activity.fontMedium);
                    }

                    // Rows get CenterBottomThreeClickListener with 0 and 1, plus this dialog.
                    centerItem.setOnClickListener(new CenterBottomThreeClickListener(this, genericDialog, 0));
                    bottomItem.setOnClickListener(new CenterBottomThreeClickListener(this, genericDialog, 1));
                    genericDialog.show();
                } else {
                    activity.applyLowSize();
                }
                break;
        }
    }
}
