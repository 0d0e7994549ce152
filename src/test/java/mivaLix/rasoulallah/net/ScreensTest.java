/*
 * Builds each activity through setup and checks that it comes up in its first state. The main
 * screen starts with the sheet collapsed and the content showing, the gallery has its adapter and
 * About has its title. PreviewActivity is given a 2 second clip made by ffmpeg and registered for
 * media lookups, and must read its length as 2000 ms within 1 ms.
 */
package mivaLix.rasoulallah.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.ui.AppSettings;

/** Every screen opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void everyScreenOpens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, main.sheetBehavior.getState());
        assertEquals(View.VISIBLE, main.contentPanel.getVisibility());

        assertNotNull(Robolectric.buildActivity(GalleryVideo.class).setup().get().videoAdapter);
        assertNotNull(Robolectric.buildActivity(About.class).setup().get().titleText.getText());

        File video = TestSupport.make(new File(AppSettings.videosDir, "mivaLix_1700000000000.mp4"),
                "-f", "lavfi", "-i", "color=c=blue:s=180x320:d=2:r=5", "-pix_fmt", "yuv420p");
        TestSupport.registerMedia(video.getAbsolutePath());
        Intent intent = new Intent().putExtra("filepath", video.getAbsolutePath());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        assertEquals(2000.0, preview.duration, 1.0);
    }
}
