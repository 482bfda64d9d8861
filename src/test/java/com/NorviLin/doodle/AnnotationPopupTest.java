/*
 * Robolectric test that shows an AnnotationPopup for a named map point in a real activity and
 * checks its label text. It then taps the label, which must both run the dismiss callback and
 * start an activity whose geo URI carries the point's latitude, longitude and name.
 */
package com.NorviLin.doodle;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.NorviLin.InteractiveAnnotation;
import com.NorviLin.core.AppComponent;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.location.MapProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnnotationPopupTest {
    /** The popup names the place; a tap opens it in a maps app and dismisses the popup. */
    @Test
    public void namesPlaceAndOpensMap() {
        AppComponent.instance = new AppComponent(RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(a);
        a.setContentView(root);
        // An array, so the lambda can set the flag even though a captured local must be
        // effectively final.
        boolean[] dismissed = {false};
        AnnotationPopup popup = new AnnotationPopup(a, StringResources.getInstance(), MapProvider.getInstance(), null, root);
        // show returns true once the popup is open, for a point at 51.5, -0.12 named Cafe, given
        // with an empty float array.
        assertTrue(popup.show(root, new InteractiveAnnotation(new float[0], 51.5, -0.12, "Cafe"), () -> dismissed[0] = true));
        TextView label = (TextView) popup.popupWindow.getContentView();
        assertEquals("Cafe", label.getText().toString());
        label.performClick();
        assertTrue(dismissed[0]);
        Intent opened = Shadows.shadowOf(a).getNextStartedActivity();
        // The URI uses 0,0 as the geo position and puts the point in the q query, for example
        // q=51.5,-0.12(Cafe).
        assertEquals("geo:0,0?q=51.5,-0.12(Cafe)", opened.getDataString());
    }
}
