/*
 * Starts MainActivity afresh for each case and checks the language setting, panel switching, the
 * Back sequence and how a pushed category reaches the next start. chooseLanguage confirms the
 * settings dialog, expects the activity to finish and relaunch itself, and returns the relaunched
 * activity, so language changes chain from one to the next. The category test sends two messages
 * to the messaging service, then checks that the first start uses the category and a later start
 * does not.
 */
package mivaLix.rasoulallah.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ui.AppSettings;
import app.ui.AudioItem;

/** The language setting, the menu pages and Back, and a notification's category. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    MainActivity start(Intent intent) throws Exception {
        // A null intent gives the default launch; the relaunch intent is passed as is to rebuild
        // the restarted screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.idleUntil("the audio items", () -> main.trackList.getAdapter() != null);
        return main;
    }

    MainActivity chooseLanguage(MainActivity main, int index) throws Exception {
        main.pauseButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.setting_number_picker)).setValue(index);
        dialog.findViewById(R.id.setting_window_ok).performClick();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return start(next);
    }

    @Test
    public void languageSettingRestartsInThatLanguage() throws Exception {
        MainActivity english = chooseLanguage(start(null), 1);
        assertEquals("en", english.getSharedPreferences("mivaLix_settings", 0).getString("lang", ""));
        assertEquals("en", english.languageCode);
        assertEquals("Reciter", english.importButton.getText().toString());
        assertEquals("English", english.reciterView.getText().toString());

        MainActivity arabic = chooseLanguage(english, 0);
        assertEquals("ar", arabic.languageCode);
        assertEquals("القارئ", arabic.importButton.getText().toString());
    }

    int icon(ImageView view) {
        // Returns the resource id that the drawable was built from, which identifies the icon
        // shown.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void menuPagesMainFabAndBack() throws Exception {
        MainActivity main = start(null);
        // Each panel press shows its own panel, hides the others and swaps in that page's active
        // icon.
        main.recordPanel.performClick();
        assertEquals(View.VISIBLE, main.audioPanel.getVisibility());
        assertEquals(R.drawable.mp3player_active_profile, icon(main.shareIcon));
        assertEquals(2131165347, icon(main.playIcon));
        // The sheet animates, so the looper is idled until it reaches the expanded state.
        TestSupport.idleUntil("the sheet up", () -> main.sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);

        main.sideMenuPanel.performClick();
        assertEquals(View.GONE, main.audioPanel.getVisibility());
        assertEquals(View.VISIBLE, main.videoPanel.getVisibility());
        assertEquals(R.drawable.block_active_profile, icon(main.menuIcon));
        assertEquals(2131165346, icon(main.shareIcon));

        main.effectsPanel.performClick();
        assertEquals(View.VISIBLE, main.imagePanel.getVisibility());
        assertEquals(View.GONE, main.bottomPanel.getVisibility());
        assertEquals(R.drawable.speaker_active_profile, icon(main.genIcon));

        main.settingsPanel.performClick();
        assertEquals(View.GONE, main.imagePanel.getVisibility());
        assertEquals(View.VISIBLE, main.bottomPanel.getVisibility());
        assertEquals(R.drawable.downloads_active_profile, icon(main.playIcon));

        main.textFab.performClick();
        assertEquals(View.GONE, main.contentPanel.getVisibility());
        main.mainFab.performClick();
        assertEquals(View.VISIBLE, main.contentPanel.getVisibility());
        assertEquals(View.VISIBLE, main.bottomPanel.getVisibility());
        assertEquals(View.GONE, main.hintView.getVisibility());

        main.backButton.performClick();
        // The back button opens a page, as an ACTION_VIEW launch.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        main.textFab.performClick();
        // Back first hides the share FAB and leaves the sheet expanded; the second Back collapses
        // it; only the third finishes the activity.
        main.onBackPressed();
        assertEquals(View.GONE, main.shareFab.getVisibility());
        TestSupport.idleUntil("the sheet up", () -> main.sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
        main.onBackPressed();
        TestSupport.idleUntil("the sheet down", () -> main.sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void notifiedCategoryIsSelectedOnce() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("category", "الصَّبر").build());
        // This message carries no category and must not replace the one sent before.
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("other", "x").build());

        MainActivity notified = start(null);
        // The category arrives with diacritics and is matched without them, giving index 1, whose
        // first item is checked by title; the subtitle still shows the marked form.
        TestSupport.idleUntil("the notified category", () -> AppSettings.categoryIndex == 1
                && "الصبر_على_البلاء-الشيخ_محمد".equals(((AudioItem) notified.trackList.getAdapter().getItem(0)).title));
        assertEquals("التصنيف  / الصَّبر", notified.subtitleView.getText().toString());

        // After the index is reset, a new start must stay on category 0, so a notified category
        // takes effect only once.
        AppSettings.categoryIndex = 0;
        MainActivity next = start(null);
        TestSupport.idleUntil("the first category", () -> "الحلم-الشيخ_أحمد".equals(((AudioItem) next.trackList.getAdapter().getItem(0)).title));
        assertEquals(0, AppSettings.categoryIndex);
    }
}
