package com.NorviLin;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.NorviLin.core.AppComponent;
import com.lanvedor.util.ThreadUtils2;

/**
 * Runs work on the main looper and shows toasts from any thread. dialogHost is the screen in
 * front that can show dialogs; screens set it while they are resumed.
 */
public final class MessageWorker {
    private static volatile MessageWorker instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    public volatile DialogHost dialogHost;

    public static MessageWorker getInstance() {
        if (instance == null) {
            synchronized (MessageWorker.class) {
                if (instance == null) {
                    instance = new MessageWorker();
                }
            }
        }
        return instance;
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }

    public void removeCallbacks(Runnable task) {
        handler.removeCallbacks(task);
    }

    /** Runs the task now when called on the main thread, else posts it. */
    public void execute(Runnable task) {
        if (ThreadUtils2.isMainThread()) {
            task.run();
        } else {
            post(task);
        }
    }

    public void showToast(int resId, int duration) {
        showToast(AppComponent.instance.context.getString(resId), duration);
    }

    public void show(int resId, int duration) {
        showToast(resId, duration);
    }

    public void showToast(CharSequence text, int duration) {
        execute(() -> Toast.makeText(AppComponent.instance.context, text, duration).show());
    }

    public void showMessage(CharSequence text, int duration) {
        showToast(text, duration);
    }
}
