/*
 * Keeps an amount field limited to well-formed monetary amounts no larger than a maximum by
 * watching its own edits and rewriting its text. lastText holds the last accepted value;
 * afterTextChanged either accepts the new text or restores lastText, then restyles the fraction
 * and moves the cursor to the end. When the maximum is exceeded and setErrorTextView has supplied
 * a view, a message shows for 1200 ms and then fades out over 500 ms. The maximum starts as the
 * currency's maxValue from PaymentsCountryManager and can be replaced through setMaxPaymentAmount.
 */
package com.NorviLin.payments.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.NorviLin.AmountTextSpan;
import com.NorviLin.InterceptingEditText;
import com.NorviLin.MessageWorker;
import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.payments.PaymentAmount;
import com.NorviLin.data.payments.PaymentCurrency;
import com.NorviLin.payments.PaymentsCountryManager;

import java.math.BigDecimal;

public class PaymentAmountInputField extends InterceptingEditText implements TextWatcher {

    /**
     * Outcomes of validating one edit in afterTextChanged; only INVALID_MAX_AMOUNT shows a
     * message.
     */
    private static final int VALID = 0;
    private static final int INVALID_FORMAT = 1;
    private static final int INVALID_MAX_AMOUNT = 2;

    /**
     * Last accepted text; every rejected edit is replaced by it.
     */
    private String lastText;
    private TextView errorTextView;
    private Animation errorFadeAnimation;
    private PaymentCurrency paymentMethodRules;
    private PaymentAmount maxPaymentAmount;

    private final MessageWorker
            contactManager = MessageWorker.getInstance();
    private final StringResources abProperties = StringResources.getInstance();
    private final PaymentsCountryManager paymentsManager = PaymentsCountryManager.getInstance();

    public PaymentAmountInputField(Context context) {
        super(context);
        init();
    }

    public PaymentAmountInputField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaymentAmountInputField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        lastText = getText().toString();
        paymentMethodRules = paymentsManager.getCurrency();
        maxPaymentAmount = paymentMethodRules.maxValue;
        addTextChangedListener(this);
    }

    /**
     * Must be called for any error text to appear; the fade built here hides the view when it
     * ends.
     */
    public void setErrorTextView(final TextView errorView) {
        errorTextView = errorView;
        errorFadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        errorFadeAnimation.setDuration(500);
        errorFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                errorView.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    // fades out the error text
    private Runnable hideErrorRunnable = () -> {
        // Posted through contactManager 1200 ms after an error; a null view means setErrorTextView
        // was never called.
        if (errorTextView != null) {
            errorTextView.startAnimation(errorFadeAnimation);
        }
    };

    public void setMaxPaymentAmount(PaymentAmount maxPaymentAmount) {
        this.maxPaymentAmount = maxPaymentAmount;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean errorState = false;
        // setText below re-enters this method; the comparison with lastText makes that nested call
        // skip the rewrite, so it only resets the error view before the outer call sets it again.
        if (!s.toString().equals(lastText)) {
            String nextText = s.toString();
            if (TextUtils.isEmpty(nextText)) {
                // allow empty amount
                lastText = nextText;
                this.setHint("0");
            } else {
                // only allow valid monetary amounts that do not exceed the maximum
                StringResources abProperties = this.abProperties;
                PaymentCurrency currency = this.paymentMethodRules;
                PaymentAmount maxAmount = this.maxPaymentAmount;

                // A shorter text counts as a deletion, which only relaxes the trailing-period
                // rule.
                boolean deleting = (nextText.length() < lastText.length());

                int amountValidationError;
                // First digit 1 to 9, then digits, optionally a period and up to two decimals:
                // "12.5" and "12." match, while "0.5", "012" and "1.234" do not.
                if (nextText.matches("[1-9]\\d*([.]\\d{0,2})?")) {
                    BigDecimal amount = currency.parseAmount(abProperties, nextText);
                    // A null parse result or a negative amount counts as a format error.
                    if (amount != null && BigDecimal.ZERO.compareTo(amount) <= 0) {
                        // a decimal point after the maximum amount is rejected unless deleting
                        if (amount.compareTo(maxAmount.value) > 0
                                || amount.compareTo(maxAmount.value) == 0 && nextText.endsWith(".") && !deleting) {
                            // E.g. with a maximum of 500, typing "500." is rejected with the max
                            // message, while deleting from "500.0" to "500." is accepted.
                            amountValidationError = INVALID_MAX_AMOUNT;
                        } else {
                            amountValidationError = VALID;
                        }
                    } else {
                        amountValidationError = INVALID_FORMAT;
                    }
                } else {
                    amountValidationError = INVALID_FORMAT;
                }

                // Format errors revert silently, and so does a max error when no error view is
                // set.
                if (amountValidationError == VALID) {
                    // within the allowed range
                    lastText = nextText;
                } else if (amountValidationError == INVALID_MAX_AMOUNT && errorTextView != null) {
                    errorState = true;
                    errorTextView.setText(abProperties.getString(
                            R.string.payments_send_payment_max_amount,
                            new Object[]{currency.formatAmount(abProperties, maxAmount, true)}));
                }
            }

            // style the fractional portion of the amount
            int firstPeriodIndex = TextUtils.indexOf(lastText, '.');
            // E.g. "12.50" gets an AmountTextSpan over ".50"; text without a period is set
            // plainly.
            if (firstPeriodIndex != -1) {
                SpannableStringBuilder nextAmount = new SpannableStringBuilder(lastText);
                nextAmount.setSpan(new AmountTextSpan(), firstPeriodIndex, nextAmount.length(), 0);
                setText(nextAmount);
            } else {
                setText(lastText);
            }

            // bring cursor to end of the replaced text
            setSelection(lastText.length());
        }
        // Each call hides the view and cancels any pending fade; an error then resets the
        // animation and schedules a new fade, so repeated errors keep the message up until 1200 ms
        // after the last one.
        if (errorTextView != null) {
            errorTextView.setVisibility(errorState ? View.VISIBLE : View.INVISIBLE);
            contactManager.removeCallbacks(hideErrorRunnable);
            if (errorState) {
                errorFadeAnimation.cancel();
                errorFadeAnimation.reset();
                contactManager.postDelayed(hideErrorRunnable, 1200);
            }
        }
    }
}
