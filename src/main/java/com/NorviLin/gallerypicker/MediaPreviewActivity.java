/*
 * Shows the picked media one at a time, with a caption field, a strip of thumbnails and a Send
 * button, and gathers every edit for each item in one MediaPreviewState. select swaps the page
 * fragment for the chosen uri, saving the outgoing page's edits first. The fragment lifecycle
 * callback then wires each new page to the shared tool bar and, for pictures, loads its doodle,
 * filters and image. Pages report back through the PreviewHost methods, which read and write the
 * state by uri and show or hide the strip. Send saves the shown page's edits and returns the uris
 * and the state as the result.
 */
package com.NorviLin.gallerypicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.NorviLin.DialogToastActivity;
import com.NorviLin.R;
import com.NorviLin.doodle.DoodleController;
import com.NorviLin.doodle.shape.Doodle;
import com.lanvedor.util.Log;
import com.lanvedor.util.MediaFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Previews the picked media (extra "uris") with a strip of thumbnails and a caption for each; the edits made here are kept in a
 * MediaPreviewState and returned with the uris when Send is pressed.
 */
public class MediaPreviewActivity extends DialogToastActivity implements MediaPreviewFragment.PreviewHost {
    /**
     * Captured by the loader task in showPicture as its context.
     */
    final Context context = this;
    /**
     * Holds up to 32 bitmaps, counted per entry; thumbnail keys are the uri plus "-thumb", and
     * applyDoodle drops an item's key when it is edited.
     */
    final LruCache<String, Bitmap> thumbnailCache = new LruCache<>(32);
    /**
     * Every edit is keyed by the item's original uri, even after a crop gives it an edited uri.
     */
    final MediaPreviewState state = new MediaPreviewState();
    private final ThumbnailLoader thumbnailLoader = new ThumbnailLoader();
    ArrayList<Uri> uris;
    /**
     * The uri of the shown page; the caption watcher files text under it.
     */
    Uri currentUri;
    /** The editing tools' bar (doodle pen, shapes, text, undo) over the page. */
    View titleView;
    /** The shown item's page: a VideoPreviewFragment for a video, else a MediaPreviewFragment (filter, doodle). */
    MediaPreviewFragment page;
    EditText caption;
    RecyclerView thumbnails;
    private LinearLayout contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uris = getIntent().getParcelableArrayListExtra("uris");
        // With nothing to preview, the activity closes before any view is built.
        if (uris == null || uris.isEmpty()) {
            Log.w("mediapreview/no-uris");
            finish();
            return;
        }
        if (getIntent().getExtras() != null) {
            state.readFromIntent(getIntent());
        }
        contentView = new LinearLayout(this);
        contentView.setOrientation(LinearLayout.VERTICAL);
        FrameLayout pages = new FrameLayout(this);
        FrameLayout pager = new FrameLayout(this);
        pager.setId(R.id.pager);
        pages.addView(pager);
        titleView = getLayoutInflater().inflate(R.layout.media_preview_title, pages, false);
        // Added after the pager, so the tool bar draws over the page.
        pages.addView(titleView);
        // Weight 1 with zero height lets the pages take all the height that the strip, caption and
        // button leave.
        contentView.addView(pages, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Fires only for fragments of this manager, not nested ones, and casts each one to
        // MediaPreviewFragment, so only such pages may be added here.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (!(f instanceof VideoPreviewFragment)) {
                    // A picture gets its doodle and image before the tool bar is bound to it and
                    // it is told that it is selected.
                    showPicture((MediaPreviewFragment) f);
                }
                ((MediaPreviewFragment) f).bindViews(titleView);
                ((MediaPreviewFragment) f).onPageSelected();
            }
        }, false);
        thumbnails = new RecyclerView(this);
        thumbnails.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // 64 dp in pixels: at 480 dpi, 480 * 64 / 160 = 192 px, used both for the strip's height
        // and for each square cell.
        int size = getResources().getDisplayMetrics().densityDpi * 64 / 160;
        thumbnails.setAdapter(new ThumbnailsAdapter(this, size));
        // Kept invisible until fadeInThumbnails animates it in.
        thumbnails.setAlpha(0f);
        contentView.addView(thumbnails, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        caption = new EditText(this);
        caption.setId(R.id.caption);
        caption.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // An emptied caption is removed, so the state holds only non-empty captions.
                if (text.length() == 0) {
                    state.captions.remove(currentUri);
                } else {
                    state.captions.put(currentUri, text.toString());
                }
            }
        });
        contentView.addView(caption);
        Button send = new Button(this);
        send.setText(R.string.send);
        send.setOnClickListener(v -> {
            // The shown page's doodle and GIF choice reach the state only when a page is left, so
            // they are saved before the result is built.
            keepEdits();
            Intent data = new Intent().putParcelableArrayListExtra("uris", uris);
            state.writeToIntent(data);
            setResult(RESULT_OK, data);
            finish();
        });
        contentView.addView(send);
        setContentView(contentView);
        // The first item is shown at start.
        select(uris.get(0));
    }

    /** A video shows in its VideoPreviewFragment page (trim, send as GIF), a picture in a MediaPreviewFragment page (filter, doodle). */
    void select(Uri uri) {
        if (MediaFileUtils.getFileType(this, uri) == 3) {
            try {
                // The video's details are read only to check that it can be opened; an unreadable
                // one throws before any state changes.
                new MediaFileUtils.VideoDetails(getFileForUri(uri));
            } catch (MediaFileUtils.InvalidVideoException e) {
                // A video that cannot be read gets no page: the shown page stays, and with none
                // shown yet the preview closes, as it does with nothing to show.
                showNotice(getString(R.string.error_load_video));
                if (page == null) {
                    finish();
                }
                return;
            }
        }
        // The outgoing page's edits are stored under the old uri before currentUri moves on.
        keepEdits();
        currentUri = uri;
        // Set after currentUri changes, so the watcher files this text under the new item; with no
        // saved caption the text becomes empty and the watcher's removal finds nothing.
        caption.setText(state.captions.get(uri));
        if (page != null) {
            // commitNow runs the removal at once, so the old page has left the container before
            // the new one is added.
            getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        }
        if (MediaFileUtils.getFileType(this, uri) == 3) {
            page = VideoPreviewFragment.newInstance(uri);
        } else {
            page = new MediaPreviewFragment();
            Bundle args = new Bundle();
            args.putParcelable("uri", uri);
            page.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.pager, page).commitNow();
    }

    /** The picture's doodle layer takes its saved doodle or the picture's size, its filter strip peeks, and the picture loads into its photo view. */
    void showPicture(MediaPreviewFragment picture) {
        Uri uri = picture.mediaUri;
        // A cropped item is shown from its edited uri.
        Uri edited = getEditedUri(uri);
        Uri source = edited != null ? edited : uri;
        String saved = state.doodles.get(uri);
        if (saved == null) {
            // Without a saved doodle, the doodle view and crop take the source's full pixel size:
            // a 4000 x 3000 image gives the rect 0, 0, 4000, 3000, and an unreadable header gives
            // an empty rect.
            MediaFileUtils.MediaInfo size = getMediaType(source);
            RectF rect = new RectF(0, 0, size.width, size.height);
            picture.doodleController.doodleView.setBitmapRect(rect);
            picture.doodleController.applyCropRect(rect);
        } else {
            Doodle doodle = new Doodle();
            try {
                doodle.load(saved, this, picture.emojiManager, picture.systemServices);
            } catch (JSONException e) {
                Log.e("mediapreview/error-loading-doodle", e);
            }
            picture.doodleController.doodleView.setDoodle(doodle);
            DoodleController.updateDoodleVisibility(picture.doodleController);
        }
        picture.initFilterSelector();
        // The decode is bounded by the larger screen side in both dimensions, which holds in
        // either orientation; a 1080 x 1920 screen gives 1920.
        int side = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        thumbnailLoader.load(new ThumbnailLoader.Task() {
            @Override
            public Bitmap load() {
                try {
                    return MediaFileUtils.decodeScaledBitmap(context, source, side, side);
                } catch (IOException | MediaFileUtils.DecodeException e) {
                    Log.w("mediapreview/decode " + source, e);
                    return null;
                }
            }

            @Override
            public String getKey() {
                // Keyed by the source uri, which for a cropped item is its edited uri, so a new
                // crop loads anew instead of reusing the old bitmap.
                return source + "-preview";
            }
        }, new ThumbnailLoader.Callback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, boolean cached) {
                // The load finishes later; a page that was replaced in the meantime must not
                // receive the bitmap.
                if (picture == page) {
                    picture.mediaView.setPhoto(bitmap);
                }
            }
        });
    }

    /** The shown page's doodle (when edited) and a video's GIF choice go into the state before the page goes. */
    private void keepEdits() {
        if (page == null) {
            return;
        }
        // A null doodle leaves any doodle saved earlier for this uri in place.
        String doodle = page.getDoodleJson();
        if (doodle != null) {
            state.doodles.put(page.mediaUri, doodle);
        }
        if (page instanceof VideoPreviewFragment) {
            // Only video pages have a GIF choice to keep.
            state.sendAsGif.put(page.mediaUri, ((VideoPreviewFragment) page).isVideo);
        }
    }

    static void fadeInThumbnails(MediaPreviewActivity activity, long delay) {
        // Animates the strip from alpha 0 to 1 after delay ms.
        activity.thumbnails.animate().alpha(1f).setStartDelay(delay);
    }

    private void showThumbnails(boolean show) {
        thumbnails.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public Rect getCropRect(Uri uri) {
        return state.cropRects.get(uri);
    }

    @Override
    public File getFileForUri(Uri uri) {
        File file = state.files.get(uri);
        // Only file: uris are turned into a File, once, and remembered in the state; other uris
        // yield null unless a file was stored for them.
        if (file == null && "file".equals(uri.getScheme())) {
            file = new File(uri.getPath());
            state.files.put(uri, file);
        }
        return file;
    }

    @Override
    public Integer getRotation(Uri uri) {
        return state.rotations.get(uri);
    }

    /** The doodle saved for the item, as JSON; null when it has none. */
    @Override
    public String getMimeType(Uri uri) {
        return state.doodles.get(uri);
    }

    @Override
    public Uri getEditedUri(Uri uri) {
        return state.cropUris.get(uri);
    }

    /** The video's saved trim (x from, y to, in ms); null when it has none. */
    @Override
    public Point getImageSize(Uri uri) {
        return state.trims.get(uri);
    }

    /** Whether the video is to be sent as a GIF. */
    @Override
    public boolean isVideo(Uri uri) {
        return Boolean.TRUE.equals(state.sendAsGif.get(uri));
    }

    /** The image's pixel size read from its header, or 0 x 0 when it cannot be read. */
    @Override
    public MediaFileUtils.MediaInfo getMediaType(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header: the decode fills the bounds into options and decodes no pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            Log.w("mediapreview/size " + uri, e);
        }
        MediaFileUtils.MediaInfo info = new MediaFileUtils.MediaInfo();
        // The bounds stay -1 when the header could not be decoded, and the clamp turns that into
        // 0.
        info.width = Math.max(options.outWidth, 0);
        info.height = Math.max(options.outHeight, 0);
        return info;
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    /** The chats the media goes to (extra "jids"). */
    @Override
    public List<String> getSelectedUris() {
        List<String> jids = getIntent().getStringArrayListExtra("jids");
        // Never null: a missing extra gives an empty list.
        return jids != null ? jids : new ArrayList<>();
    }

    @Override
    public ThumbnailLoader getThumbnailLoader() {
        return thumbnailLoader;
    }

    @Override
    public Uri getCurrentUri() {
        return currentUri;
    }

    /** The strip stays out of the way of a zoomed-in image. */
    @Override
    public void setZoomLevel(float zoomLevel) {
        // At zoom 1 or below the strip shows; at 1.5 it hides.
        showThumbnails(zoomLevel <= 1f);
    }

    @Override
    public void setImageRotation(Uri uri, int rotation) {
        state.rotations.put(uri, rotation);
    }

    @Override
    public Integer getSavedRotation(Uri uri) {
        return state.rotations.get(uri);
    }

    @Override
    public void setVideoTrim(Uri uri, long trimFrom, long trimTo) {
        // the page reports a trim over the whole video as 0 - 0
        if (trimTo == 0) {
            // A trim that ends at 0 is dropped, so the state holds only real trims.
            state.trims.remove(uri);
        } else {
            // Point holds ints, so x takes trimFrom and y takes trimTo, each narrowed to int.
            state.trims.put(uri, new Point((int) trimFrom, (int) trimTo));
        }
    }

    /** The edited image replaces the original in the preview and its thumbnail. */
    @Override
    public void applyDoodle(Uri imageUri, Uri data, Rect crop, int rotation) {
        // The edits are filed under the original uri, the one the strip and the pages use.
        state.cropUris.put(imageUri, data);
        state.cropRects.put(imageUri, crop);
        state.rotations.put(imageUri, rotation);
        // Dropping the cached thumbnail makes the rebound cell load again, now from the edited
        // uri.
        thumbnailCache.remove(imageUri + "-thumb");
        thumbnails.getAdapter().notifyItemChanged(uris.indexOf(imageUri));
        if (imageUri.equals(currentUri)) {
            // Reselecting the shown item rebuilds its page from the edited image; select stores
            // that page's doodle first.
            select(imageUri);
        }
    }

    @Override
    public void setImageFiltered(Uri uri, boolean isFiltered) {
        // The filter is read from the shown page's filter controller; 0 is stored when the image
        // is unfiltered.
        state.filters.put(uri, isFiltered ? page.filterController.filter : 0);
    }

    @Override
    public void setEditingEnabled(boolean editingEnabled) {
        thumbnails.setEnabled(editingEnabled);
    }

    @Override
    public void onStartEdit() {
        showThumbnails(false);
    }

    @Override
    public void onEndEdit() {
        showThumbnails(true);
    }

    @Override
    public void onSingleTap() {
        // A single tap toggles the strip.
        showThumbnails(thumbnails.getVisibility() != View.VISIBLE);
    }

    @Override
    public void onDragStart() {
        showThumbnails(false);
    }

    @Override
    public void onDragFinish() {
        showThumbnails(true);
    }

    @Override
    public void onScrollReset() {
        showThumbnails(true);
    }

    class ThumbnailView extends ImageView {
        ThumbnailView(Context context) {
            super(context);
        }
    }

    /** The view holder of one thumbnail cell. */
    static final class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    /** Square thumbnails of the picked media; a tap shows that item. */
    static final class ThumbnailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final MediaPreviewActivity activity;
        final int backgroundColor = 0xff333333;
        final Drawable placeholder = new ColorDrawable(0xff333333);
        private final int size;
        /** Thumbnails that fit on one screen: the strip fades in once they are all handled. */
        final int expectedCount;
        int loadedCount;

        ThumbnailsAdapter(MediaPreviewActivity activity, int size) {
            this.activity = activity;
            this.size = size;
            // The cells that fit across the screen plus one partly shown: at 1080 px wide with 192
            // px cells, 1080 / 192 = 5, plus 1 gives 6.
            this.expectedCount = activity.getResources().getDisplayMetrics().widthPixels / size + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(new SquareThumbnailView(this, activity, size));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailView view = (ThumbnailView) holder.itemView;
            // An edited item's thumbnail loads from its edited uri.
            Uri uri = activity.uris.get(position);
            Uri edited = activity.getEditedUri(uri);
            ThumbnailLoader.Task task = new PreviewThumbnailTask(this, view, uri, edited != null ? edited : uri, size);
            // The view keeps the task it was last bound to, and the callback receives both the
            // view and that task.
            view.setTag(task);
            // The listener captures this binding's uri, so a recycled cell selects the item it now
            // shows.
            view.setOnClickListener(v -> activity.select(uri));
            activity.thumbnailLoader.load(task, new PreviewThumbnailCallback(this, view, task));
        }

        @Override
        public int getItemCount() {
            return activity.uris.size();
        }
    }
}
