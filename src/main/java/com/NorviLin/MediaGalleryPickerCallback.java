/*
 * Adapts a MediaGalleryFragment to the picker-provider callback, returning its picker fragment and
 * ignoring the boolean argument.
 */
package com.NorviLin;

import com.NorviLin.gallerypicker.MediaGalleryFragmentBase;
import com.NorviLin.gallerypicker.PickerFragment;

final class MediaGalleryPickerCallback implements MediaGalleryFragmentBase.PickerFragmentProvider {
    private final MediaGalleryFragment fragment;

    MediaGalleryPickerCallback(MediaGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final PickerFragment getPickerFragment(boolean flag) {
        return fragment.createPickerFragment();
    }
}
