// Stand-in for the shrunk support-library name b_2 (= real AlertDialog), handing on to the real 28.0.0 class.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class b_2 extends AlertDialog {
    protected b_2(Context context) {
        super(context);
    }

    /** Stand-in for the shrunk name b_2.a_2 (= real AlertDialog.Builder). */
    public static class a_2 extends AlertDialog.Builder {
        public a_2(Context context) {
            super(context);
        }

        /** create */
        public AlertDialog a() {
            return create();
        }

        /** setCancelable */
        public a_2 a(boolean cancelable) {
            setCancelable(cancelable);
            return this;
        }

        /** setMessage */
        public a_2 b(CharSequence message) {
            setMessage(message);
            return this;
        }

        /** setPositiveButton */
        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        /** setNegativeButton */
        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }

        /** setNeutralButton */
        public a_2 c(CharSequence text, DialogInterface.OnClickListener listener) {
            setNeutralButton(text, listener);
            return this;
        }
    }
}
