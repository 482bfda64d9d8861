/*
 * Shows a TimePickerDialog preset from the arguments bundle. The chosen time goes straight to the
 * listener given through setCallBack.
 */
package com.gb.atnfas;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

/**
 * Time picker dialog that starts at the "hour" and "minute" arguments and reports the chosen time
 * to callBack; the twin of DatePickerFragment.
 */
public class TimePickerFragment extends DialogFragment {
    private int hour;
    private int minute;
    TimePickerDialog.OnTimeSetListener callBack;

    public void setCallBack(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        this.callBack = onTimeSetListener;
    }

    /**
     * Reads the preset values when the arguments are set. A missing key yields 0, so the dialog
     * starts at 00:00.
     */
    public void setArguments(Bundle args) {
        super.setArguments(args);
        hour = args.getInt("hour");
        minute = args.getInt("minute");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the device's 12- or 24-hour setting. Call setCallBack before the dialog is shown,
        // otherwise a null listener means the chosen time goes nowhere.
        return new TimePickerDialog(getActivity(), callBack, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }
}
