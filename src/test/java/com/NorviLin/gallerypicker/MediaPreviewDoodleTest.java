package com.NorviLin.gallerypicker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.NorviLin.PhotoView;
import com.NorviLin.R;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.doodle.ColorPickerView;
import com.NorviLin.doodle.DoodleController;
import com.NorviLin.doodle.DoodleView;
import com.NorviLin.doodle.shape.TextShape;
import com.NorviLin.doodle.shapepicker.ShapeCache;
import com.NorviLin.doodle.shapepicker.ShapeIconSource;
import com.lanvedor.util.KeyboardHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaPreviewDoodleTest {
    private static View add(FrameLayout root, View v, int id) { v.setId(id); root.addView(v); return v; }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Shape picker, pen, undo and text tools edit the doodle that the fragment saves as JSON. */
    @Test
    public void toolsEditDoodleSavedAsJson() {
        AppComponent.instance = new AppComponent(RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(a);
        a.setContentView(root);
        for (int id : new int[]{R.id.doodle_decoration, R.id.trash, R.id.color_picker_container, R.id.title_bar, R.id.title_protection, R.id.back, R.id.profile_picture, R.id.undo}) add(root, new View(a), id);
        for (int id : new int[]{R.id.pen, R.id.shape, R.id.text, R.id.crop}) add(root, new ImageView(a), id);
        add(root, new DoodleView(a), R.id.doodle_view);
        add(root, new ColorPickerView(a), R.id.color_picker);
        add(root, new FrameLayout(a), R.id.shape_picker).setVisibility(View.GONE);
        MediaPreviewFragment fragment = new MediaPreviewFragment();
        fragment.mediaView = (PhotoView) add(root, new PhotoView(a), R.id.photo_view);
        MediaPreviewFragment.PreviewActions actions = fragment.new PreviewActions() {
            @Override public void onEnterEdit() {}
            @Override public void onExitEdit() {}
            @Override public void onToggleFullscreen() {}
            @Override public void onStrokeStart() {}
            @Override public void onStrokeEnd() {}
            @Override public void onUndo() {}
        };
        DoodleController c = new DoodleController(a, KeyboardHelper.getInstance(), null, StringResources.getInstance(),
                new ShapeIconSource(), ShapeCache.getInstance(), root, actions, shape -> fail("sticker"));
        fragment.doodleController = c;
        c.doodleView.setBitmapRect(new RectF(0, 0, 400, 300));
        layout(root);
        root.findViewById(R.id.shape).performClick();
        assertEquals(View.VISIBLE, c.shapePickerContainer.getVisibility());
        layout(root);
        RecyclerView grid = (RecyclerView) ((ViewGroup) c.shapePickerContainer.getChildAt(0)).getChildAt(1);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.GONE, c.shapePickerContainer.getVisibility());
        assertEquals(1, c.doodleView.shapes.size());
        root.findViewById(R.id.pen).performClick();
        assertTrue(c.doodleView.penMode);
        root.findViewById(R.id.undo).performClick();
        assertEquals(0, c.doodleView.shapes.size());
        root.findViewById(R.id.shape).performClick();
        layout(root);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        root.findViewById(R.id.text).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).setText("Hi");
        d.dismiss();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Hi", ((TextShape) c.doodleView.shapes.get(1)).text);
        String json = fragment.getDoodleJson();
        assertTrue(json, json.contains("\"ellipse\"") && json.contains("\"Hi\""));
    }
}
