/*
 * Builds its screen in code as one column: an info row, four action rows, and an entry panel with
 * a prompt, a text field, Next and Skip. Pressing an action row picks a mode, and onNext then
 * walks the entry panel through its steps, keeping the first typing in first to compare with the
 * confirmation. The finished values go to the manager. Its callbacks report the server's state and
 * the result of a save. codeSet and emailSet mirror that state and decide which rows showMain
 * offers.
 */
package com.NorviLin.twofactor;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NorviLin.DialogToastActivity;
import com.NorviLin.R;

/**
 * Two-step verification, as the server has it: enable it with a six-digit PIN entered twice and an
 * optional email (entered twice), change the PIN or the email, or disable it.
 */
public class SettingsTwoFactorAuthActivity extends DialogToastActivity implements TwoFactorAuthManager.Listener {
    /**
     * Digits a PIN must have; also shown in the first prompt.
     */
    static final int CODE_LENGTH = 6;
    private static final int MODE_ENABLE = 0;
    private static final int MODE_CHANGE_CODE = 1;
    private static final int MODE_CHANGE_EMAIL = 2;
    private static final int MODE_DISABLE = 3;
    private static final int STEP_CODE = 0;
    private static final int STEP_CODE_CONFIRM = 1;
    private static final int STEP_EMAIL = 2;
    private static final int STEP_EMAIL_CONFIRM = 3;
    private final TwoFactorAuthManager manager = TwoFactorAuthManager.getInstance();
    private TextView infoView;
    private TextView enableView;
    private TextView changeCodeView;
    private TextView changeEmailView;
    private TextView disableView;
    private View entryView;
    private TextView promptView;
    private EditText entry;
    private TextView skipView;
    private boolean codeSet;
    private boolean emailSet;
    /**
     * True while the entry panel is up, so a state update arriving mid-entry does not throw the
     * user back to the main rows.
     */
    private boolean entering;
    /**
     * Picked by the row pressed; decides where the steps end and which message onSaved shows.
     */
    private int mode;
    private int step;
    /**
     * The first entry of a PIN or email pair, compared with the confirmation typed next.
     */
    private String first;
    /**
     * The confirmed PIN; stays null in change-email mode, so submit leaves the PIN untouched.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_two_step);
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        infoView = addRow(rows, 0, null);
        enableView = addRow(rows, R.string.settings_two_factor_auth_enable, v -> startEntry(MODE_ENABLE));
        changeCodeView = addRow(rows, R.string.settings_two_factor_auth_change_code, v -> startEntry(MODE_CHANGE_CODE));
        changeEmailView = addRow(rows, R.string.settings_two_factor_auth_change_email, v -> startEntry(MODE_CHANGE_EMAIL));
        disableView = addRow(rows, R.string.settings_two_factor_auth_disable, v -> new AlertDialog.Builder(this)
                .setMessage(R.string.settings_two_factor_auth_disable_confirm)
                .setPositiveButton(R.string.settings_two_factor_auth_disable, (dialog, which) -> {
                    // mode is set here so onSaved reports a disable, since this path skips
                    // startEntry.
                    mode = MODE_DISABLE;
                    showProgressDialog(R.string.two_factor_auth_disabling);
                    // Empty texts clear both the PIN and the email on the server.
                    manager.set("", "");
                })
                .setNegativeButton(R.string.cancel, null)
                .show());
        LinearLayout entryRows = new LinearLayout(this);
        entryRows.setOrientation(LinearLayout.VERTICAL);
        promptView = addRow(entryRows, 0, null);
        entry = new EditText(this);
        // A fixed id lets the platform save and restore the field's text with the view state.
        entry.setId(android.R.id.edit);
        entryRows.addView(entry);
        addRow(entryRows, R.string.next, v -> onNext());
        // Skip sends an empty email, so verification is enabled with the PIN alone and no email.
        skipView = addRow(entryRows, R.string.skip, v -> submit(code, ""));
        entryView = entryRows;
        rows.addView(entryRows);
        setContentView(rows);
        // Registered before the state request so its answer reaches this screen; removed again in
        // onDestroy.
        manager.listeners.add(this);
        // The main rows are drawn from the defaults, both flags false, until onState arrives.
        showMain();
        manager.requestState();
    }

    @Override
    protected void onDestroy() {
        manager.listeners.remove(this);
        super.onDestroy();
    }

    private TextView addRow(LinearLayout rows, int titleId, View.OnClickListener listener) {
        TextView row = new TextView(this);
        // A title id of 0 leaves the row blank for text set later, as for the info and prompt
        // rows.
        if (titleId != 0) {
            row.setText(titleId);
        }
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // 16 dp in pixels: at density 2.0 the padding is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setOnClickListener(listener);
        rows.addView(row);
        return row;
    }

    private void showMain() {
        entering = false;
        entryView.setVisibility(View.GONE);
        infoView.setText(codeSet ? R.string.settings_two_factor_auth_info_enabled : R.string.settings_two_factor_auth_info_disabled);
        enableView.setVisibility(codeSet ? View.GONE : View.VISIBLE);
        changeCodeView.setVisibility(codeSet ? View.VISIBLE : View.GONE);
        changeEmailView.setVisibility(codeSet ? View.VISIBLE : View.GONE);
        changeEmailView.setText(emailSet ? R.string.settings_two_factor_auth_change_email : R.string.settings_two_factor_auth_add_email);
        disableView.setVisibility(codeSet ? View.VISIBLE : View.GONE);
    }

    private void startEntry(int mode) {
        this.mode = mode;
        code = null;
        // Changing the email needs no PIN, so that mode begins at the email step.
        step = mode == MODE_CHANGE_EMAIL ? STEP_EMAIL : STEP_CODE;
        entering = true;
        enableView.setVisibility(View.GONE);
        changeCodeView.setVisibility(View.GONE);
        changeEmailView.setVisibility(View.GONE);
        disableView.setVisibility(View.GONE);
        entryView.setVisibility(View.VISIBLE);
        showStep();
    }

    private void showStep() {
        entry.setText("");
        boolean codeStep = step == STEP_CODE || step == STEP_CODE_CONFIRM;
        // PIN steps get a numeric password keyboard that hides the digits; email steps get an
        // email keyboard.
        entry.setInputType(codeStep ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        promptView.setText(step == STEP_CODE ? getString(R.string.two_factor_auth_code_info_with_placeholder, String.valueOf(CODE_LENGTH))
                : getString(step == STEP_CODE_CONFIRM ? R.string.two_factor_auth_confirm_code_info
                : step == STEP_EMAIL_CONFIRM ? R.string.two_factor_auth_email_confirmation
                : mode == MODE_ENABLE ? R.string.two_factor_auth_email_info_with_skip : R.string.two_factor_auth_email_info));
        // Skip is offered only for the optional email while enabling.
        skipView.setVisibility(step == STEP_EMAIL && mode == MODE_ENABLE ? View.VISIBLE : View.GONE);
    }

    /** Takes the entry of the step: a PIN of CODE_LENGTH digits or an email address, each twice. */
    private void onNext() {
        String text = entry.getText().toString().trim();
        switch (step) {
            case STEP_CODE:
                // Wrong input is ignored silently: "12345" or "12a456" leaves the step as it is,
                // while "123456" moves on to confirmation.
                if (text.length() != CODE_LENGTH || !TextUtils.isDigitsOnly(text)) {
                    return;
                }
                first = text;
                step = STEP_CODE_CONFIRM;
                break;
            case STEP_CODE_CONFIRM:
                if (!text.equals(first)) {
                    showMessage(R.string.two_factor_auth_code_mismatch_error);
                    // A mismatch restarts the pair from its first entry rather than asking only
                    // for the confirmation again.
                    step = STEP_CODE;
                    break;
                }
                code = text;
                // Changing the PIN sends a null email, which leaves the stored email unchanged.
                if (mode != MODE_ENABLE) {
                    submit(code, null);
                    return;
                }
                step = STEP_EMAIL;
                break;
            case STEP_EMAIL:
                if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                    return;
                }
                first = text;
                step = STEP_EMAIL_CONFIRM;
                break;
            default:
                if (!text.equals(first)) {
                    showMessage(R.string.two_factor_auth_email_mismatch);
                    step = STEP_EMAIL;
                    break;
                }
                // In change-email mode code is null here, so only the email is sent.
                submit(code, text);
                return;
        }
        showStep();
    }

    private void submit(String code, String email) {
        showProgressDialog(R.string.two_factor_auth_submitting);
        manager.set(code, email);
    }

    @Override
    public void onState(boolean code, boolean email) {
        codeSet = code;
        emailSet = email;
        // During entry only the flags are updated; showMain picks them up when the entry ends.
        if (!entering) {
            showMain();
        }
    }

    @Override
    public void onSaved(String code, String email) {
        dismissProgressDialog();
        showMessage(mode == MODE_DISABLE ? R.string.two_factor_auth_disabled : mode == MODE_CHANGE_CODE ? R.string.two_factor_auth_code_changed
                : mode == MODE_CHANGE_EMAIL ? R.string.two_factor_auth_email_changed : R.string.two_factor_auth_saved);
        // showMain draws with the old flags; requestState then fetches the new ones and onState
        // redraws.
        showMain();
        manager.requestState();
    }

    @Override
    public void onSaveError(int errorCode) {
        dismissProgressDialog();
        showMessage(R.string.two_factor_auth_save_error);
        // A failed save ends the entry, so the user starts again from the main rows.
        showMain();
    }
}
