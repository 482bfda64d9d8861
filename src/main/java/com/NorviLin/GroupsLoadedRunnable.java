/*
 * Delivers the list of shared groups, found by a background task, to the contact screen.
 */
package com.NorviLin;

import java.util.List;

/** Shows the common groups the background task found, if the screen is still there. */
final class GroupsLoadedRunnable implements Runnable {
    private final AddContactResultActivity.ContactPhotoTask task;
    private final List groups;

    GroupsLoadedRunnable(AddContactResultActivity.ContactPhotoTask task, List groups) {
        this.task = task;
        this.groups = groups;
    }

    @Override
    public void run() {
        AddContactResultActivity activity = task.activityRef.get();
        // A null activity means there is nothing to update, so the groups are dropped.
        if (activity != null) {
            AddContactResultActivity.updateGroups(activity, groups);
        }
    }
}
