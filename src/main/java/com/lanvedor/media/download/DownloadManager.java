/*
 * Starts and tracks media downloads for messages. queueDownload reads the message's MediaData to
 * skip it, raise the priority of a download already running, or build a new MediaDownload; new
 * ones go through registerDownload, which keeps one download per downloadId in activeDownloads and
 * parks the listeners of later requests for the same id in pendingListeners. A listener attached
 * at registration removes the id and replays the outcome to the parked listeners. Priority 0 goes
 * to the manual queue, 1 or 2 to the shared DownloadExecutor. Where both maps are locked,
 * activeDownloads is always taken first.
 */
package com.lanvedor.media.download;

import com.NorviLin.AutoDownloadSettings;
import com.NorviLin.MediaCache;
import com.NorviLin.MediaHelper;
import com.NorviLin.MessageWorker;
import com.NorviLin.core.Clock;
import com.NorviLin.data.MessageStoreObservers;
import com.NorviLin.protocol.media.MediaMessage;
import com.NorviLin.routing.RouteSelector;
import com.gb.atnfas.GB;
import com.lanvedor.MediaData;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager {

    private static volatile DownloadManager instance;
    /**
     * Keyed by MediaMessage.downloadId and guarded by its own monitor; entries leave through the
     * listener that registerDownload attaches.
     */
    public final HashMap<String, Download> activeDownloads = new HashMap();
    private final Clock appCore;
    final DownloadExecutor autoQueue;
    private final MediaCache mediaCache;
    public final MediaHelper mediaHelper;
    private final AppInfo manualQueue;
    private final RouteSelector network;
    /**
     * Listeners of duplicate requests per downloadId, waiting for the active download's outcome;
     * guarded by its own monitor, taken inside the activeDownloads lock.
     */
    public final HashMap<String, List<DownloadListener>> pendingListeners = new HashMap();
    private final MessageStoreObservers fileStore;
    private final MessageWorker taskExecutor;

    private DownloadManager(Clock appCore, MessageWorker taskExecutor, AppInfo manualQueue, MediaCache mediaCache, RouteSelector network, MediaHelper mediaHelper, MessageStoreObservers fileStore, DownloadExecutor autoQueue) {
        this.appCore = appCore;
        this.taskExecutor = taskExecutor;
        this.manualQueue = manualQueue;
        this.mediaCache = mediaCache;
        this.network = network;
        this.mediaHelper = mediaHelper;
        this.fileStore = fileStore;
        this.autoQueue = autoQueue;
    }

    /**
     * Double-checked locking on the volatile field; the first call also creates
     * DownloadExecutor.instance the same way when it is unset, so the manager is built with that
     * shared executor.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    Clock clock = Clock.getInstance();
                    MessageWorker messageWorker = MessageWorker.getInstance();
                    AppInfo appInfo = AppInfo.getInstance();
                    MediaCache cache = MediaCache.getInstance();
                    RouteSelector routeSelector = RouteSelector.getInstance();
                    MediaHelper helper = MediaHelper.INSTANCE;
                    MessageStoreObservers observers = MessageStoreObservers.INSTANCE;
                    if (DownloadExecutor.instance == null) {
                        synchronized (DownloadExecutor.class) {
                            if (DownloadExecutor.instance == null) {
                                DownloadExecutor.instance = new DownloadExecutor();
                            }
                        }
                    }
                    instance = new DownloadManager(clock, messageWorker, appInfo, cache, routeSelector, helper, observers, DownloadExecutor.instance);
                }
            }
        }
        return instance;
    }

    /**
     * Cancels the download registered for the message's downloadId, if any, holding the map lock
     * only for the lookup, and then also passes the message to the auto queue's cancel.
     */
    public final void cancelDownload(MediaMessage mediaMessage) {
        Download download;
        synchronized (this.activeDownloads) {
            download = this.activeDownloads.get(mediaMessage.downloadId);
        }
        if (download != null) {
            Log.i("mediadownload/canceldownload message.key=" + mediaMessage.key);
            download.cancel();
        }
        this.autoQueue.cancel(mediaMessage);
    }

    /**
     * queueName is the priority: 0 manual, 1 or 2 auto, and a lower number ranks higher. Example:
     * an auto download at priority 1 is in progress and download() asks again with 0; since 0 < 1
     * it is unsuspended, set to 0 and a message update is posted, and it is handed to the manual
     * queue only if canAutoDownload returns true. rowId is passed to MediaDownload.create; the
     * public entry points pass -1.
     */
    protected final void queueDownload(MediaMessage mediaMessage, int queueName, DownloadListener listener, long rowId) {
        MediaDownload candidateDownload;
        MediaDownload download = null;
        MediaData mediaData = mediaMessage.mediaData;

        // Each rejecting branch only logs, leaving download null so the end of the method queues
        // nothing.
        if (mediaData == null) {
            Log.e("MMS unable to download due to missing media data; message.key=" + mediaMessage.key);
        } else if (mediaData.transferred && !mediaData.partial) {
            Log.e("MMS download already completed; message.key=" + mediaMessage.key);
        } else if (mediaData.inProgress) {
            // inProgress is taken to mean the helper holds this media's download; a request of
            // higher priority upgrades it, an equal or lower one is only logged.
            MediaDownload existingDownload = this.mediaHelper.getDownload(mediaData);
            Preconditions.checkNotNull(existingDownload);
            if (queueName < existingDownload.priority) {
                mediaData.suspended = false;
                existingDownload.priority = queueName;
                Log.i("MMS existing download upgraded to " + queueName + "; message.key=" + mediaMessage.key);
                // Posted on every upgrade, whether or not the download is queued again below.
                this.taskExecutor.post(new MessageUpdateTask(this.fileStore, mediaMessage));
                if (queueName == 0 && this.canAutoDownload(mediaMessage)) {
                    if (listener != null) {
                        existingDownload.addListener(listener);
                    }
                    download = existingDownload;
                }
            } else {
                Log.e("MMS download already in progress (according to media data); message.key=" + mediaMessage.key);
            }
        } else if (mediaData.suspiciousContent == MediaData.SUSPICIOUS) {
            Log.e("MMS media has been marked suspicious; message.key=" + mediaMessage.key);
        } else {
            // create may return null, in which case nothing is registered or queued.
            candidateDownload = MediaDownload.create(this.taskExecutor, this.mediaCache, this.network, this.mediaHelper, this.fileStore, mediaMessage, queueName, rowId);
            if (candidateDownload != null) {
                // Attached before registering, because on a duplicate id registerDownload parks
                // download.getListener() instead of using this candidate.
                if (listener != null) {
                    candidateDownload.addListener(listener);
                }
                // true means another download with this downloadId is active, so the candidate is
                // dropped and only its listener waits on that one.
                if (this.registerDownload(mediaMessage.downloadId, candidateDownload)) {
                    Log.i("MMS existing download with hash for message.key=" + mediaMessage.key);
                } else {
                    download = candidateDownload;
                }
            }
        }
        // Nothing is queued when no download was produced.
        if (download == null) {
            return;
        }
        // Manual downloads go to the AppInfo queue; auto ones are keyed by message in the
        // executor; a priority outside 0 to 2 queues nothing.
        if (queueName == 0) {
            Log.i("MediaDownloadManager/queueDownload manual download " + mediaMessage.key);
            this.manualQueue.enqueue(download);
            return;
        }
        if (queueName == 1 || queueName == 2) {
            Log.i("MediaDownloadManager/queueDownload auto download " + mediaMessage.key);
            this.autoQueue.submit(mediaMessage, download);
        }
    }

    public final void download(MediaMessage mediaMessage, DownloadListener listener) {
        this.queueDownload(mediaMessage, 0, listener, -1);
    }

    /**
     * A received message just stored: its media goes to the auto queue when the auto-download
     * mask of the network up now takes its type. A message without a url has nothing to fetch.
     */
    public final void autoDownload(MediaMessage mediaMessage) {
        if (mediaMessage.mediaUrl != null && shouldAutoDownload(mediaMessage)) {
            // Queued at priority 1, with no listener and rowId -1.
            this.queueDownload(mediaMessage, 1, null, -1);
        }
    }

    /**
     * A chat whose custom auto-download is on (the mod's per-contact screen, GB.getJidBoolean)
     * follows its own switch for the media kind; any other chat the network's mask.
     */
    private static boolean shouldAutoDownload(MediaMessage mediaMessage) {
        // Example: with use_privacy_jid on for the chat and mediaType 3, the result is the chat's
        // video flag; type codes other than 1, 2, 3 and 9 are never auto-downloaded in such chats.
        String jid = mediaMessage.key.remoteJid.raw;
        if (!GB.getJidBoolean("use_privacy_jid", jid)) {
            return AutoDownloadSettings.getInstance().shouldAutoDownload(mediaMessage.mediaType);
        }
        switch (mediaMessage.mediaType) {
            case 1:
                return GB.getJidBoolean("image", jid);
            case 2:
                return GB.getJidBoolean("audio", jid);
            case 3:
                return GB.getJidBoolean("video", jid);
            case 9:
                return GB.getJidBoolean("document", jid);
            default:
                return false;
        }
    }

    /**
     * Returns false when this download now owns the key and the caller should queue it, true when
     * the key was already active and the new download was set aside with its listener parked. The
     * check and the put happen under one lock, so two racing requests for one key cannot both win.
     */
    public final boolean registerDownload(final String key, final Download download) {

        synchronized (this.activeDownloads) {
            Download existingDownload = this.activeDownloads.get(key);
            if (existingDownload == null) {
                Log.w("MMS download not in progress " + key);
                this.activeDownloads.put(key, download);
                // Removing the key before replaying lets a later request for the same id start a
                // fresh download; both callbacks hold both locks while calling the parked
                // listeners.
                download.addListener( new DownloadListener() {

                    @Override
                    public final void onComplete(DownloadResult result, MediaData media) {
                        synchronized (activeDownloads) {
                            activeDownloads.remove(key);
                            synchronized (pendingListeners) {
                                List<DownloadListener> list = pendingListeners.remove(key);
                                if (list != null) {
                                    for (DownloadListener listener : list) {
                                        listener.onComplete(result, media);
                                    }
                                    list.clear();
                                }
                            }
                        }
                    }

                    @Override
                    public final void onFailed(boolean permanent) {
                        synchronized (activeDownloads) {
                            activeDownloads.remove(key);
                            synchronized (pendingListeners) {
                                List<DownloadListener> list = pendingListeners.remove(key);
                                if (list != null) {
                                    for (DownloadListener listener : list) {
                                        listener.onFailed(permanent);
                                    }
                                    list.clear();
                                }
                            }
                        }
                    }
                });
            } else {
               Log.w("MMS download already in progress (according to current downloads) " + key);
                synchronized (this.pendingListeners) {
                    List<DownloadListener> observer = this.pendingListeners.get(key);
                    if (observer == null) {
                        // The list is created on the first duplicate; a null listener still leaves
                        // an empty list under the key.
                        observer = new LinkedList();
                    }
                    this.pendingListeners.put(key, observer);
                    DownloadListener listener = download.getListener();
                    if (listener != null) {
                        observer.add(listener);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * False when the message is already running in the auto queue, otherwise whatever
     * autoQueue.submitDownload reports; queueDownload uses it to decide whether an upgraded
     * download moves to the manual queue.
     */
    public final boolean canAutoDownload(MediaMessage message) {
        if (autoQueue.isRunning(message)) {
           return false;
        }
        return autoQueue.submitDownload(message);
    }

    /**
     * Null when nothing is registered for the downloadId or the registered download is not a
     * MediaDownload.
     */
    public final MediaDownload getMediaDownload(MediaMessage message) {
        Download download = activeDownloads.get(message.downloadId);
        return download instanceof MediaDownload ? (MediaDownload) download : null;
    }
}
