/*
 * Right-to-left group variant of the own-photo click, behaving identically.
 */
package com.lanvedor.plus;

import android.content.Context;

final class MyPicGroupRtlClickListener extends MyPicClickListener {

    MyPicGroupRtlClickListener(Context context) {
        super(context);
    }
}
