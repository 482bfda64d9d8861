/*
 * Starts the app the way the launcher does and follows it to the home screen. It builds Main from
 * the package's launch intent and checks that Main finishes after starting HomeActivity. It then
 * builds HomeActivity from that intent and asserts that the selected tab reads "Chats" and that
 * the pager's current fragment is a ConversationsFragment. Next it prints the visible text of the
 * window, plus that of any showing dialog, and draws the window into a PNG. Before launching, the
 * test writes the local server's base URL into the utils preferences, so the update check that
 * home runs goes to that server.
 */
package com.NorviLin;

import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.NorviLin.testserver.ThemeServer;
import com.lanvedor.plus.Utils;
import com.lanvedor.plus.WVersionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: the launcher intent runs Main, which opens HomeActivity on the chats tab. Prints the
 * screen's visible text and writes it to target/start/home.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards; its root becomes
     * the ThemeServer's file directory.
     */
    @Rule
    public TemporaryFolder updates = new TemporaryFolder();

    @Test
    public void launcherOpensHomeOnTheChatsTab() throws IOException {
        // The update check that home runs asks a loopback stand-in, which has no newer version.
        try (ThemeServer server = new ThemeServer(updates.getRoot())) {
            // The URL is written with commit(), which is synchronous, before any activity exists,
            // so the update check reads this address and not a default.
            RuntimeEnvironment.getApplication().getSharedPreferences(Utils.getUtilsPrefString(), Context.MODE_PRIVATE).edit()
                    .putString(WVersionManager.BASE_KEY, server.baseUrl()).commit();
            // Runs inside the try-with-resources, so the server stays up for the whole launch and
            // is closed even when an assertion fails.
            launch();
        }
    }

    private void launch() throws IOException {
        // The launch intent is resolved from the manifest's launcher entry for the package, just
        // as a device launcher would resolve it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.NorviLin");
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Main is expected to finish itself once it has started the next screen.
        assertTrue(main.isFinishing());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Runs the tasks posted during setup, so tab selection and pager fragments have settled
        // before they are read.
        ShadowLooper.idleMainLooper();
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals("Chats", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        ViewPager pager = home.findViewById(R.id.pager);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>"; with
        // the current item 0, this looks up the fragment tagged with position 0.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem())
                instanceof ConversationsFragment);

        View root = home.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        // Only the most recent dialog is checked, and its text is appended after a "[dialog]"
        // marker only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("[dialog]\n");
            collectText(dialog.getWindow().getDecorView(), text);
        }
        System.out.print(text);
        // The relative path resolves against the working directory the tests run in.
        File png = new File("target/start/home.png");
        png.getParentFile().mkdirs();
        // The root must have been laid out with a non-zero size (here under the w360dp-h640dp
        // qualifier); a zero width or height makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Under GraphicsMode NATIVE, drawing produces real pixels, so the PNG shows the rendered
        // screen.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Appends each non-empty TextView's text (buttons included, since they are TextViews) on its
     * own line, walking the tree depth-first in child order. A view that is not shown, or that has
     * no on-screen rectangle, is skipped together with its whole subtree.
     */
    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
