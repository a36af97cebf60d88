/*
 * Tests AdRotator on ad files placed in the Ad2 slot directory under DataBackup.basePath. One test
 * fetches the list and images from the rule's base address, lets the rotation show both images,
 * stops it and follows a tap. The other writes a list whose delay line ends in a space and checks
 * that the rotation pauses. Both reset the static rotation thread through clearRotation before
 * starting.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.zenmerex.shane.drugs_new.BackupTestSupport;
import com.zenmerex.shane.drugs_new.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class AdRotatorTest {
    @Rule public final StandInRule stand = new StandInRule();

    @Test
    public void servedAdListRotatesItsImagesAndATapOpensTheListedAddress() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        BackupTestSupport.userDir();
        File slot = new File(DataBackup.basePath + activity.getString(R.string.Ad2_path));
        slot.mkdirs();
        // Stores the served ad list as the slot's Ad.txt; SaveLinesTask then saves the two images
        // under the names on the matching lines of its second argument.
        String adList = new AdRotator.FetchTask(stand.base + "/ads/Ad.txt").call();
        Files.write(new File(slot, "Ad.txt").toPath(), adList.getBytes(StandardCharsets.UTF_8));
        new AdRotator.SaveLinesTask(stand.base + "/ads/ad1.jpg\n" + stand.base + "/ads/ad2.jpg",
                "ad1.jpg\nad2.jpg", slot.getPath()).call();

        ImageView view = new ImageView(activity);
        clearRotation();
        AdRotator.startAdRotation(activity, view, AdRotator.AdSlot.Ad2);
        Set<Integer> widths = new HashSet<>();
        // Polls for up to 5 s in 20 ms steps, draining the main looper each time so posted view
        // updates run, until two different bitmap widths have been seen.
        for (long end = System.currentTimeMillis() + 5000; widths.size() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getDrawable() != null) widths.add(((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        }
        // 64 and 16 are the widths of the two images, so seeing both shows that the rotation moved
        // past the first image.
        assertEquals(Set.of(64, 16), widths);
        AdRotator.stopThread();
        // The 100 ms wait lets a change already under way finish; after that, the drawable must
        // stay the same over the next 400 ms.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        Drawable shown = view.getDrawable();
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("stopThread ends the rotation", shown, view.getDrawable());

        view.performClick();
        // The image on screen decides the expected link: the 64-wide image opens /health.html and
        // the other opens /clinic.html, read from the next started activity's data.
        boolean first = ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 64;
        assertEquals(stand.base + (first ? "/health.html" : "/clinic.html"),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void delayLineWithATrailingSpaceStillPausesTheRotation() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        BackupTestSupport.userDir();
        File slot = new File(DataBackup.basePath + activity.getString(R.string.Ad2_path));
        slot.mkdirs();
        // The list holds one image entry and a 3000 delay line with a trailing space.
        Files.write(new File(slot, "Ad.txt").toPath(), "ad1.jpg\nNextData\nnull\nNextData\n3000 \n".getBytes(StandardCharsets.UTF_8));
        int[] shown = {0};
        // Counts calls without drawing anything, so the test looks only at how often an image was
        // set.
        ImageView view = new ImageView(activity) {
            @Override public void setImageBitmap(Bitmap bitmap) { shown[0]++; }
        };
        clearRotation();
        AdRotator.startAdRotation(activity, view, AdRotator.AdSlot.Ad2);
        // 300 ms is far shorter than the 3 s pause, so exactly one call means the rotation stopped
        // at the delay and did not move on.
        Thread.sleep(300);
        AdRotator.stopThread();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one image, then the 3 s pause", 1, shown[0]);
    }

    /** A rotation thread of an earlier test ends with that test's application but stays in
     *  adThread, where it would keep this test's start from running one: clear it. */
    public static void clearRotation() throws Exception {
        AdRotator.stopThread();
        // stopThread alone leaves the field set, so reflection clears the private static adThread.
        java.lang.reflect.Field thread = AdRotator.class.getDeclaredField("adThread");
        thread.setAccessible(true);
        thread.set(null, null);
    }
}
