// Stand-in for the shrunk support-library name h (= real Fragment), handing on to the real 28.0.0 class.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The real lifecycle calls the shrunk hooks that the app's fragments override. */
public class h extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        v();
    }

    @Override
    public void onPause() {
        super.onPause();
        w();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        x();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        a(requestCode, resultCode, data);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        d(isVisibleToUser);
    }

    /** onCreate */
    public void b(Bundle savedInstanceState) {
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onViewCreated */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** onActivityCreated */
    public void d(Bundle savedInstanceState) {
    }

    /** onResume */
    public void v() {
    }

    /** onPause */
    public void w() {
    }

    /** onDestroy */
    public void x() {
    }

    /** onActivityResult */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** setUserVisibleHint */
    public void d(boolean isVisibleToUser) {
    }

    public final Context g() {
        return getContext();
    }

    public final Context h() {
        return requireContext();
    }

    /** getActivity; the app's hosts all extend {@link i}. */
    public final i i() {
        return (i) getActivity();
    }

    public final void a(Intent intent) {
        startActivity(intent);
    }

    public final void f(Bundle args) {
        setArguments(args);
    }
}
