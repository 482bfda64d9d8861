package com.NorviLin;

import android.graphics.Bitmap;

/** Shows the photo the background task read, if the screen is still there. */
final class PhotoLoadedRunnable implements Runnable {
    private final AddContactResultActivity.ContactPhotoTask task;
    private final Bitmap bitmap;

    PhotoLoadedRunnable(AddContactResultActivity.ContactPhotoTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        AddContactResultActivity activity = task.activityRef.get();
        if (activity != null) {
            AddContactResultActivity.showPhoto(activity, bitmap);
        }
    }
}
