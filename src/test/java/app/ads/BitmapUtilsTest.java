/*
 * Checks that BitmapUtils.copyStream copies all bytes between two content URIs registered on
 * Robolectric's content resolver, even when the source stream's available() always returns 0.
 */
package app.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
    @Test
    public void copyStreamCopiesAProviderStreamThatReportsNothingAvailable() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Uri from = Uri.parse("content://photos/1");
        Uri to = Uri.parse("content://backup/1");
        byte[] picture = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // as a pipe from a provider: the bytes come, available() says 0
        shadowOf(ctx.getContentResolver()).registerInputStream(from, new ByteArrayInputStream(picture) {
            // Because of this, a copy that sized or ended its reads by available() would write
            // nothing and fail the comparison below.
            @Override public synchronized int available() { return 0; }
        });
        shadowOf(ctx.getContentResolver()).registerOutputStream(to, copy);
        BitmapUtils.copyStream(ctx, from, to);
        // Equality with all ten source bytes shows the stream was read until its real end.
        assertArrayEquals(picture, copy.toByteArray());
    }
}
