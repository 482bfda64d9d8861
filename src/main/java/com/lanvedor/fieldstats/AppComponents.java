/*
 * Gathers many application-wide instances into one object. The constructor fetches each one
 * through its static getInstance method and keeps it in a final field. Public fields are read
 * directly by callers, while private ones stay inside this class. Each field's declared type, not
 * its name, tells what it holds.
 */
package com.lanvedor.fieldstats;

import com.NorviLin.AppConfig2;
import com.NorviLin.MediaFileManager;
import com.NorviLin.NotificationStore;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.MediaStorage;
import com.NorviLin.core.NetworkStateManager;
import com.lanvedor.util.NetworkState;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.BackupParamsStore;
import com.NorviLin.data.ChatRepository;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.DatabaseLocks;
import com.NorviLin.data.JidCache;
import com.NorviLin.data.LabelCache;
import com.NorviLin.data.RowIdCache;
import com.NorviLin.gdrive.DriveManager;
import com.NorviLin.location.LiveLocationManager;
import com.NorviLin.payments.PaymentsManager;
import com.NorviLin.registration.RegistrationManager;

public final class AppComponents
{
    /**
     * messageStore holds the AppConfig2 instance.
     */
    private final AppConfig2 messageStore;
    public final ChatRepository chatStore;
    public final MediaFileManager mediaManager;
    public final FieldStatsLogger fieldStats;
    private final JidCache contactStore;
    public final ContactStore messageQueue;
    private final LabelCache groupStore;
    public final AppConfig connectivity;
    /**
     * The field named queue holds the StringResources instance, and messageQueue above holds the
     * ContactStore one.
     */
    public final StringResources queue;
    public final PaymentsManager paymentManager;
    public final ProfileState profileState;
    private final RowIdCache userStore;
    public final MediaStorage eventBus;
    private final DatabaseLocks statusStore;
    public final NetworkStateManager networkState;
    /**
     * networkStatus holds com.lanvedor.util.NetworkState, a separate type from the
     * NetworkStateManager stored in networkState.
     */
    public final NetworkState networkStatus;
    public final AbTestConfig appForeground;
    public final NotificationStore notificationManager;
    public final LiveLocationManager locationManager;
    private final RegistrationManager registrationState;
    public final BackupParamsStore paymentStore;
    public final DriveManager driveManager;
    
    /**
     * Each reference is fetched once, during construction, and never refreshed because every field
     * is final. An AppComponents built too early keeps whatever getInstance returned at that
     * moment.
     */
    public AppComponents() {
        this.messageStore = AppConfig2.getInstance();
        this.chatStore = ChatRepository.getInstance();
        this.mediaManager = MediaFileManager.getInstance();
        this.fieldStats = FieldStatsLogger.getInstance();
        this.contactStore = JidCache.getInstance();
        this.messageQueue = ContactStore.getInstance();
        this.groupStore = LabelCache.getInstance();
        this.connectivity = AppConfig.getInstance();
        this.queue = StringResources.getInstance();
        this.paymentManager = PaymentsManager.getInstance();
        this.profileState = ProfileState.getInstance();
        this.userStore = RowIdCache.getInstance();
        this.eventBus = MediaStorage.getInstance();
        this.statusStore = DatabaseLocks.getInstance();
        this.networkState = NetworkStateManager.getInstance();
        this.networkStatus = NetworkState.getInstance();
        this.appForeground = AbTestConfig.getInstance();
        this.notificationManager = NotificationStore.getInstance();
        this.locationManager = LiveLocationManager.getInstance();
        this.registrationState = RegistrationManager.getInstance();
        this.paymentStore = BackupParamsStore.getInstance();
        this.driveManager = DriveManager.getInstance();
    }
}
