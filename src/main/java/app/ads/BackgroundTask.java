/*
 * Runs a Callable on the instance's single background thread, then posts its result through a
 * main-Looper Handler so the Callback runs on the UI thread.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BackgroundTask {
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public  <T> void runAsync(Callable<T> task, Callback<T> callback) {
        executor.execute(() -> {
            try {
                T result = task.call(); // 執行耗時任務（在背景執行緒）

                mainHandler.post(() -> callback.onResult(result)); // 回到主執行緒
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public interface Callback<R> {
        void onResult(R result);
    }
}
