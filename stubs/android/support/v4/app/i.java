// Stand-in for the shrunk support-library name i (= real FragmentActivity), handing on to the real 28.0.0 class.
package android.support.v4.app;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's activity base (BaseActivity extends it): a FragmentActivity, here through AppCompatActivity,
 * since the same activities also use the support action bar.
 */
public class i extends AppCompatActivity {
}
