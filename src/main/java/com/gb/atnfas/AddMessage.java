/*
 * Builds and saves a scheduled message from a form with a recipient, text, start date, time, a
 * frequency option and, for options other than the first, an end date. onCreate wires the fields
 * so that gaining focus opens a date, time or contact picker, and the picker callbacks write
 * formatted text back into those fields. Contact results come back through onActivityResult from
 * one of two pickers chosen by GB.IsGB, and they fill contactNumber, contactUris or contactUri.
 * saveMessage checks the fields and the picker flags, maps the spinner position to a frequency
 * letter, writes through SQLiteAdapter between open and close, then calls
 * ScheduledMessageSender.scheduleAll and finishes.
 */
package com.gb.atnfas;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.NorviLin.ContactPicker;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.data.ContactStore;

import java.util.ArrayList;
import java.util.Calendar;

public class AddMessage extends Activity {
    /**
     * Request code for the system contacts picker; the in-app ContactPicker uses the literal 324
     * instead, and onActivityResult tells the two apart by these codes.
     */
    public static final int CONTACT_PICK_REQUEST = 1;
    private SQLiteAdapter database;
    private FloatingEditText startDateField;
    private FloatingEditText endDateField;
    private FloatingEditText timeField;
    private FloatingEditText nameField;
    private FloatingEditText messageField;
    private Spinner optionsSpinner;
    /**
     * Set only by the system picker branch of onActivityResult and read only by loadContactName.
     */
    private Uri contactUri;
    /**
     * Raw list taken from the "a_c" result extra; when non-null, saveMessage stores one row set
     * through insertMessages instead of a single insertMessage.
     */
    private ArrayList contactUris;
    /**
     * Single recipient id from the "a_b" result extra, used by saveMessage only when contactUris
     * is null.
     */
    private String contactNumber;

    /**
     * Writes year-month-day with no zero padding and adds 1 to the zero-based month, so
     * monthOfYear 0 with dayOfMonth 7 shows month "1" and day "7".
     */
    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(android.widget.DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            startDateField.setText(String.valueOf(year) + "-"
                    + String.valueOf((monthOfYear + 1)) + "-" + String.valueOf(dayOfMonth));
        }
    };

    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(android.widget.DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            endDateField.setText(String.valueOf(year) + "-"
                    + String.valueOf((monthOfYear + 1)) + "-" + String.valueOf(dayOfMonth));
        }
    };

    /**
     * Writes hour:minute without padding, so hourOfDay 9 and minute 5 become "9:5"; saveMessage
     * stores this text as it is.
     */
    TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(android.widget.TimePicker view, int hourOfDay,
                              int minute) {
            timeField.setText(String.valueOf(hourOfDay)
                    + ":" + String.valueOf(minute));
        }
    };

    /**
     * Each flag turns true when its picker is opened, not when a value is picked, and saveMessage
     * refuses to save unless the flags needed for the chosen option are set.
     */
    private boolean startDateSelected = false, endDateSelected = false,
            timeSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GB.getID("add_message", "layout", this));
        // Keeps the keyboard hidden when the screen opens, since most fields are filled by
        // pickers.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // setStatusBarColor exists only from API 21, so older devices skip the tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#ff46aba0"));
        }
        this.database = new SQLiteAdapter(getApplicationContext());
        this.startDateField = (FloatingEditText) findViewById(GB.getID("startDate", "id", this));
        this.endDateField = (FloatingEditText) findViewById(GB.getID("endDate", "id", this));
        this.timeField = (FloatingEditText) findViewById(GB.getID("btnTime", "id", this));
        this.nameField = (FloatingEditText) findViewById(GB.getID("edtName", "id", this));
        this.messageField = (FloatingEditText) findViewById(GB.getID("edtText", "id", this));
        this.optionsSpinner = (Spinner) findViewById(GB.getID("spOptions", "id", this));
        TextView chr = (TextView) findViewById(GB.getID("fra_compose_schedule", "id", this));

        // The schedule view acts as the save button.
        chr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMessage(v);
            }
        });
        // set data picker
        this.startDateField.setInputType(InputType.TYPE_NULL);
        // TYPE_NULL on the date and name fields stops typing, so their text comes only from the
        // pickers.
        this.endDateField.setInputType(InputType.TYPE_NULL);
        this.nameField.setInputType(InputType.TYPE_NULL);
        // The focus listeners fire only when focus arrives, so tapping a field that already has
        // focus does not reopen its picker.
        this.startDateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showStartDatePicker(v);
            }
        });

        this.endDateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showEndDatePicker(v);
            }
        });

        this.nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pickContact(v);
                }
            }
        });

        this.timeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showTimePicker(v);
                }
            }
        });

        // set spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, GB.getID("spinner_ues", "layout", AddMessage.this), getResources().getStringArray(
                GB.getID("repetition_alert", "array", this)));
        spinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        optionsSpinner.setAdapter(spinnerArrayAdapter);
        optionsSpinner.setEnabled(true);
        // On the first finger lift the spinner shows the "Will be available soon" notice (another
        // text when GB.getLanguage() is true) and disables itself; returning false leaves the
        // touch to the spinner's own handling.
        optionsSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motion) {
                if (motion.getAction() == MotionEvent.ACTION_UP) {
                    if (GB.getLanguage())
                        Toast.makeText(AddMessage.this, "سوف تكون متاحة قريباً", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(AddMessage.this, "Will be available soon", Toast.LENGTH_LONG).show();
                    optionsSpinner.setEnabled(false);
                    return false;
                }
                return false;
            }
        });
        this.optionsSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Position 0 hides the end date because saveMessage then reuses the start
                        // date as the last date; positions 1 to 4 need an end date, and other
                        // positions leave visibility as it is.
                        switch (position) {
                            case 0:
                                endDateField.setVisibility(View.GONE);
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                endDateField.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });

    }

    public void showTimePicker(View v) {
        try {
            // Clearing the error removes a marker set by an earlier failed saveMessage check.
            this.timeField.setError(null);
            this.timeSelected = true;
            TimePickerFragment time = new TimePickerFragment();
            Calendar calender = Calendar.getInstance();
            Bundle args = new Bundle();
            // Seeds the dialog with the current hour and minute through the "hour" and "minute"
            // arguments.
            args.putInt("hour", calender.get(Calendar.HOUR_OF_DAY));
            args.putInt("minute", calender.get(Calendar.MINUTE));
            time.setArguments(args);
            time.setCallBack(timeListener);
            // Any exception while building or showing the dialog is swallowed, and timeSelected
            // stays true.
            time.show(getFragmentManager(), "Time Picker");
        }catch (Exception ex){

        }
    }

    public void showStartDatePicker(View v) {
        try {
            this.startDateField.setError(null);
            this.startDateSelected = true;
            DatePickerFragment date = new DatePickerFragment();
            // set current date into datepicker
            Calendar calender = Calendar.getInstance();
            Bundle args = new Bundle();
            args.putInt("year", calender.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based like the picker's monthOfYear, so it can be passed on
            // unchanged.
            args.putInt("month", calender.get(Calendar.MONTH));
            args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
            date.setArguments(args);
            date.setCallBack(startDateListener);
            date.show(getFragmentManager(), "Date Picker");
        }catch (Exception ex) {

        }
    }

    public void showEndDatePicker(View v) {
        try {
            // Unlike the other two pickers, this one does not clear its field's error first.
            this.endDateSelected = true;
            DatePickerFragment date = new DatePickerFragment();
            // set current date into datepicker
            Calendar calender = Calendar.getInstance();
            Bundle args = new Bundle();
            args.putInt("year", calender.get(Calendar.YEAR));
            args.putInt("month", calender.get(Calendar.MONTH));
            args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
            date.setArguments(args);
            date.setCallBack(endDateListener);
            date.show(getFragmentManager(), "Date Picker");
        }catch (Exception ex){

        }

    }

    /**
     * Checks run in a fixed order and stop at the first gap: name, text, start date, time, then
     * end date only when the spinner is not at position 0; the empty-string error marks the field
     * without a message.
     */
    public void saveMessage(View v) {

        if (this.nameField.getText().length() == 0) {
            this.nameField.setError("");
            return;
        }

        if (this.messageField.getText().length() == 0) {
            this.messageField.setError("");
            return;
        }

        if (this.startDateField.getText().length() == 0) {
            this.startDateField.setError("");
            return;
        }

        if (this.timeField.getText().length() == 0) {
            this.timeField.setError("");
            return;
        }

        if (this.optionsSpinner.getSelectedItemPosition() != 0
                && this.endDateField.getText().length() == 0) {
            this.endDateField.setError("");
            return;
        }
        // A second gate on the picker flags: position 0 needs start date and time, other positions
        // also need end date; failing here returns with no error shown.
        if (!(this.optionsSpinner.getSelectedItemPosition() == 0
                && this.startDateSelected && this.timeSelected || this.optionsSpinner
                .getSelectedItemPosition() != 0
                && this.startDateSelected && this.endDateSelected
                && this.timeSelected)) {
            return;
        }

        String frequency_type = "u";

        // The database is opened before the frequency switch and closed after the inserts, so
        // every insert path runs on an open connection.
        database.open();
        // Maps spinner positions 0 to 4 onto "u", "d", "s", "m" and "a"; any other position keeps
        // the default "u".
        switch (optionsSpinner.getSelectedItemPosition()) {
            case 0:
                frequency_type = "u";
                break;
            case 1:
                frequency_type = "d";
                break;
            case 2:
                frequency_type = "s";
                break;
            case 3:
                frequency_type = "m";
                break;
            case 4:
                frequency_type = "a";
                break;
            default:
                break;
        }
        // When IsGB is "GB", the recipient comes from the built-in picker, not from the name
        // field's text. As below, a one-time message takes the start date for both date columns.
        FloatingEditText lastDateField = this.optionsSpinner.getSelectedItemPosition() == 0 ? this.startDateField : this.endDateField;
        // contactUris non-null means the latest pick was a multi-select list, so every entry is
        // stored through insertMessages; otherwise the single id in contactNumber is used.
        if (GB.IsGB.equals("GB")) {
            if (this.contactUris == null) {
                this.database.insertMessage(this.contactNumber, this.messageField
                        .getText().toString(), this.startDateField.getText()
                        .toString(), lastDateField.getText().toString(),
                        this.timeField.getText().toString(), frequency_type);
            } else {
                this.database.insertMessages(this.contactUris, this.messageField.getText()
                                .toString(), this.startDateField.getText().toString(), lastDateField
                                .getText().toString(), this.timeField.getText().toString(),
                        frequency_type);
            }
        } else {
            // Without the built-in picker the visible name text is the recipient, and position 0
            // again passes the start date as both dates.
            if (this.optionsSpinner
                    .getSelectedItemPosition() == 0) {
                this.database.insertMessage(this.nameField.getText().toString(), this.messageField
                        .getText().toString(), this.startDateField.getText()
                        .toString(), this.startDateField.getText().toString(),
                        this.timeField.getText().toString(), frequency_type);
            } else {
                this.database.insertMessage(this.nameField.getText().toString(), this.messageField
                                .getText().toString(), this.startDateField.getText()
                                .toString(), this.endDateField.getText().toString(),
                        this.timeField.getText().toString(), frequency_type);
            }
        }
        this.database.close();
        // Rescheduling runs after close so it sees the new rows.
        ScheduledMessageSender.scheduleAll(getApplicationContext());
        Toast.makeText(getApplicationContext(),
                GB.getString(this, GB.getID("done_password", "string", this)), Toast.LENGTH_SHORT).show();
        // Closes the form after saving; a failed check returns earlier and keeps it open.
        this.finish();
        return;
    }

    /**
     * The error is cleared before either picker opens, and each branch's request code matches one
     * branch of onActivityResult.
     */
    public void pickContact(View v) {
        this.nameField.setError(null);
        if (GB.IsGB.equals("GB")) {
            Intent nearByIntent = new Intent(this, ContactPicker.class);
            nearByIntent.setType("text/plain");
            // Starts ContactPicker with type "text/plain" and extra "sch" set to 0, requesting
            // code 324.
            nearByIntent.putExtra("sch", 0);
            this.startActivityForResult(nearByIntent, 324);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, CONTACT_PICK_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 324 with result 324 carries one id in "a_b"; contactUris is reset so saveMessage
        // takes the single-recipient path, and the most recent pick wins.
        if (requestCode == 324 && resultCode == 324) {
            if (data != null) {
                String contactJID = data.getStringExtra("a_b");
                this.contactNumber = contactJID;
                this.contactUris = null;
                // Ids ending in the checked suffix have their phone part (text before the last
                // "@") looked up with GB.getContactName; other ids get a display name from
                // ContactNames and ContactStore.
                if (contactJID.toString().contains("@s.whatsapp.net")) {
                    String phone = contactJID.substring(0, contactJID.lastIndexOf("@"));
                    String name = GB.getContactName(AddMessage.this, phone);
                    if (GB.getLanguage()) {
                        this.nameField.setText("الى " + name);
                    } else {
                        this.nameField.setText("To " + name);
                    }
                } else {
                    if (GB.getLanguage()) {
                        this.nameField.setText("الى "
                                + ContactNames.getInstance().getDisplayName(
                                ContactStore.getInstance().getContact(contactJID),
                                contactJID));
                    } else {
                        this.nameField.setText("To "
                                + ContactNames.getInstance().getDisplayName(
                                ContactStore.getInstance().getContact(contactJID),
                                contactJID));
                    }
                }
            }
        } else if (requestCode == CONTACT_PICK_REQUEST && resultCode == RESULT_OK && data != null) {
            this.contactUri = data.getData();
            loadContactName();
        } else if (data != null) {
            ArrayList excluded = data
                    .getParcelableArrayListExtra("a_c");
            if (excluded != null && !excluded.isEmpty()) {
                this.contactUris = excluded;
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < excluded.size(); i++) {
                    Log.e("GBMods_get_contacts", excluded.get(i).toString());
                    // Each entry's phone part is taken before the last "@", but the looked-up name
                    // is appended only for entries with the suffix; others get the ContactNames
                    // display name.
                    String phone = excluded.get(i).toString().substring(0, excluded.get(i).toString().lastIndexOf("@"));
                    String name = GB.getContactName(AddMessage.this, phone);
                    if (excluded.get(i).toString().contains("@s.whatsapp.net")) {
                        builder.append(name);
                        builder.append(",");
                    } else {
                        String lab = ContactNames.getInstance().getDisplayName(
                                ContactStore.getInstance().getContact(
                                        excluded.get(i).toString()),
                                excluded.get(i).toString());
                        builder.append(lab);
                        builder.append(",");
                    }

                }
                // A comma follows every name, so entries "A" and "B" give "To A,B," including the
                // trailing comma.
                if (GB.getLanguage()) {
                    this.nameField.setText("الى " + builder.toString());
                } else {
                    this.nameField.setText("To " + builder.toString());
                }
            }
        }
    }

    /**
     * Reads DISPLAY_NAME from the first row of the picked contact; if there is no row, name stays
     * null and the field receives null.
     */
    private void loadContactName() {
        String name = null;
        Cursor cursor = getContentResolver().query(contactUri, null, null,
                null, null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }
        cursor.close();
        nameField.setText(name);
    }
}
