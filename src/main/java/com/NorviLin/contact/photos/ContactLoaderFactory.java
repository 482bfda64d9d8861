/*
 * Turns stored contact photos into bitmaps and puts them in views. PhotoLoader.decode finds the
 * contact's thumbnail or full photo file, requests a missing one, and decodes it subsampled near
 * the wanted size. The factory's static helpers clip bitmaps to rounded squares and tile up to
 * four into one. AvatarLoader applies results to ImageViews for one screen. All decoding happens
 * on the calling thread, and the many alias methods delegate to a few real ones.
 */
package com.NorviLin.contact.photos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.NorviLin.ContactCache;
import com.NorviLin.R;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.lanvedor.util.Log;

import java.io.File;
import java.util.List;

import contactcard.parser.vcard.model.entry.ContactAvatarRequest;

/** Loads contacts' profile photos into views. */
public final class ContactLoaderFactory {
    private static volatile ContactLoaderFactory instance;
    /**
     * Shared with every AvatarLoader this factory creates, which reaches it through its owner
     * field.
     */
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

    public static ContactLoaderFactory get() {
        return getInstance();
    }

    /** A loader for one screen. */
    public AvatarLoader create(Context context) {
        // Every alias below ends here, and each call returns a new loader.
        return new AvatarLoader(this, context);
    }

    public AvatarLoader createAvatarLoader(Context context) {
        return create(context);
    }

    public AvatarLoader forContext(Activity activity) {
        return getLoader(activity);
    }

    public AvatarLoader getLoader(Context context) {
        return create(context);
    }

    /** The picture in file at size, corners rounded by radius; null when the file is missing or unreadable. */
    public static Bitmap createRoundedBitmap(int size, float radius, File file) {
        // Both a missing file and a failed decode give null rather than throwing.
        Bitmap bitmap = file == null || !file.exists() ? null : BitmapFactory.decodeFile(file.getPath());
        return bitmap == null ? null : clip(bitmap, size, radius);
    }

    public AvatarLoader createLoader(Activity activity) {
        return create(activity);
    }

    /** The contact's photo at size, corners rounded by radius (a circle when round), or null without one. */
    public Bitmap loadBitmap(ChatEntry2 contact, int size, float radius, boolean round) {
        Bitmap photo = contact == null ? null : new PhotoLoader(chatStore).decode(contact, size);
        // A radius of half the side turns the rounded square into a circle.
        return photo == null ? null : clip(photo, size, round ? size / 2f : radius);
    }

    /** Up to four photos in one square (halves, or quarters), corners rounded by radius. */
    public static Bitmap combine(List<Bitmap> bitmaps, float radius) {
        // The first bitmap's width sets the output side, so the list must not be empty and the
        // first bitmap should be square.
        int size = bitmaps.get(0).getWidth();
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        int count = Math.min(bitmaps.size(), 4);
        // One photo fills the square, two sit side by side as halves, and three or four use
        // quarters. With side 100 and three photos, they land at (0,0,50,50), (50,0,100,50) and
        // (0,50,50,100), and the bottom-right quarter stays transparent.
        int cols = count == 1 ? 1 : 2;
        int rows = count <= 2 ? 1 : 2;
        for (int i = 0; i < count; i++) {
            int col = i % cols;
            int row = i / cols;
            canvas.drawBitmap(bitmaps.get(i), null,
                    new Rect(col * size / cols, row * size / rows, (col + 1) * size / cols, (row + 1) * size / rows), null);
        }
        // Clipping is skipped at radius 0, so the tiled bitmap is returned unchanged.
        return radius > 0f ? clip(out, size, radius) : out;
    }

    private static Bitmap clip(Bitmap source, int size, float radius) {
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The source is stretched to size by size without keeping its aspect ratio; the shader
        // then paints it only inside the rounded rectangle.
        paint.setShader(new BitmapShader(Bitmap.createScaledBitmap(source, size, size, true),
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
        return out;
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

        public void loadPhoto(ChatEntry2 contact, ImageView view, boolean round) {
            load(contact, view, round);
        }

        public void loadAvatar(ChatEntry2 contact, ImageView view, boolean round) {
            // MATCH_PARENT and WRAP_CONTENT are negative, so they become 0, which turns off
            // subsampling in decode and yields the full-resolution photo.
            int size = view.getLayoutParams() == null ? 0 : Math.max(view.getLayoutParams().width, 0);
            Bitmap bitmap = contact == null ? null : new PhotoLoader(owner.chatStore).decode(contact, size);
            if (bitmap == null) {
                return;
            }
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            // Not round leaves the drawable with square corners.
            drawable.setCircular(round);
            view.setImageDrawable(drawable);
        }

        /** Photos are decoded as they are asked for, so nothing stays held. */
        public void release() {
        }

        public void cancel() {
            release();
        }

        public void stop() {
            release();
        }

        /** The requested contact's photo at size, corners rounded by radius; the view keeps its image when there is none. */
        public void loadAvatar(ContactAvatarRequest request, ImageView view, PhotoLoader photoLoader, int size, float radius) {
            Bitmap bitmap = photoLoader.decode(request.contact, size);
            if (bitmap == null) {
                return;
            }
            // A positive radius rounds the corners through a drawable, while 0 sets the bitmap as
            // it is.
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

        /** Shows bitmap in view, or the default avatar (a square one unless round) when there is none. */
        public void load(ImageView view, Bitmap bitmap, boolean round) {
            if (bitmap == null) {
                view.setImageResource(round ? R.drawable.avatar_contact : R.drawable.avatar_contact_large);
            } else {
                view.setImageBitmap(bitmap);
            }
        }

        /** The contact's stored thumbnail, else its full photo, scaled down near size; null when neither is on disk (then it is fetched). */
        Bitmap decode(ChatEntry2 contact, int size) {
            // The contact is looked up again by jid, so the stored entry is used and an unknown
            // jid gives null.
            ChatEntry2 entry = contactStore.findContact(contact.jid);
            if (entry == null) {
                return null;
            }
            ContactCache cache = ContactCache.getInstance();
            // The smaller thumbnail is preferred; the full photo is tried only when no thumbnail
            // file exists.
            File file = cache.getThumbnailFile(entry);
            if (!file.exists()) {
                file = cache.getPhotoFile(entry);
            }
            if (!file.exists()) {
                if (entry.photoId != 0) {
                    // the server has a photo that is not on disk
                    cache.requestPhoto(entry);
                }
                return null;
            }
            // The first pass reads only the dimensions, so the sample size can be chosen before
            // any pixels are decoded.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inSampleSize = 1;
            // Doubles while halving again would still leave the width at least size. A 1000 px
            // wide photo at size 120 stops at 8, giving 125 px; only the width is considered.
            while (size > 0 && options.outWidth / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            // A failed decode is logged and returned as null, like a missing photo.
            if (bitmap == null) {
                Log.w("contactphotos/decode/failed " + entry.jid);
            }
            return bitmap;
        }
    }
}
