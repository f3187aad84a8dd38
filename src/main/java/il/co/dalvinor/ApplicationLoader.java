/*
 * Keeps the application context and this Application object in static fields once onCreate runs,
 * so code with no context of its own can reach them; both are null before that. Work can be posted
 * to the main looper from any thread, or queued on one background thread that runs tasks one at a
 * time in the order they were queued.
 */
package il.co.dalvinor;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application class: holds the application context and runs work on the UI thread or in the background.
 */
public class ApplicationLoader extends Application {

    @SuppressLint("StaticFieldLeak")
    public static volatile Context context;
    private static volatile ApplicationLoader instance;
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService backgroundQueue = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        instance = this;
    }

    public static ApplicationLoader getInstance() {
        return instance;
    }

    public static void runOnUIThread(Runnable runnable) {
        // The runnable is not run inline; it runs later on the main thread, even when this is
        // called from the main thread.
        uiHandler.post(runnable);
    }

    public void runOnBackground(Runnable runnable) {
        backgroundQueue.execute(runnable);
    }
}
