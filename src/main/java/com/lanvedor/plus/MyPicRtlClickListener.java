/*
 * Right-to-left variant of the own-photo click, behaving identically.
 */
package com.lanvedor.plus;

import android.content.Context;

final class MyPicRtlClickListener extends MyPicClickListener {

    MyPicRtlClickListener(Context context) {
        super(context);
    }
}
