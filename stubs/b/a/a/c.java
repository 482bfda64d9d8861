// Stand-in for the shrunk EventBus name b.a.a.c (a() = getDefault, c(Object) = post); hands on to greenrobot EventBus.
package b.a.a;

import org.greenrobot.eventbus.EventBus;

public final class c {
    private static final c DEFAULT = new c();

    public static c a() {
        return DEFAULT;
    }

    public void c(Object event) {
        EventBus.getDefault().post(event);
    }
}
