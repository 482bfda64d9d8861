/*
 * Starts outside activities for a link or a ready-made intent and turns a missing handler into a
 * toast instead of a crash; a lazily built singleton serves callers that have no instance passed
 * in. It also holds a window helper for full-screen viewers.
 */
package com.NorviLin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.lanvedor.util.Log;

/** Opens links and other outside intents; tells the user when no app can take them. */
public final class LinkOpener {
    private static volatile LinkOpener instance;
    private final MessageWorker messageWorker;

    /**
     * Package-private so the worker can be supplied directly; getInstance uses the shared
     * MessageWorker.
     */
    LinkOpener(MessageWorker messageWorker) {
        this.messageWorker = messageWorker;
    }

    public static LinkOpener getInstance() {
        if (instance == null) {
            synchronized (LinkOpener.class) {
                if (instance == null) {
                    instance = new LinkOpener(MessageWorker.getInstance());
                }
            }
        }
        return instance;
    }

    /** Views uri in the app that handles it. */
    public void open(Context context, Uri uri) {
        open(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    public void open(Context context, Intent intent) {
        // Starting from an Application or Service context needs FLAG_ACTIVITY_NEW_TASK, which is
        // added only for non-Activity contexts; the caller's intent is changed in place.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("link/open no activity for " + intent);
            messageWorker.showToast(R.string.activity_not_found, 0);
        }
    }

    /** Lets a full-screen viewer's window paint the areas behind the system bars itself. */
    public static void setupWindow(Window window) {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists from API 21 on, so older devices get no change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }
}
