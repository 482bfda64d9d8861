// Stand-in for the shrunk support-library name av (= real PopupMenu), handing on to the real 28.0.0 class.
package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.View;

/** A PopupMenu whose menu, show/dismiss helper and two callbacks are the public fields the code uses. */
public class av extends PopupMenu {
    /** The menu. */
    public final Menu a;
    /** The popup: {@code a()} shows it, {@code d()} dismisses it. */
    public final Popup b = new Popup();
    /** Called with the chosen item. */
    public PopupMenu.OnMenuItemClickListener c;
    /** Called when the popup closes. */
    public a_2 d;

    public av(Context context, View anchor, int gravity, int popupStyleAttr) {
        super(context, anchor, gravity, popupStyleAttr, 0);
        this.a = getMenu();
        setOnMenuItemClickListener(item -> c != null && c.onMenuItemClick(item));
        setOnDismissListener(menu -> {
            if (d != null) {
                d.a();
            }
        });
    }

    /** Stand-in for the shrunk name av.a_2 (= real PopupMenu.OnDismissListener, without the menu argument). */
    public interface a_2 {
        void a();
    }

    public final class Popup {
        public void a() {
            show();
        }

        public void d() {
            dismiss();
        }
    }
}
