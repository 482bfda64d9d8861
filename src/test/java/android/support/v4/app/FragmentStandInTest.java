package android.support.v4.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FragmentStandInTest {

    public static class Host extends i {
    }

    /** Overrides only the shrunk hooks, as the app's fragments do. */
    public static class Page extends h {
        final List<String> calls = new ArrayList<>();

        @Override
        public void b(Bundle savedInstanceState) {
            calls.add("create " + getArguments().getString("jid"));
        }

        @Override
        public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setText("links");
            return view;
        }

        @Override
        public void d(Bundle savedInstanceState) {
            calls.add("activityCreated " + (getView() != null));
        }

        @Override
        public void v() {
            calls.add("resume");
        }

        @Override
        public void w() {
            calls.add("pause");
        }

        @Override
        public void x() {
            calls.add("destroy");
        }
    }

    @Test
    public void realLifecycleDrivesTheShrunkHooksAndShowsTheView() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        Page page = new Page();
        Bundle args = new Bundle();
        args.putString("jid", "page-1");
        page.f(args);

        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        assertSame(host, page.i());
        assertTrue(page.getView().isShown());
        assertEquals("links", ((TextView) page.getView()).getText().toString());

        controller.pause().stop().destroy();
        assertEquals("[create page-1, activityCreated true, resume, pause, destroy]", page.calls.toString());
    }
}
