/*
 * Rotates ad images in one ImageView and opens the matching link when it is tapped.
 * startAdRotation picks a storage folder for the slot. loadAdData then reads Ad.txt from that
 * folder, or falls back to four built-in images and links, and installs a Handler. A background
 * thread advances currentIndex and messages that Handler after each delay. All state is static, so
 * the thread, the Handler and the click listener share currentIndex, adCount, delays and handler,
 * and a later startAdRotation call replaces that data under a thread that is already running.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.zenmerex.shane.drugs_new.R;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Callable;

public class AdRotator {
    private static Handler handler;
    private static Context appContext;
    private static String[] delays;
    private static int adCount, currentIndex;
    private static Thread adThread;

    public enum AdSlot {Ad1, Ad2, Ad3};

    /**
     * Builds the Handler used when Ad.txt is present. It ignores msg.what and reads currentIndex
     * itself, then decodes basePath/filename with the 1024-pixel sampling in BitmapUtils. Any
     * exception is only logged. Returning false lets Handler's own handleMessage run afterwards,
     * and that method does nothing in a plain Handler.
     */
    private static Handler createImageHandler(final ImageView imageView, final String basePath, final String[] filenames) {
        return new Handler(msg -> {
            try {
                Bitmap bitmap = BitmapUtils.decodeSampledFile(String.format("%s/%s", basePath, filenames[currentIndex]));
                imageView.setImageBitmap(bitmap);
            } catch (Exception ex) {
                Log.d("AdvertisingClass", "WebHandler Error");
            }
            return false;
        });
    }

    private static Runnable createRotationTask(final Context ctx) {
        return () -> {
            // i keeps the index last sent, so the pause in finally matches the ad shown. If the
            // try fails, i keeps its previous value, which starts at 0.
            int i = 0;
            // The loop keeps running as long as appContext still refers to the context this task
            // was created with and this thread is still adThread (stopThread clears it).
            while (ctx == appContext && adThread == Thread.currentThread()) {
                try {
                    int next;
                    // With no Ad.txt the four built-in ads are cycled. For example, currentIndex 3
                    // wraps to 0. currentIndex itself only ever takes the wrapped value, as the
                    // main thread reads it at any time.
                    if (adCount == 0) next = (currentIndex + 1 >= 4) ? 0 : currentIndex + 1;
                    else next = (currentIndex + 1 >= adCount ? 0 : currentIndex + 1);
                    currentIndex = next;
                    // msg.what carries the index, but only the built-in handler reads it.
                    handler.sendEmptyMessage(currentIndex);
                    i = currentIndex;
                } catch (Exception ex) {
                    Log.d("Error", "Ad_Read Error:" + ex.getMessage());
                } finally {
                    try {
                        // Delays are millisecond strings indexed like the ads. The six built-in
                        // entries cover indices 0 to 3. A missing or unreadable delay waits the
                        // built-in 4000, so the loop never runs without a pause.
                        String delay = i < delays.length ? delays[i].trim() : "";
                        Thread.sleep(delay.matches("\\d{1,9}") ? Integer.parseInt(delay) : 4000);
                    } catch (Exception ex2) {
                        Log.d("Error", "Ad_Thread Error" + ex2.getMessage());
                    }
                }
            }
        };
    }

    /**
     * Does nothing when adThread is null or has already ended.
     */
    public static void stopThread() {
        if (adThread != null && adThread.isAlive()) {
            // Cleared before the interrupt, so the woken thread sees it gone and ends.
            Thread thread = adThread;
            adThread = null;
            thread.interrupt();
        }
    }

    /**
     * Reloads the data on every call. A thread is started only when adThread is null, so a second
     * call while one runs reuses that thread, which picks up the new handler and delays through
     * the static fields.
     */
    public static void startAdRotation(final Context myContext, ImageView imageView, AdSlot segmentNumber) {
        appContext = myContext.getApplicationContext();
        File adFile = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? myContext.getExternalFilesDir(null)
                : myContext.getFilesDir();
        String adPath = adFile.getAbsolutePath();
        // Each slot's path string is appended directly after the root, with no separator added.
        switch (segmentNumber) {
            case Ad1:
                adPath = String.format("%s%s", adPath, myContext.getString(R.string.Ad1_path));
                break;
            case Ad2:
                adPath = String.format("%s%s", adPath, myContext.getString(R.string.Ad2_path));
                break;
            case Ad3:
                adPath = String.format("%s%s", adPath, myContext.getString(R.string.Ad3_path));
                break;
        }
        loadAdData(myContext, imageView, adPath);
        if (adThread == null) {
            adThread = new Thread(createRotationTask(appContext), "AdThread");
            adThread.start();
        }
    }

    private static void loadAdData(final Context ctx, final ImageView imageView, final String basePath) {
        File adFile = new File(basePath + "/Ad.txt");
        final String[] urls;
        // Ad.txt has three sections split by a "NextData" line: file names, click URLs, then
        // delays, one per line in matching order.
        // A file without both separator lines is treated like a missing one.
        if (adFile.exists() && DataBackup.readFileText(adFile).split("\nNextData\n").length >= 3) {
            String[] dataSegments = DataBackup.readFileText(adFile).split("\nNextData\n");
            String[] filenames = dataSegments[0].split("\n");
            adCount = filenames.length;
            urls = dataSegments[1].split("\n");
            delays = dataSegments[2].split("\n");
            // Picks a random start from 0 to adCount-1. The thread advances before its first
            // message, so with adCount 3 and a start of 2 the first ad shown is 0.
            currentIndex = (int) (Math.random() * adCount);
            handler = createImageHandler(imageView, basePath, filenames);
        } else {
            adCount = 0;
            currentIndex = 0;
            delays = new String[]{"4000", "4000", "4000", "4000", "4000", "4000"};
            urls = new String[]{
                    "http://learning-center.example",
                    "https://www.hospital-one.example/",
                    "https://www.hospital-two.example/",
                    "http://learning-center.example"
            };
            int[] defaultImages = {
                    R.drawable.ad_yun_el,
                    R.drawable.ad_ntuh_yl,
                    R.drawable.ad_csh_cs,
                    R.drawable.ad_qr_contact
            };
            // Maps msg.what to one of the four images; an index outside that range shows the first
            // image.
            handler = new Handler(msg -> {
                int index = msg.what;
                imageView.setImageResource(index >= 0 && index < defaultImages.length ? defaultImages[index] : R.drawable.ad_yun_el);
                return false;
            });
        }

        // The listener reads currentIndex at tap time, so it opens the link for the index the
        // thread set last. It starts the activity with the ctx passed in, not the application
        // context.
        imageView.setOnClickListener(v -> {
            Intent intent;
            if (adCount == 0) {
                Uri uri = Uri.parse(urls[currentIndex]);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            } else {
                String urlStr = urls[currentIndex];
                // A URL line that contains NULL in any letter case, such as "null", turns off
                // tapping for that ad.
                if (urlStr.toUpperCase(Locale.getDefault()).contains("NULL")) return;
                Uri uri = Uri.parse(urlStr);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            ctx.startActivity(intent);
        });
    }

    /**
     * Callable that returns the page text HealthDataFetcher fetches for the stored URL.
     */
    public static class FetchTask implements Callable<String> {
        private final String url;

        public FetchTask(String url) {
            this.url = url;
        }

        @Override
        public String call() {
            return new HealthDataFetcher().fetchPage(url);
        }
    }


    /**
     * Callable that calls HealthDataFetcher.downloadImage once for each file-name line, passing
     * the line's index and the whole lines text, and returns the count as a string.
     */
    public static class SaveLinesTask implements Callable<String> {
        private final String savePath, lines, fileNames;
        private final int count;

        public SaveLinesTask(String lines, String fileNames, String savePath) {
            // split drops trailing empty strings, so "a.jpg\nb.jpg\n" counts 2, while an empty
            // fileNames still counts 1.
            this.count = fileNames.split("\n").length;
            this.lines = lines;
            this.fileNames = fileNames;
            this.savePath = savePath;
        }

        @Override
        public String call() {
            for (int i = 0; i < count; i++) {
                String fileName = fileNames.split("\n")[i];
                HealthDataFetcher.downloadImage(i, savePath, fileName, lines, null);
            }
            return String.valueOf(count);
        }
    }
}
