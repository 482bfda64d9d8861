/*
 * Holds a grid cell's image view and progress bar so they can be reused.
 */
package com.lanvedor.plus;

import android.widget.ImageView;
import android.widget.ProgressBar;

final class ImageViewHolder {
    ImageView imageView;
    ProgressBar progressBar;
}
