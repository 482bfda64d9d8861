/*
 * Builds a plain list dialog of the installed packs. The packs are read synchronously from the
 * shared repository when the dialog is created, so the dialog shows the folders as they are at
 * that moment.
 */
package com.lanvedor.stickers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;

import java.util.List;

/** The sticker store sheet: lists the installed packs with their publishers. */
public final class StickerStoreDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringResources strings = StringResources.getInstance();
        List<StickerPack> packs = StickerRepository.getInstance().getInstalledPacks();
        CharSequence[] rows = new CharSequence[packs.size()];
        for (int i = 0; i < rows.length; i++) {
            StickerPack pack = packs.get(i);
            // A row is the pack name alone when the publisher is empty; otherwise it is the name
            // and publisher joined by a middle dot.
            rows[i] = pack.publisher.isEmpty() ? pack.name : pack.name + " · " + pack.publisher;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(strings.getString(R.string.sticker_store_title));
        // With no installed packs, the dialog shows the empty-store message instead of an empty
        // list.
        if (rows.length == 0) {
            builder.setMessage(strings.getString(R.string.sticker_store_my_empty));
        } else {
            // The rows carry no click listener.
            builder.setItems(rows, null);
        }
        return builder.create();
    }
}
