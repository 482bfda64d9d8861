package com.NorviLin;

/** The address-book entry changed: reread it on the UI thread. */
final class ContentChangeRunnable implements Runnable {
    private final AddContactResultActivity activity;

    ContentChangeRunnable(AddContactResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AddContactResultActivity.refreshContactInfo(activity);
    }
}
