// Stand-in for the shrunk EventBus (b.a.a.c = EventBus: a() getDefault, a(Object) register, c(Object) post)
package b.a.a;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Posts events to the registered subscribers' public onEvent methods whose one parameter takes the event. */
public final class c {
    private static final c DEFAULT = new c();
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static c a() {
        return DEFAULT;
    }

    public void a(Object subscriber) {
        subscribers.add(subscriber);
    }

    public void c(Object event) {
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                if (method.getName().startsWith("onEvent") && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
