package com.NorviLin.gallerypicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.NorviLin.DialogToastActivity;
import com.NorviLin.R;
import com.lanvedor.util.Log;
import com.lanvedor.util.MediaFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Previews the picked media (extra "uris") with a strip of thumbnails and a caption for each; the edits made here are kept in a
 * MediaPreviewState and returned with the uris when Send is pressed.
 */
public class MediaPreviewActivity extends DialogToastActivity implements MediaPreviewFragment.PreviewHost {
    final Context context = this;
    final LruCache<String, Bitmap> thumbnailCache = new LruCache<>(32);
    final MediaPreviewState state = new MediaPreviewState();
    private final ThumbnailLoader thumbnailLoader = new ThumbnailLoader();
    ArrayList<Uri> uris;
    Uri currentUri;
    ImageView preview;
    EditText caption;
    RecyclerView thumbnails;
    private LinearLayout contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uris = getIntent().getParcelableArrayListExtra("uris");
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
        preview = new ImageView(this);
        contentView.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        thumbnails = new RecyclerView(this);
        thumbnails.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        int size = getResources().getDisplayMetrics().densityDpi * 64 / 160;
        thumbnails.setAdapter(new ThumbnailsAdapter(this, size));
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
            Intent data = new Intent().putParcelableArrayListExtra("uris", uris);
            state.writeToIntent(data);
            setResult(RESULT_OK, data);
            finish();
        });
        contentView.addView(send);
        setContentView(contentView);
        select(uris.get(0));
    }

    void select(Uri uri) {
        currentUri = uri;
        caption.setText(state.captions.get(uri));
        Uri edited = getEditedUri(uri);
        Uri source = edited != null ? edited : uri;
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
                return source + "-preview";
            }
        }, new ThumbnailLoader.Callback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, boolean cached) {
                if (uri.equals(currentUri)) {
                    preview.setImageBitmap(bitmap);
                }
            }
        });
    }

    static void access$3600(MediaPreviewActivity activity, long delay) {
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

    @Override
    public String getMimeType(Uri uri) {
        String type = getContentResolver().getType(uri);
        return type != null ? type : MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase(Locale.US));
    }

    @Override
    public Uri getEditedUri(Uri uri) {
        return state.cropUris.get(uri);
    }

    /** The image's pixel size read from its header, or 0 x 0 when it cannot be read. */
    @Override
    public Point getImageSize(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            Log.w("mediapreview/size " + uri, e);
        }
        return new Point(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public boolean isVideo(Uri uri) {
        return MediaFileUtils.getFileType(this, uri) == 3;
    }

    @Override
    public MediaFileUtils.MediaInfo getMediaType(Uri uri) {
        Point size = getImageSize(uri);
        MediaFileUtils.MediaInfo info = new MediaFileUtils.MediaInfo();
        info.width = size.x;
        info.height = size.y;
        return info;
    }

    @Override
    public List<String> getSelectedUris() {
        List<String> list = new ArrayList<>();
        for (Uri uri : uris) {
            list.add(uri.toString());
        }
        return list;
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
        state.trims.put(uri, new Point((int) trimFrom, (int) trimTo));
    }

    /** The edited image replaces the original in the preview and its thumbnail. */
    @Override
    public void applyDoodle(Uri imageUri, Uri data, Rect crop, int rotation) {
        state.cropUris.put(imageUri, data);
        state.cropRects.put(imageUri, crop);
        state.rotations.put(imageUri, rotation);
        thumbnailCache.remove(imageUri + "-thumb");
        thumbnails.getAdapter().notifyItemChanged(uris.indexOf(imageUri));
        if (imageUri.equals(currentUri)) {
            select(imageUri);
        }
    }

    @Override
    public void setImageFiltered(Uri uri, boolean isFiltered) {
        state.filters.put(uri, isFiltered ? 1 : 0);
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

    /** Named, since the adapter's anonymous class names are taken by the files beside this one. */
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
            this.expectedCount = activity.getResources().getDisplayMetrics().widthPixels / size + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(new MediaPreviewActivity$ThumbnailsAdapter$1(this, activity, size));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailView view = (ThumbnailView) holder.itemView;
            Uri uri = activity.uris.get(position);
            Uri edited = activity.getEditedUri(uri);
            ThumbnailLoader.Task task = new MediaPreviewActivity$ThumbnailsAdapter$2(this, view, uri, edited != null ? edited : uri, size);
            view.setTag(task);
            view.setOnClickListener(v -> activity.select(uri));
            activity.thumbnailLoader.load(task, new MediaPreviewActivity$ThumbnailsAdapter$3(this, view, task));
        }

        @Override
        public int getItemCount() {
            return activity.uris.size();
        }
    }
}
