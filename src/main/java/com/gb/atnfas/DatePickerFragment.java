/*
 * A dialog fragment that shows a date picker. It starts on the year, month and day passed through
 * its arguments and reports the chosen date to the listener given to setCallBack.
 */
package com.gb.atnfas;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class DatePickerFragment extends DialogFragment {
    private int year;
    private int month;
    private int day;
    DatePickerDialog.OnDateSetListener callBack;

    public void setCallBack(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.callBack = onDateSetListener;
    }

    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Values are copied when the arguments are set; a missing key reads as 0. The month is
        // passed unchanged to DatePickerDialog, which counts months from 0.
        year = args.getInt("year");
        month = args.getInt("month");
        day = args.getInt("day");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setCallBack and setArguments must be called before the dialog is created, or it starts
        // with a null listener and zero values.
        return new DatePickerDialog(getActivity(), callBack, year, month, day);
    }
}
