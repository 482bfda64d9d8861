/*
 * Gallery strip fragment whose only state is the select-mode flag. setSelectMode shows or hides
 * the cancel view and swaps the toolbar's menu listener, so the same menu item acts differently in
 * each mode. The peek and cancel click listeners are bound once in onCreateView, which leaves the
 * fragment in normal mode.
 */
package com.NorviLin.camera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.NorviLin.R;

/** The gallery strip in the camera's bottom sheet, with a select-multiple mode. */
public final class CameraMediaPickerFragment extends Fragment {
    boolean selectMode;
    private Toolbar toolbar;
    private View cancelView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_media_picker, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.getMenu().add(0, R.id.menuitem_select_multiple, 0, R.string.select_multiple);
        cancelView = view.findViewById(R.id.cancel);
        cancelView.setOnClickListener(new CancelClickListener(this));
        view.findViewById(R.id.gallery_peek).setOnClickListener(new PickerClickListener(this));
        // Must run after toolbar and cancelView are found, because setSelectMode uses both.
        setSelectMode(false);
        return view;
    }

    void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        cancelView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        toolbar.setOnMenuItemClickListener(selectMode ? new MenuSelectListener(this) : new MenuSelectMultipleListener(this));
    }

    void enterSelectMode() {
        setSelectMode(true);
    }

    void exitSelectMode() {
        setSelectMode(false);
    }

    CameraUi getCameraUi() {
        // Null when the fragment is detached or hosted by another activity, so callers must check
        // the result.
        return getActivity() instanceof CameraActivity ? ((CameraActivity) getActivity()).cameraUi : null;
    }
}
