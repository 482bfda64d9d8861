/*
 * Loads a saved profile picture through Utils.getProfilePicPath and shows it in a plain dialog, or
 * a short toast when there is none. Subclasses fix the name.
 */
package com.lanvedor.plus;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorviLin.R;

import java.io.FileInputStream;
import java.io.IOException;

/** Shows the saved profile picture of the contact (see Utils.getProfilePicPath) in a dialog. */
class ProfilePicClickListener implements View.OnClickListener {

    final Context context;
    final String name;

    ProfilePicClickListener(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    @Override
    public final void onClick(View view) {
        // Returns an open stream to the saved picture for this name, or null when there is none.
        FileInputStream in = Utils.getProfilePicPath(context, (FileInputStream) null, name);
        Bitmap photo = null;
        if (in != null) {
            // decodeStream returns null for data that is not an image, which the check below
            // handles like a missing file.
            photo = BitmapFactory.decodeStream(in);
            try {
                // The stream is closed right after decoding, since the bitmap no longer needs it.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Covers both a missing file and an undecodable one.
        if (photo == null) {
            Toast.makeText(context, R.string.plus_no_profile_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        ImageView image = new ImageView(context);
        image.setImageBitmap(photo);
        // The dialog has no buttons; it is closed with back or a tap outside.
        new AlertDialog.Builder(context).setView(image).show();
    }
}
