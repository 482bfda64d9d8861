/*
 * Checks under an Arabic locale that ViewInflater inflates a right-to-left row and that its
 * setMargins puts each margin on the mirrored side. The StringResources singleton is dropped both
 * before the test, so that it is built under the "ar" qualifier, and after it, so that the
 * right-to-left strings do not carry into later tests.
 */
package com.NorviLin;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.NorviLin.core.locale.StringResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewInflaterTest {
    @After
    public void dropRtlStrings() throws Exception {
        SingletonReset.reset(StringResources.class);
    }

    @Test
    @Config(qualifiers = "ar")
    public void rightToLeftStringsMirrorTheLayoutAndItsMargins() throws Exception {
        SingletonReset.reset(StringResources.class);
        // Mirroring needs the app's RTL support flag (android:supportsRtl).
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View view = ViewInflater.inflate(StringResources.getInstance(), LayoutInflater.from(parent.getContext()),
                android.R.layout.simple_list_item_1, parent, false);
        // Measuring resolves the view's layout direction from its parent and locale; before this
        // the direction is not yet resolved to RTL.
        view.measure(0, 0);
        assertEquals(View.LAYOUT_DIRECTION_RTL, view.getLayoutDirection());

        // Under RTL the first and third margins trade sides: 3 ends up as the right margin and -40
        // as the left, and the negative value passes through unchanged.
        ViewInflater.setMargins(StringResources.getInstance(), view, 3, 0, -40, 0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(-40, params.leftMargin);
        assertEquals(3, params.rightMargin);
    }
}
