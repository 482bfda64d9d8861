/*
 * Drives a ShapePicker in a real activity: it searches for emoji and taps the third result. The
 * test checks that the listener puts a sticker shape into a DoodleView and that the shape keeps
 * its emoji and size through a JSON round trip. Clearing the filter must then list the picked
 * shape first. The shape cache and recent sticker singletons are reset first, so recents from
 * another test can't change the order.
 */
package com.NorviLin.doodle.shapepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import com.NorviLin.core.locale.StringResources;
import com.NorviLin.doodle.DoodleView;
import com.NorviLin.doodle.shape.Doodle;
import com.NorviLin.doodle.shape.DoodleShape;
import com.NorviLin.doodle.shape.StickerShape;
import com.lanvedor.util.KeyboardHelper;

import com.NorviLin.SingletonReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShapePickerTest {

    @Test
    public void pickedStickerLandsInDoodleAndLeadsRecents() throws Exception {
        SingletonReset.reset(ShapeCache.class, RecentStickerHelper.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DoodleView doodleView = new DoodleView(activity);
        doodleView.setBitmapRect(new RectF(0, 0, 400, 300));
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        ShapePicker picker = new ShapePicker(activity, KeyboardHelper.getInstance(), null, StringResources.getInstance(),
                new ShapeIconSource(), ShapeCache.getInstance(), container, new ShapePicker.Listener() {
                    @Override
                    public void onShapeSelected(DoodleShape shape) {
                        // Places the shape in a 200 by 200 box from (100,50) to (300,250) inside
                        // the doodle's 400 by 300 bitmap; the width check later expects this 200.
                        shape.setRect(doodleView.bounds, 100, 50, 300, 250);
                        doodleView.shapes.add(shape);
                    }
                });
        // Setting the text filters the grid. Measuring and laying out the container afterwards
        // creates the view holders that the click needs.
        picker.searchField.setText("emoji");
        container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 480, 800);
        // The shape is read before the click so it can still be compared after the grid reorders.
        Shape picked = picker.shapeGrid.adapter.items.get(2).shape;
        picker.shapeGrid.view.findViewHolderForAdapterPosition(2).itemView.performClick();

        Doodle sent = new Doodle();
        sent.load(doodleView.getDoodle().toJson(), activity, null, null);
        StickerShape sticker = (StickerShape) sent.shapes.get(0);
        // The loaded sticker stores its emoji as a string, so it is compared with the string form
        // of the picked emoji.
        assertEquals(((ShapeCatalog.EmojiShape) picked).emoji.toString(), sticker.emoji);
        assertEquals(200f, sticker.bounds.width(), 0.01f);

        // An empty filter must put the picked shape at position 0, and the content_stickers file
        // must exist in the app's files directory afterwards.
        picker.filter("");
        assertEquals(picked, picker.shapeGrid.adapter.items.get(0).shape);
        assertTrue(new File(activity.getFilesDir(), "content_stickers").exists());
    }
}
