/*
 * Handles confirmation of a delete in the media gallery by clearing the selection and ending any
 * open action mode.
 */
package com.NorviLin;

final class MediaGalleryClearCallback implements DeleteMessagesDialog.DeleteMessagesCallback {
    private final MediaGallery gallery;

    @Override
    public final void onConfirmed() {
        gallery.selectedItems.clear();
        if (gallery.actionMode != null) {
            gallery.actionMode.finish();
        }
    }

    MediaGalleryClearCallback(MediaGallery gallery) {
        this.gallery = gallery;
    }
}
