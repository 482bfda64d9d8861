/*
 * Opens the saved profile picture stored under the name "me".
 */
package com.lanvedor.plus;

import android.content.Context;

/** My own photo beside my messages shows my saved profile picture. */
class MyPicClickListener extends ProfilePicClickListener {

    MyPicClickListener(Context context) {
        super(context, "me");
    }
}
