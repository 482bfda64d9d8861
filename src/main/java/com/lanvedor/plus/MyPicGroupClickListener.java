/*
 * Group-chat variant of the own-photo click, with the same behaviour.
 */
package com.lanvedor.plus;

import android.content.Context;

final class MyPicGroupClickListener extends MyPicClickListener {

    MyPicGroupClickListener(Context context) {
        super(context);
    }
}
