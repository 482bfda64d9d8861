// Stand-in for the shrunk support-library name o (= real PagerAdapter), handing on to the real 28.0.0 class.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class o extends PagerAdapter {

    /** getCount */
    public abstract int b();

    /** isViewFromObject */
    public abstract boolean a(View view, Object object);

    /** getItemPosition */
    public abstract int a(Object object);

    /** instantiateItem */
    public abstract Object a(ViewGroup container, int position);

    /** destroyItem */
    public abstract void a(ViewGroup container, int position, Object object);

    /** notifyDataSetChanged */
    public void c() {
        super.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return b();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return a(view, object);
    }

    @Override
    public final int getItemPosition(Object object) {
        return a(object);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        return a(container, position);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        a(container, position, object);
    }

    @Override
    public final void notifyDataSetChanged() {
        c();
    }
}
