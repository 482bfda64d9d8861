/*
 * Stores contacts' profile photos as files under the app's Avatars directory and keeps them in
 * step with the photo id the server reports. updatePhoto and clearPhoto delete the stored full
 * photo and record the new id on the contact. For a nonzero id they also send a photo request over
 * the messaging channel, but only while connected. The fetching set keeps at most one request per
 * jid outstanding. onPhotoReceived and onPhotoError clear it; onPhotoReceived also writes the
 * bytes and tells screens to reload.
 */
package com.NorviLin;

import com.NorviLin.core.AppComponent;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.Jid;
import com.lanvedor.util.Log;

import java.io.File;

/**
 * Contacts' profile photos: files/Avatars/&lt;jid&gt;.j, named by the photo id on the contact entry.
 * A photo id that no longer matches the server's drops the stored file and fetches the new photo
 * (request REQUEST_PHOTO, &lt;iq get xmlns="w:profile:picture"&gt;&lt;picture jid type="image"/&gt;); a photo
 * that the loader misses is fetched too. The answer (ConnectionHandler.onMediaData) is stored here.
 */
public final class ContactCache {
    public static final int REQUEST_PHOTO = 207;
    /**
     * Volatile so the unlocked check in getInstance sees a fully built cache.
     */
    private static volatile ContactCache instance;
    /** The jids whose photo was asked for and has not come yet. */
    private final java.util.Set<Jid> fetching = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final File avatarDir;
    private final ContactStore contactStore;

    private ContactCache(File avatarDir, ContactStore contactStore) {
        this.avatarDir = avatarDir;
        this.contactStore = contactStore;
    }

    public static ContactCache getInstance() {
        if (instance == null) {
            synchronized (ContactCache.class) {
                if (instance == null) {
                    instance = new ContactCache(new File(AppComponent.instance.context.getFilesDir(), "Avatars"), ContactStore.getInstance());
                }
            }
        }
        return instance;
    }

    public File getPhotoFile(Jid jid) {
        // The file exists only once a photo has arrived, so callers check exists() before reading
        // it.
        return new File(avatarDir, jid.raw + ".j");
    }

    public File getPhotoFile(ChatEntry2 entry) {
        return getPhotoFile(entry.jid);
    }

    /** The small copy of the photo that lists show. */
    public File getThumbnailFile(ChatEntry2 entry) {
        return new File(avatarDir, entry.jid.raw + ".t");
    }

    /** The photo files changed: screens load them again. */
    public void invalidate(ChatEntry2 entry) {
        contactStore.changeListener.onContactChanged(entry);
    }

    /** The contact has no photo any more. */
    public void clearPhoto(ChatEntry2 entry) {
        setPhoto(entry, 0);
    }

    /** The server holds photo photoId for jid; business and sidelisted contacts are only logged apart. */
    public void updatePhoto(Jid jid, int photoId, boolean businessOrSidelisted) {
        Log.i("contactcache/update-photo " + jid + " id=" + photoId + " business=" + businessOrSidelisted);
        ChatEntry2 entry = contactStore.getContact(jid);
        if (entry == null) {
            return;
        }
        setPhoto(entry, photoId);
    }

    private void setPhoto(ChatEntry2 entry, int photoId) {
        // Only the full photo file is deleted; the thumbnail stays until a new one overwrites it.
        if (getPhotoFile(entry.jid).delete()) {
            Log.i("contactcache/photo/deleted " + entry.jid);
        }
        // Both ids take the new value. 0 means no photo, so clearPhoto sends no request.
        entry.photoId = entry.thumbnailPhotoId = photoId;
        entry.photoRequested = false;
        contactStore.update(entry);
        if (photoId != 0) {
            requestPhoto(entry);
        }
    }

    /** Asks the server for the contact's photo, unless it was asked for already; offline, it is asked for when next shown. */
    public void requestPhoto(ChatEntry2 entry) {
        // add returns false for a jid already waiting, so a second call before the answer sends
        // nothing. Offline, nothing is added, so a later call can still ask.
        if (com.NorviLin.messaging.ConnectionSession.getInstance().state.isConnected() && fetching.add(entry.jid)) {
            Log.i("contactcache/request-photo " + entry.jid);
            // The request code goes in arg1 and the parameters in the data bundle.
            android.os.Message message = android.os.Message.obtain(null, 0, REQUEST_PHOTO, 0);
            message.getData().putString("jid", entry.jid.raw);
            message.getData().putString("type", "image");
            com.NorviLin.messaging.MessageChannel.getInstance().send(message);
        }
    }

    /** Stores the photo the server sent (the full one, or the preview as the thumbnail) and tells the screens. */
    public void onPhotoReceived(com.NorviLin.messaging.MediaDownload photo) {
        // Cleared first, so a later request is possible even when the contact is gone or the write
        // fails.
        fetching.remove(photo.jid);
        ChatEntry2 entry = contactStore.getContact(photo.jid);
        if (entry == null) {
            return;
        }
        File file = photo.type == 2 ? getThumbnailFile(entry) : getPhotoFile(entry);
        // The directory may not exist before the first photo is written.
        avatarDir.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(photo.data);
        } catch (java.io.IOException e) {
            Log.w("contactcache/photo/write " + photo.jid, e);
            // On a failed write, screens are not told to reload.
            return;
        }
        invalidate(entry);
    }

    public void onPhotoError(Jid jid, int code) {
        // Only the pending mark is cleared. The stored file and ids stay as they were, so the next
        // requestPhoto asks again.
        fetching.remove(jid);
    }
}
