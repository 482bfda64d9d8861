/*
 * The activity holds picks in a LinkedHashMap from URI to file path, shared with GalleryFragment,
 * which toggles entries on taps and tints picked cells. The OK button turns the stored paths, in
 * pick order, into file URIs and finishes with them as the result.
 */
package com.NorviLin.gallerypicker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.NorviLin.DialogToastActivity;
import com.NorviLin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/** The device's pictures and videos (layout gallery_picker): taps pick items, OK returns the picked files as "uris". */
public class GalleryPicker extends DialogToastActivity {
    /**
     * Insertion order is kept, so the result lists files in the order they were picked. Dropping
     * an item and picking it again moves it to the end.
     */
    final LinkedHashMap<Uri, String> picked = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_picker);
        // After recreation the fragment manager restores the fragment, so it is added only on a
        // first start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.gallery_grid, new GalleryFragment()).commit();
        }
        findViewById(R.id.ok).setOnClickListener(v -> {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String path : picked.values()) {
                // The result carries file URIs built from the stored paths, not the items' own
                // URIs.
                uris.add(Uri.fromFile(new File(path)));
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("uris", uris));
            finish();
        });
    }

    /** The grid of MediaRoot; a tap or a long press picks an item or drops it again. */
    public static class GalleryFragment extends MediaGalleryFragmentBase implements PickerFragment {
        public GalleryFragment() {
            // Whatever flag is asked for, the fragment handles its own taps.
            this.pickerProvider = flag -> this;
        }

        @Override
        protected MediaSource createMediaSource() {
            return new MediaRoot(getContext().getContentResolver(), null);
        }

        @Override
        public void onItemClicked(ThumbnailSource item, View view) {
            // The fragment must be hosted by a GalleryPicker for this cast to hold.
            LinkedHashMap<Uri, String> picked = ((GalleryPicker) getActivity()).picked;
            // remove returns the stored path when the item was picked, so one call both drops it
            // and decides whether to add it.
            if (picked.remove(item.getUri()) == null) {
                picked.put(item.getUri(), item.getPath());
            }
            // Rebinds every cell so the tint follows the new state.
            this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemLongClicked(ThumbnailSource item) {
            onItemClicked(item, null);
        }

        @Override
        public boolean isItemPicked(ThumbnailSource item) {
            return ((GalleryPicker) getActivity()).picked.containsKey(item.getUri());
        }
    }
}
