/*
 * Renders a StickyHeadersRecyclerView into a bitmap using native graphics and checks pixel colours
 * to confirm that the header of the section owning the topmost visible row stays pinned at the
 * top. The Sections adapter builds every item from a plain coloured View of fixed height, so the
 * colour at a given pixel shows whether a header or a row is drawn there.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickyHeadersRecyclerViewTest {

    /** Two sections of ten white 100 px rows, each under a red 50 px header. */
    static final class Sections extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeadersRecyclerView.HeaderAdapter {
        /**
         * Setting both the minimum height and the layout params makes each view measure to exactly
         * the given height.
         */
        private static RecyclerView.ViewHolder holder(ViewGroup parent, int color, int height) {
            View view = new View(parent.getContext());
            view.setBackgroundColor(color);
            view.setMinimumHeight(height);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public int getItemCount() {
            // 20 rows, matching two sections of ten.
            return 20;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return holder(parent, Color.WHITE, 100);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getHeaderCount() {
            return 2;
        }

        @Override
        public int getHeaderItemCount(int section) {
            return 10;
        }

        @Override
        public long getHeaderId(int section) {
            // The section index serves as the header id, so the two headers have distinct ids.
            return section;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return holder(parent, Color.RED, 50);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        }
    }

    @Test
    public void theFirstVisibleRowsHeaderStaysAtTheTop() {
        StickyHeadersRecyclerView list = new StickyHeadersRecyclerView(RuntimeEnvironment.getApplication(), null);
        list.setAdapter(new Sections());
        // The list measures and lays out at 300 by 500 px, the same size as the bitmap drawn
        // below.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 500);
        // the section's first row and its header scroll off the top
        list.scrollBy(0, 320);
        Bitmap shown = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(shown));
        // The pinned header is 50 px tall and covers y 0 to 49, so y 10 must be red, and y 80,
        // below it, must show a white row.
        assertEquals(Color.RED, shown.getPixel(150, 10));
        assertEquals(Color.WHITE, shown.getPixel(150, 80));
    }
}
