// Stand-in for the Google Drive backup engine (a Google service that can't be had here)
package com.NorviLin.gdrive;

/** The Google Drive backup engine (SettingsGoogleDrive: this build has none); AppComponents only holds it. */
public final class DriveManager {
    private static volatile DriveManager instance;

    public static DriveManager getInstance() {
        if (instance == null) {
            synchronized (DriveManager.class) {
                if (instance == null) {
                    instance = new DriveManager();
                }
            }
        }
        return instance;
    }
}
