package com.NorviLin;

import com.NorviLin.core.AppComponent;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.jid.Jid;
import com.lanvedor.util.Log;

import java.io.File;

/**
 * Contacts' profile photos: files/Avatars/&lt;jid&gt;.j, named by the photo id on the contact entry.
 * A photo id that no longer matches the server's drops the stored file until it is fetched again.
 */
public final class ContactCache {
    private static volatile ContactCache instance;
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
        setPhoto(contactStore.getContact(jid), photoId);
    }

    private void setPhoto(ChatEntry2 entry, int photoId) {
        if (getPhotoFile(entry.jid).delete()) {
            Log.i("contactcache/photo/deleted " + entry.jid);
        }
        entry.photoId = entry.thumbnailPhotoId = photoId;
        entry.photoRequested = false;
        contactStore.update(entry);
    }
}
