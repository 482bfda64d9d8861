package com.NorviLin.contact.photos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.NorviLin.ContactCache;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.lanvedor.util.Log;

import java.io.File;

import contactcard.parser.vcard.model.entry.ContactAvatarRequest;

/** Loads contacts' profile photos into views. */
public final class ContactLoaderFactory {
    private static volatile ContactLoaderFactory instance;
    public final ContactStore chatStore;

    private ContactLoaderFactory(ContactStore chatStore) {
        this.chatStore = chatStore;
    }

    public static ContactLoaderFactory getInstance() {
        if (instance == null) {
            synchronized (ContactLoaderFactory.class) {
                if (instance == null) {
                    instance = new ContactLoaderFactory(ContactStore.getInstance());
                }
            }
        }
        return instance;
    }

    /** A loader for one screen. */
    public AvatarLoader create(Context context) {
        return new AvatarLoader(this, context);
    }

    public AvatarLoader createAvatarLoader(Context context) {
        return create(context);
    }

    public AvatarLoader forContext(Activity activity) {
        return getLoader(activity);
    }

    public AvatarLoader getLoader(Activity activity) {
        return create(activity);
    }

    /** Loads photos for one screen. */
    public static final class AvatarLoader {
        public final ContactLoaderFactory owner;
        private final Context context;

        AvatarLoader(ContactLoaderFactory owner, Context context) {
            this.owner = owner;
            this.context = context;
        }

        public void display(ChatEntry2 contact, ImageView view, boolean round) {
            load(contact, view, round);
        }

        /** The contact's photo at the view's size, circular when round; the view keeps its image when there is none. */
        public void load(ChatEntry2 contact, ImageView view, boolean round) {
            loadAvatar(contact, view, round);
        }

        public void loadAvatar(ChatEntry2 contact, ImageView view, boolean round) {
            int size = view.getLayoutParams() == null ? 0 : Math.max(view.getLayoutParams().width, 0);
            Bitmap bitmap = contact == null ? null : new PhotoLoader(owner.chatStore).decode(contact, size);
            if (bitmap == null) {
                return;
            }
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            drawable.setCircular(round);
            view.setImageDrawable(drawable);
        }

        /** Photos are decoded as they are asked for, so nothing stays held. */
        public void release() {
        }

        /** The requested contact's photo at size, corners rounded by radius; the view keeps its image when there is none. */
        public void loadAvatar(ContactAvatarRequest request, ImageView view, PhotoLoader photoLoader, int size, float radius) {
            Bitmap bitmap = photoLoader.decode(request.contact, size);
            if (bitmap == null) {
                return;
            }
            if (radius > 0f) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                drawable.setCornerRadius(radius);
                view.setImageDrawable(drawable);
            } else {
                view.setImageBitmap(bitmap);
            }
        }
    }

    /** Reads the stored photo files of contacts. */
    public static final class PhotoLoader {
        private final ContactStore contactStore;

        public PhotoLoader(ContactStore contactStore) {
            this.contactStore = contactStore;
        }

        /** The contact's stored thumbnail, else its full photo, scaled down near size; null when neither is on disk. */
        Bitmap decode(ChatEntry2 contact, int size) {
            ChatEntry2 entry = contactStore.findContact(contact.jid);
            if (entry == null) {
                return null;
            }
            ContactCache cache = ContactCache.getInstance();
            File file = cache.getThumbnailFile(entry);
            if (!file.exists()) {
                file = cache.getPhotoFile(entry);
            }
            if (!file.exists()) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inSampleSize = 1;
            while (size > 0 && options.outWidth / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap == null) {
                Log.w("contactphotos/decode/failed " + entry.jid);
            }
            return bitmap;
        }
    }
}
