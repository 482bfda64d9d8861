/*
 * Shows the details of one payment transaction or payment request and offers follow-up actions on
 * it. onCreate, onNewIntent and onActionCompleted all go through reloadTransaction, which starts a
 * LoadTransactionTask that reads the transaction, the matching payment method and the linked chat
 * message off the main thread. Its onPostExecute stores the message in transactionNote and then
 * runs the static show* helpers in turn to fill the layout. A transaction that is not final is
 * also synced through PaymentsActionManager, with this activity receiving the
 * PaymentRequestHandler callbacks. The identifiers of the shown transaction are kept in saved
 * state so a recreated activity loads the same record.
 */
package com.NorviLin.payments.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.NorviLin.AppConfig2;
import com.NorviLin.BaseActivity;
import com.NorviLin.ContactInfo;
import com.NorviLin.Conversation;
import com.NorviLin.DescribeProblemActivity;
import com.NorviLin.R;
import com.NorviLin.ReadMoreTextView;
import com.NorviLin.TextEmojiLabel;
import com.NorviLin.WaTextView;
import com.NorviLin.contact.DefaultAvatars;
import com.NorviLin.contact.photos.ContactLoaderFactory;
import com.NorviLin.core.locale.DateFormats;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactBlocker;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.payments.PaymentMethod;
import com.NorviLin.data.payments.PaymentMethodTable;
import com.NorviLin.data.payments.PaymentStore;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.data.payments.PaymentTransactionStore;
import com.NorviLin.debug.DebugFlags;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.payments.PaymentActionButtons;
import com.NorviLin.payments.PaymentContactSyncer;
import com.NorviLin.payments.PaymentCountryActionsHelper;
import com.NorviLin.payments.PaymentError;
import com.NorviLin.payments.PaymentIdLookup;
import com.NorviLin.payments.PaymentPreferences;
import com.NorviLin.payments.PaymentPreferences2;
import com.NorviLin.payments.PaymentRequestHandler;
import com.NorviLin.payments.PaymentResponse;
import com.NorviLin.payments.PaymentsActionManager;
import com.NorviLin.payments.PaymentsManager;
import com.NorviLin.payments.actions.PaymentIdLookupAction;
import com.NorviLin.payments.messages.PaymentMessageFormatter;
import com.NorviLin.payments.messages.PaymentMethodFormatter;
import com.NorviLin.protocol.Message2;
import com.NorviLin.registration.PhoneNumbers;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.DateTimeText;
import com.lanvedor.util.Log;
import com.lanvedor.util.MessageKeys;
import com.lanvedor.util.NumberUtils;
import com.lanvedor.util.Preconditions;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Implements PaymentRequestHandler.Callback to receive the results of syncPendingTransaction, and
 * PaymentActionButtons.Listener so that a completed action button reloads the screen.
 */
public class PaymentTransactionDetailsActivity extends BaseActivity implements PaymentRequestHandler.Callback,
        PaymentActionButtons.Listener {
    /**
     * Message key whose id, together with transactionId, locates the transaction; it is captured
     * by each new LoadTransactionTask and written to saved state and to the debug screen intent.
     */
    protected Message2.MessageKey transactionKey;
    /**
     * Chat message linked to the loaded transaction, set only in onPostExecute; while it is null
     * the options menu leaves out the view-in-chat item and showNote hides the note container.
     */
    public Message2 transactionNote;
    protected String transactionId;
    /**
     * Read from the intent or saved state and written back in onSaveInstanceState, so it survives
     * recreation alongside the key and id.
     */
    protected String transactionRef;
    /**
     * The load in flight, or null once onPostExecute has run or onDestroy has cancelled it;
     * reloadTransaction cancels any earlier task before replacing it.
     */
    public PaymentTransactionDetailsActivity.LoadTransactionTask loadTask;
    /**
     * Whether the loaded transaction is a pending request; passed to the history screen as
     * extra_show_requests and kept in saved state. When the activity starts from a fresh intent it
     * stays false until the first load finishes.
     */
    public boolean showRequests;
    /**
     * Shared singletons fetched once when the activity is constructed; the static show* helpers
     * reach them through the activity argument instead of holding their own references.
     */
    protected final AppConfig2 contactChecker = AppConfig2.getInstance();
    protected final AppInfo taskExecutor = AppInfo.getInstance();
    protected final JidResolver keyCodec = JidResolver.getInstance();
    protected final PaymentStore paymentStore = PaymentStore.getInstance();
    protected final ContactLoaderFactory avatarLoader = ContactLoaderFactory.getInstance();
    protected final PaymentMessageFormatter paymentFormatter = PaymentMessageFormatter.getInstance();
    protected final DefaultAvatars defaultAvatars = DefaultAvatars.getInstance();
    protected final ContactStore contactStore = ContactStore.getInstance();
    protected final PaymentsManager paymentConfig = PaymentsManager.getInstance();
    protected final ContactBlocker blockList = ContactBlocker.getInstance();
    protected final MessageStore transactionFactory = MessageStore.getInstance();
    protected final PaymentPreferences paymentSettings = PaymentPreferences.getInstance();
    protected final PaymentPreferences2 paymentPreferences = PaymentPreferences2.getInstance();
    protected final PaymentsActionManager paymentSyncer = PaymentsActionManager.getInstance();
    protected final PaymentTransactionStore transactionStore = PaymentTransactionStore.getInstance();
    protected final PaymentActionButtons actionButtons = PaymentActionButtons.getInstance();
    protected final PaymentContactSyncer paymentContactSyncer = PaymentContactSyncer.getInstance();

    /**
     * Carries the three results of doInBackground to onPostExecute in one value; bankAccount and
     * noteInfo may be null, and a null transaction is what onPostExecute treats as a missing
     * record.
     */
    static final class TransactionInfo {
        PaymentMethod bankAccount;
        PaymentTransaction transaction;
        Message2 noteInfo;

        TransactionInfo(PaymentMethod bankAccount, PaymentTransaction transaction, Message2 noteInfo) {
            this.bankAccount = bankAccount;
            this.transaction = transaction;
            this.noteInfo = noteInfo;
        }
    }

    /**
     * The task is an inner class holding the activity; onDestroy cancels it and clears loadTask so
     * a finished load does not update a destroyed screen.
     */
    @SuppressLint("StaticFieldLeak")
    private final class LoadTransactionTask extends AsyncTask<Void, Void, TransactionInfo> {
        /**
         * The key and id are captured at construction, so a later onNewIntent that changes the
         * activity fields does not alter which record this task reads.
         */
        private final Message2.MessageKey transactionKey;
        private final String transactionId;

        LoadTransactionTask(Message2.MessageKey transactionKey, String transactionId) {
            this.transactionKey = transactionKey;
            this.transactionId = transactionId;
        }

        /**
         * Runs on a background thread. Looks up the transaction by the key's id and the
         * transaction id, then, only when the transaction has a non-empty credentialId, queries
         * the methods table for rows with that credential id. The note message is requested in
         * every case, even when the transaction is null.
         */
        @Override
        protected final TransactionInfo doInBackground(Void[] params) {
            PaymentTransaction transaction = PaymentTransactionDetailsActivity.this.transactionStore
                    .getTransaction(this.transactionKey.id, this.transactionId);
            PaymentMethod bankAccount = null;
            // Without a transaction or credential id the payment method stays null, which later
            // hides the payment-method row and selects the no_forgot PIN texts in showStatus.
            if (transaction != null && !TextUtils.isEmpty(transaction.credentialId)) {
                PaymentStore store = PaymentTransactionDetailsActivity.this.paymentStore;
                String[] selectionArgs = {transaction.credentialId};
                // the last stored method with this credential id wins
                try (Cursor cursor = store.dbHelper.getReadableDatabase()
                        .query("methods", PaymentMethodTable.COLUMNS, "credential_id=?", selectionArgs, null)) {
                    // An empty cursor leaves bankAccount null; try-with-resources closes the
                    // cursor on both paths.
                    if (cursor.moveToLast()) {
                        bankAccount = PaymentStore.readPaymentMethod(store, cursor);
                    }
                }
            }

            Message2 noteInfo = PaymentTransactionDetailsActivity.this.transactionFactory.getMessageForTransaction(transaction);
            return new PaymentTransactionDetailsActivity.TransactionInfo(bankAccount, transaction, noteInfo);
        }

        /**
         * Runs on the main thread after the load. The progress dialog shown by onCreate or
         * onNewIntent is dismissed first on every path, so a missing transaction removes the
         * dialog before the screen closes.
         */
        @Override
        protected final void onPostExecute(PaymentTransactionDetailsActivity.TransactionInfo info) {
            PaymentTransactionDetailsActivity.this.dismissProgressDialog();
            // A null transaction is treated as a missing record: it is logged and the activity
            // finishes without touching any view.
            if (info.transaction == null) {
                Log.e("PAY: empty PaymentTransactionInfo");
                PaymentTransactionDetailsActivity.this.finish();
            } else {
                PaymentTransactionDetailsActivity.this.transactionNote = info.noteInfo;
                // Contact sync for the transaction id is handed to the executor so it stays off
                // the main thread.
                PaymentTransactionDetailsActivity.this.taskExecutor.execute(() -> {
                    PaymentTransactionDetailsActivity.this.paymentContactSyncer.sync(Arrays.asList(info.transaction.id));
                });
                // The options menu was built before the note was known, so it is rebuilt to add
                // or drop the "view in chat" item.
                PaymentTransactionDetailsActivity.this.invalidateOptionsMenu();

                PaymentTransactionDetailsActivity activity = PaymentTransactionDetailsActivity.this;
                // Requests and transfers share this layout; only the title differs, for example a
                // request shows request_details.
                boolean isRequest = info.transaction.isRequest();
                android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle(activity.strings.getString(isRequest ? R.string.request_details : R.string.transaction_details));
                }

                // Each helper fills or hides one region of the layout from the transaction and,
                // where passed, the payment method found for it.
                showAmount(activity, info.transaction);
                showCounterparty(activity, info.transaction);
                showShortDescription(activity, info.transaction);
                showStatus(activity, info.transaction, info.bankAccount);
                showPaymentMethod(activity, info.transaction, info.bankAccount);
                // showNote reads activity.transactionNote, so it depends on the assignment made at
                // the top of this branch.
                showNote(activity);
                showBankTransactionId(activity, info.transaction);

                PaymentTransaction transaction = info.transaction;
                PaymentMethod bankAccount = info.bankAccount;
                // These three flags repeat the visibility tests of showNote, showPaymentMethod and
                // showBankTransactionId, so a separator appears only between rows that are
                // actually shown.
                boolean hasNote = activity.transactionNote != null && !TextUtils.isEmpty(activity.transactionNote.getText());
                boolean hasPaymentMethod = bankAccount != null && !transaction.shouldHidePaymentMethod();
                boolean hasBankTransactionId = PaymentTransaction.isValidBankTransactionId(transaction.bankTransactionId);
                // 0 is View.VISIBLE and 8 is View.GONE. The notes separator shows when the note is
                // present along with either the method or the bank id; for example a note plus a
                // bank id with no method shows it.
                activity.findViewById(R.id.separator_notes)
                        .setVisibility(hasNote && (hasPaymentMethod || hasBankTransactionId) ? 0 : 8);
                // The bank-id separator needs both the bank id and the payment method; in the
                // example of a note plus a bank id and no method it stays gone.
                activity.findViewById(R.id.separator_transaction_id)
                        .setVisibility(!hasBankTransactionId || !hasPaymentMethod ? 8 : 0);
                // The outer separator is hidden only when all three rows are absent; otherwise its
                // layout visibility is left as is.
                if (!hasNote && !hasPaymentMethod && !hasBankTransactionId) {
                    activity.findViewById(R.id.extra_payment_info_separator).setVisibility(View.GONE);
                }

                // The support row is wired for every loaded transaction, whatever its status.
                setupSupport(activity, info.transaction, info.bankAccount);
                // Only non-final transactions are synced; syncPendingTransaction applies its own
                // further conditions.
                if (!info.transaction.isFinal()) {
                    syncPendingTransaction(activity, info.transaction);
                }

                // Recomputed on each load so a back press after the request is settled returns to
                // the matching history view.
                activity.showRequests = info.transaction.isPendingRequest();
                View actionButtonsContainer = activity.findViewById(R.id.action_buttons_container);
                // The container is looked up and skipped when absent, so a layout without action
                // buttons still loads.
                if (actionButtonsContainer != null) {
                    activity.actionButtons.bind(actionButtonsContainer, activity, info.transaction, activity.transactionNote, true);
                }
            }

            // Cleared on both the success and missing-transaction paths so reloadTransaction does
            // not cancel a task that has already finished.
            PaymentTransactionDetailsActivity.this.loadTask = null;
        }
    }

    /**
     * Opens the country-specific account details screen chosen by the account helper, passing the
     * method under extra_bank_account.
     */
    final void openAccountDetails(PaymentMethod bankAccount) {
        Intent intent = new Intent(this, paymentConfig.getAccountHelper().getAccountDetailsByCountry());
        intent.putExtra("extra_bank_account", bankAccount);
        this.startActivity(intent);
    }

    /**
     * Opens DescribeProblemActivity prefilled for this transaction. The transaction id and the
     * support phone stored in payment preferences always go in; the bank transaction id only when
     * non-null, and the method and its bank phone only when a method was found.
     */
    final void reportProblem(PaymentTransaction transaction, PaymentMethod bankAccount) {
        Intent intent = new Intent(null, null, this, DescribeProblemActivity.class);
        intent.putExtra("com.NorviLin.DescribeProblemActivity.from", "payments:transaction");
        intent.putExtra("com.NorviLin.DescribeProblemActivity.paymentFBTxnId", transaction.id);
        intent.putExtra("com.NorviLin.DescribeProblemActivity.paymentSupportPhone", paymentSettings.getPreferences().getString("payments_support_phone_number", null));
        if (transaction.bankTransactionId != null) {
            intent.putExtra("com.NorviLin.DescribeProblemActivity.paymentBankTxnId", transaction.bankTransactionId);
        }

        if (bankAccount != null) {
            intent.putExtra("com.NorviLin.DescribeProblemActivity.paymentMethod", bankAccount);
            intent.putExtra("com.NorviLin.DescribeProblemActivity.paymentBankPhone", bankAccount.getCountryData().getBankPhone());
        }

        // Status 409, which showStatus maps to transaction_status_refund_failed, also sets the
        // problem type to 2 and adds the details text status=RF.
        if (transaction.status == 409) {
            intent.putExtra("com.NorviLin.DescribeProblemActivity.type", 2);
            intent.putExtra("com.NorviLin.DescribeProblemActivity.paymentAdditionalDetails", "status=RF");
        }

        intent.putExtra("com.NorviLin.DescribeProblemActivity.uri", this.getSupportUri().toString());
        this.startActivity(intent);
    }

    /**
     * Shows the note container only when transactionNote exists and has non-empty text; otherwise
     * the container is hidden, so an empty text counts the same as no note.
     */
    static void showNote(PaymentTransactionDetailsActivity activity) {
        View container = activity.findViewById(R.id.payment_notes_container);
        TextEmojiLabel noteText = (ReadMoreTextView) activity.findViewById(R.id.payment_note_text);
        if (activity.transactionNote != null && !TextUtils.isEmpty(activity.transactionNote.getText())) {
            noteText.setEmojiText(activity.transactionNote.getText(), null);
            container.setVisibility(View.VISIBLE);
            return;
        }
        container.setVisibility(View.GONE);
    }

    /**
     * With a null amount the view is left as the layout defines it; otherwise the amount is
     * formatted with the transaction currency and made visible.
     */
    static void showAmount(PaymentTransactionDetailsActivity activity, PaymentTransaction transaction) {
        if (transaction.amount != null) {
            TextView amountView = (TextView) activity.findViewById(R.id.display_payment_amount);
            amountView.setText(PaymentMessageFormatter.formatAmount(activity.strings, transaction.amount, transaction.currency));
            amountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the status area: the update time, the tinted status icon with the currency symbol, the
     * status text and the request expiry line. A recognised PIN error on status 406 gets a linked
     * text; every other case goes through the status switch.
     */
    static void showStatus(PaymentTransactionDetailsActivity activity, PaymentTransaction transaction,
            PaymentMethod bankAccount) {
        // The update time is written only when it is positive and differs from the creation
        // timestamp, so an unchanged transaction keeps the layout's time text instead of repeating
        // the time shown by showCounterparty.
        if (transaction.updatedTime > 0L && transaction.updatedTime != transaction.timestamp) {
            ((TextView) activity.findViewById(R.id.transaction_time)).setText(activity.strings.formatString(R.string.time_and_date,
                    new Object[]{DateTimeText.join(activity.strings, DateFormats.formatDate(activity.strings, transaction.updatedTime),
                            DateFormats.formatTime(activity.strings, transaction.updatedTime))}));
        }

        PaymentsIconView statusIcon = (PaymentsIconView) activity.findViewById(R.id.status_icon);
        // The colour resource comes from the formatter's status mapping and is applied as a tint
        // to the icon background drawable.
        int statusColor = activity.getResources().getColor(PaymentMessageFormatter.getStatusColor(transaction));
        android.support.v4.graphics.drawable.DrawableCompat.setTint(statusIcon.getBackground(), statusColor);
        String iconText = transaction.currency.currencyIconText.toLowerCase(StringResources.toLocale(activity.strings.localeTag));
        // The currency icon text is lowercased with the user's locale except for statuses 405, 106
        // and 17, where it is uppercased instead; those are the statuses the switch below maps to
        // the sender-completed, receiver-completed and request-fulfilled texts.
        if (transaction.status != 405 && transaction.status != 106 && transaction.status != 17) {
            statusIcon.setText(iconText);
        } else {
            statusIcon.setText(iconText.toUpperCase(StringResources.toLocale(activity.strings.localeTag)));
        }

        CountryErrorHelper countryErrorHelper = activity.paymentConfig.getAccountHelper().getCountryErrorHelper();
        TextView statusText = (TextView) activity.findViewById(R.id.status_text);
        String pinErrorText;
        // PIN texts need all three: a country error helper, status 406 and an error code. The code
        // is parsed with a fallback of -1 when it is not a number.
        if (countryErrorHelper != null && transaction.status == 406 && transaction.errorCode != null) {
            int errorCode = NumberUtils.parseInt(transaction.errorCode, -1);
            String pinName = activity.strings.getString(activity.paymentConfig.getAccountHelper().getPaymentPinName());
            if (countryErrorHelper.isIncorrectPin(errorCode)) {
                // Without a payment method there is nothing to reset the PIN for, so the no_forgot
                // variant of the text is used.
                if (bankAccount == null) {
                    pinErrorText = activity.strings.formatString(R.string.transaction_details_incorrect_pin_no_forgot, new Object[]{pinName});
                } else {
                    pinErrorText = activity.strings.formatString(R.string.transaction_details_incorrect_pin, new Object[]{pinName});
                }
            } else if (countryErrorHelper.isMaxPinRetries(errorCode)) {
                if (bankAccount == null) {
                    pinErrorText = activity.strings.formatString(R.string.transaction_details_max_pin_retries_no_forgot, new Object[]{pinName});
                } else {
                    pinErrorText = activity.strings.formatString(R.string.transaction_details_max_pin_retries, new Object[]{pinName});
                }
            } else {
                // A 406 error code that is neither an incorrect PIN nor too many PIN retries falls
                // through to the status switch below, which tests further error classes.
                pinErrorText = null;
            }
        } else {
            pinErrorText = null;
        }

        if (pinErrorText != null) {
            // The text is turned into a link tagged forgot-pin in the incoming link colour; the
            // click action asks the account helper for the PIN reset screen at click time.
            statusText.setText(PhoneNumbers.buildLink(pinErrorText, "forgot-pin", activity.getResources().getColor(R.color.link_color_incoming), () -> {
                Class pinResetActivity = activity.paymentConfig.getAccountHelper().getPinResetByCountry();
                // The reset screen needs a payment method to work on, so a missing screen class or
                // method shows an explanatory dialog instead.
                if (pinResetActivity != null && bankAccount != null) {
                    Intent intent = new Intent(activity, pinResetActivity);
                    intent.putExtra("extra_bank_account", bankAccount);
                    intent.putExtra("extra_set_pin_education_type", 2);
                    activity.startActivity(intent);
                } else {
                    activity.showMessageDialog(R.string.transaction_details_incorrect_pin_no_account_dialog);
                }
            }));
            // LinkMovementMethod is what lets the view dispatch taps on the link span.
            statusText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            String counterpartyName = activity.paymentFormatter.getCounterpartyName(transaction);
            String status;
            // Each status value selects a string resource; the statuses not listed, including 11,
            // 101 and 401, use the generic processing text.
            switch (transaction.status) {
                case 12:
                    // For status 12 the wording depends on the side: a type 20 transaction sent by
                    // the current user gets the requestee-wait text, every other case the
                    // requester-wait text.
                    if (transaction.type == 20 && activity.contactChecker.isMe(transaction.senderJid)) {
                        status = activity.strings.getString(R.string.payments_request_status_requestee_wait);
                    } else {
                        status = activity.strings.getString(R.string.payments_request_status_requester_wait);
                    }
                    break;
                case 13:
                case 14:
                    status = activity.strings.getString(R.string.payments_request_status_request_failed);
                    break;
                case 15:
                    status = activity.strings.getString(R.string.payments_request_status_request_declined);
                    break;
                case 16:
                    status = activity.strings.getString(R.string.payments_request_status_request_expired);
                    break;
                case 17:
                    status = activity.strings.getString(R.string.payments_request_status_request_fulfilled);
                    break;
                case 18:
                    status = activity.strings.getString(R.string.payments_request_status_canceled);
                    break;
                case 102:
                    // With request details and a non-null time left, the plural form is chosen by
                    // the integer in the pair's first slot and formatted with its second;
                    // otherwise the code drops to the plain processing text.
                    if (transaction.requestDetails != null) {
                        Pair timeLeft = activity.paymentFormatter.formatTimeLeft(activity.paymentFormatter.getTimeUntilExpiry(transaction));
                        if (timeLeft != null) {
                            status = activity.strings.getQuantityString(R.plurals.transaction_status_pending_setup,
                                    ((Integer) timeLeft.first).intValue(), new Object[]{timeLeft.second});
                            break;
                        }
                    }
                    status = activity.strings.getString(R.string.payments_transaction_status_processing);
                    break;
                case 103:
                case 104:
                    status = activity.strings.formatString(R.string.transaction_status_da_sender_with_placeholders, new Object[]{2, 3});
                    break;
                case 105:
                    status = activity.strings.getString(R.string.payments_transaction_status_failed);
                    break;
                case 106:
                    status = activity.strings.getString(R.string.transaction_status_receiver_completed);
                    break;
                case 107:
                    status = activity.strings.getString(R.string.transaction_status_receiver_expired);
                    break;
                case 402:
                    // Same time-left handling as status 102, with the counterparty name as an
                    // extra argument; without it the failed-processing text is used, as for 403
                    // and 410.
                    if (transaction.requestDetails != null) {
                        Pair timeLeft = activity.paymentFormatter.formatTimeLeft(activity.paymentFormatter.getTimeUntilExpiry(transaction));
                        if (timeLeft != null) {
                            status = activity.strings.getQuantityString(R.plurals.transaction_status_pending_receiver_setup,
                                    ((Integer) timeLeft.first).intValue(), new Object[]{counterpartyName, timeLeft.second});
                            break;
                        }
                    }
                    status = activity.strings.formatString(R.string.transaction_status_failed_processing, new Object[]{counterpartyName});
                    break;
                case 403:
                case 410:
                    status = activity.strings.formatString(R.string.transaction_status_failed_processing, new Object[]{counterpartyName});
                    break;
                case 404:
                case 411:
                    status = activity.strings.getString(R.string.transaction_status_refunded_pending);
                    break;
                case 405:
                    status = activity.strings.formatString(R.string.transaction_status_sender_completed, new Object[]{counterpartyName});
                    break;
                case 406:
                case 407:
                    // For status 407, and for 406 codes not already handled as PIN errors above,
                    // the error classes are tested in a fixed order and the first match wins. The
                    // incorrect-PIN and max-retries branches here are reached only for status 407,
                    // because a 406 with those codes already produced pinErrorText. Without an
                    // error code or helper, or with no match, the generic failed text is shown.
                    if (transaction.errorCode != null && countryErrorHelper != null) {
                        int errorCode = NumberUtils.parseInt(transaction.errorCode, -1);
                        if (countryErrorHelper.isMaxTransactionsReached(errorCode)) {
                            status = activity.strings.formatString(R.string.transaction_status_max_transactions_reached,
                                    new Object[]{10, transaction.currency.format(activity.strings, new BigDecimal(100000))});
                            break;
                        }

                        if (countryErrorHelper.isIncorrectPin(errorCode)) {
                            status = activity.strings.formatString(R.string.transaction_details_incorrect_pin,
                                    new Object[]{activity.strings.getString(activity.paymentConfig.getAccountHelper().getPaymentPinName())});
                            break;
                        }

                        if (countryErrorHelper.isInsufficientBalance(errorCode)) {
                            status = activity.strings.getString(R.string.transaction_details_insufficient_balance);
                            break;
                        }

                        if (countryErrorHelper.isIssuerMaxNum(errorCode)) {
                            status = activity.strings.getString(R.string.transaction_details_issuer_max_num);
                            break;
                        }

                        if (countryErrorHelper.isIssuerMaxAmount(errorCode)) {
                            status = activity.strings.getString(R.string.transaction_details_issuer_max_amount);
                            break;
                        }

                        if (countryErrorHelper.isMaxPinRetries(errorCode)) {
                            status = activity.strings.getString(R.string.transaction_details_max_pin_retries);
                            break;
                        }

                        if (countryErrorHelper.isCreditLegErrorRefund(errorCode)) {
                            status = activity.strings.getString(R.string.transaction_details_credit_leg_error_refund);
                            break;
                        }
                    }

                    status = activity.strings.getString(R.string.transaction_status_failed);
                    break;
                case 408:
                    // A refund whose previous status was 402 gets the refunded-expired text naming
                    // the counterparty; any other 408, including one without request details, gets
                    // the incomplete-refund text.
                    if (transaction.requestDetails != null && transaction.requestDetails.getPreviousStatus() == 402) {
                        status = activity.strings.formatString(R.string.transaction_status_refunded_expired, new Object[]{counterpartyName});
                    } else {
                        status = activity.strings.getString(R.string.transaction_status_refunded_incomplete);
                    }
                    break;
                case 409:
                    status = activity.strings.getString(R.string.transaction_status_refund_failed);
                    break;
                case 412:
                    status = activity.strings.formatString(R.string.transaction_status_pending_refund_with_placeholders, new Object[]{2, 3});
                    break;
                case 11:
                case 101:
                case 401:
                default:
                    status = activity.strings.getString(R.string.payments_transaction_status_processing);
                    break;
            }

            statusText.setText(status);
        }

        // Runs after both branches, so the auxiliary expiry line is refreshed for every
        // transaction.
        activity.paymentFormatter.showRequestExpiry((TextView) activity.findViewById(R.id.status_aux_text), transaction);
    }

    /**
     * Called when syncTransaction succeeds; closes the sync stats started by onSyncStarted with a
     * null error.
     */
    @Override
    public final void onResponseSuccess(PaymentResponse response) {
        StringBuilder message = new StringBuilder();
        message.append("PAY: syncPendingTransaction onResponseSuccess");
        Log.i(message.toString());
        paymentConfig.getAccountHelper().getFieldsStatsLogger().onSyncFinished(null);
    }

    /**
     * One of two failure callbacks of syncTransaction; both log the error and pass it to
     * onSyncFinished to close the stats started in syncPendingTransaction.
     */
    @Override
    public final void onRequestError(PaymentError error) {
        StringBuilder message = new StringBuilder();
        message.append("PAY: syncPendingTransaction onRequestError: ");
        message.append(error);
        Log.i(message.toString());
        this.paymentConfig.getAccountHelper().getFieldsStatsLogger().onSyncFinished(error);
    }

    /**
     * Fills the counterparty row: a role label chosen by transaction type, the counterparty name,
     * the creation time, an avatar and a click target. Types 1, 2, 10 and 20 have labels; any
     * other type hides the whole row and returns early.
     */
    static void showCounterparty(PaymentTransactionDetailsActivity activity, PaymentTransaction transaction) {
        int type = transaction.type;
        String actionLabel;
        if (type != 10) {
            if (type != 20) {
                switch (type) {
                    case 1:
                        actionLabel = activity.strings.getString(R.string.transaction_detail_receiver_label);
                        break;
                    case 2:
                        actionLabel = activity.strings.getString(R.string.transaction_detail_sender_label);
                        break;
                    default:
                        actionLabel = "";
                        break;
                }
            } else {
                actionLabel = activity.strings.getString(R.string.transaction_detail_requestee_label);
            }
        } else {
            actionLabel = activity.strings.getString(R.string.transaction_detail_requester_label);
        }

        if (TextUtils.isEmpty(actionLabel)) {
            activity.findViewById(R.id.payment_people_container).setVisibility(View.GONE);
            return;
        }

        ((TextView) activity.findViewById(R.id.payment_send_action)).setText(actionLabel);
        ((TextView) activity.findViewById(R.id.payment_people_info)).setText(activity.paymentFormatter.getCounterpartyName(transaction));
        // A non-positive timestamp leaves the time text as the layout defines it.
        if (transaction.timestamp > 0L) {
            ((TextView) activity.findViewById(R.id.payment_send_action_time)).setText(activity.strings.formatString(R.string.time_and_date,
                    new Object[]{DateTimeText.join(activity.strings, DateFormats.formatDate(activity.strings, transaction.timestamp),
                            DateFormats.formatTime(activity.strings, transaction.timestamp))}));
        }

        ChatEntry2 contact;
        String paymentHandle;
        // Types 1 and 20 show the receiver, types 2 and 10 the sender. With a jid the contact's
        // avatar is loaded; without one the default avatar is shown and the handle from the
        // request details, if any, is kept for a lookup.
        if (transaction.type != 1 && transaction.type != 20) {
            if (transaction.type == 2 || transaction.type == 10) {
                if (!TextUtils.isEmpty(transaction.senderJid)) {
                    contact = activity.contactStore.getContact(transaction.senderJid);
                    activity.avatarLoader.forContext(activity).display(contact, (ImageView) activity.findViewById(R.id.payment_people_icon), true);
                    paymentHandle = null;
                } else {
                    ((ImageView) activity.findViewById(R.id.payment_people_icon)).setImageBitmap(activity.defaultAvatars.getAvatar(R.drawable.avatar_contact));
                    contact = null;
                    paymentHandle = transaction.requestDetails != null ? transaction.requestDetails.getSenderHandle() : null;
                }
            } else {
                contact = null;
                paymentHandle = null;
            }
        } else if (TextUtils.isEmpty(transaction.receiverJid)) {
            ((ImageView) activity.findViewById(R.id.payment_people_icon)).setImageBitmap(activity.defaultAvatars.getAvatar(R.drawable.avatar_contact));
            paymentHandle = transaction.requestDetails != null ? transaction.requestDetails.getReceiverHandle() : null;
            contact = null;
        } else {
            contact = activity.contactStore.getContact(transaction.receiverJid);
            activity.avatarLoader.forContext(activity).display(contact, (ImageView) activity.findViewById(R.id.payment_people_icon), true);
            paymentHandle = null;
        }

        // A known contact opens chat info; a handle opens a lookup only when contact lookup is
        // enabled. The listener is cleared otherwise, which matters on a reload because the views
        // keep the listener of the previous load.
        if (contact != null) {
            activity.findViewById(R.id.payment_people_container).setOnClickListener(new OpenChatInfoListener(activity, contact));
        } else if (!TextUtils.isEmpty(paymentHandle) && activity.paymentPreferences.isContactLookupEnabled()) {
            activity.findViewById(R.id.payment_people_container).setOnClickListener(new OpenContactInfoListener(activity, paymentHandle));
        } else {
            activity.findViewById(R.id.payment_people_container).setOnClickListener(null);
        }
    }

    /**
     * Shows the payment method row only when a method was found and the transaction does not ask
     * to hide it; a type 1 transaction labels it as the sender bank, every other type as the
     * receiver bank. Tapping the row goes to OpenPaymentMethodListener with the method.
     */
    static void showPaymentMethod(PaymentTransactionDetailsActivity activity, PaymentTransaction transaction,
            PaymentMethod bankAccount) {
        if (bankAccount != null && !transaction.shouldHidePaymentMethod()) {
            String bankLabel;
            if (transaction.type != 1) {
                bankLabel = activity.strings.getString(R.string.transaction_receiver_bank_label);
            } else {
                bankLabel = activity.strings.getString(R.string.transaction_sender_bank_label);
            }

            ((TextView) activity.findViewById(R.id.payment_bank_action)).setText(bankLabel);
            ((TextView) activity.findViewById(R.id.payment_bank_info)).setText(PaymentMethodFormatter.getDisplayName(activity.paymentConfig, activity.strings, bankAccount));
            activity.findViewById(R.id.payment_method_container).setOnClickListener(new OpenPaymentMethodListener(activity, bankAccount));
            activity.findViewById(R.id.payment_method_container).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.payment_method_container).setVisibility(View.GONE);
        }
    }

    /**
     * Same handling as onRequestError, for errors reported in the sync response.
     */
    @Override
    public final void onResponseError(PaymentError error) {
        StringBuilder message = new StringBuilder();
        message.append("PAY: syncPendingTransaction onResponseError: ");
        message.append(error);
        Log.i(message.toString());
        this.paymentConfig.getAccountHelper().getFieldsStatsLogger().onSyncFinished(error);
    }

    /**
     * Builds the one-line summary above the details. Requests and transfers use different
     * formatter calls for amount and party name, and the status selects the sentence; an empty
     * result hides the view.
     */
    static void showShortDescription(PaymentTransactionDetailsActivity activity, PaymentTransaction transaction) {
        WaTextView descriptionView = (WaTextView) activity.findViewById(R.id.short_description_text);
        String description;
        if (transaction.isRequest()) {
            String amount = activity.paymentFormatter.getRequestAmount(transaction);
            String partyName = activity.paymentFormatter.getRequestPartyName(transaction);
            // The party name is compared with the localized "you" string to pick the user
            // variants, which omit the name; for example a declined request the user made shows
            // the rejected_user text.
            boolean isUser = partyName.equals(activity.strings.getString(R.string.you));
            // Statuses 13 and 14 both give the failed texts; 15, 16, 18 and 19 give rejected,
            // expired, canceled and canceling; any other request status shows the plain request
            // sentence with name and amount.
            if (transaction.status != 13 && transaction.status != 14) {
                if (transaction.status == 15) {
                    if (isUser) {
                        description = activity.strings.getString(R.string.transaction_short_status_requested_rejected_user);
                    } else {
                        description = activity.strings.formatString(R.string.transaction_short_status_requested_rejected, new Object[]{partyName});
                    }
                } else if (transaction.status == 16) {
                    if (isUser) {
                        description = activity.strings.getString(R.string.transaction_short_status_requested_expired_user);
                    } else {
                        description = activity.strings.formatString(R.string.transaction_short_status_requested_expired, new Object[]{partyName});
                    }
                } else if (transaction.status == 18) {
                    if (isUser) {
                        description = activity.strings.getString(R.string.transaction_short_status_requested_canceled_user);
                    } else {
                        description = activity.strings.formatString(R.string.transaction_short_status_requested_canceled, new Object[]{partyName});
                    }
                } else if (transaction.status == 19) {
                    if (isUser) {
                        description = activity.strings.getString(R.string.transaction_short_status_requested_canceling_user);
                    } else {
                        description = activity.strings.formatString(R.string.transaction_short_status_requested_canceling, new Object[]{partyName});
                    }
                } else {
                    description = activity.strings.formatString(R.string.payments_request_short_message, new Object[]{partyName, amount});
                }
            } else if (isUser) {
                description = activity.strings.getString(R.string.transaction_short_status_requested_failed_user);
            } else {
                description = activity.strings.formatString(R.string.transaction_short_status_requested_failed, new Object[]{partyName});
            }
        } else {
            String amount = activity.paymentFormatter.getTransferAmount(transaction);
            String partyName = activity.paymentFormatter.getTransferPartyName(transaction);
            // Transfers: 405 and 106 give the completed texts, 406, 407, 412, 409, 411 and 404 all
            // give the sent-failed text with the amount, 408 the refunded text, 105 the
            // received-failed text and any other status the pending text with name and amount.
            if (transaction.status == 405) {
                description = activity.strings.formatString(R.string.transaction_short_status_sent_finished, new Object[]{amount});
            } else if (transaction.status == 106) {
                description = activity.strings.formatString(R.string.transaction_short_status_received_finished, new Object[]{partyName, amount});
            } else if (transaction.status != 406 && transaction.status != 407 && transaction.status != 412 && transaction.status != 409 && transaction.status != 411 && transaction.status != 404) {
                if (transaction.status == 408) {
                    description = activity.strings.getString(R.string.transaction_short_status_sent_refunded);
                } else if (transaction.status == 105) {
                    description = activity.strings.formatString(R.string.transaction_short_status_received_failed, new Object[]{partyName});
                } else {
                    description = activity.strings.formatString(R.string.transaction_short_status_sent_pending, new Object[]{partyName, amount});
                }
            } else {
                description = activity.strings.formatString(R.string.transaction_short_status_sent_failed, new Object[]{amount});
            }
        }

        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the text as a plain clip whose label is the text itself and confirms with a toast;
     * when the clipboard service is unavailable, or setting the clip throws a
     * NullPointerException, the unsupported toast is shown instead. The return value is true in
     * every case.
     */
    final boolean copyToClipboard(String text) {
        ClipboardManager clipboard = this.systemServices.getClipboardManager();
        if (clipboard == null) {
            this.toasts.show(R.string.view_contact_unsupport, 0);
        } else {
            try {
                clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
                this.toasts.show(R.string.transaction_bank_id_copied, 0);
            } catch (NullPointerException e) {
                Log.e("paymentTransactionID", e);
                this.toasts.show(R.string.view_contact_unsupport, 0);
            }
        }

        return true;
    }

    /**
     * The bank transaction id row is shown with a long-press copy action only when the id passes
     * isValidBankTransactionId; otherwise it is hidden, matching the hasBankTransactionId flag
     * used for the separators.
     */
    static void showBankTransactionId(PaymentTransactionDetailsActivity activity, PaymentTransaction transaction) {
        View container = activity.findViewById(R.id.payment_transaction_id_container);
        WaTextView idText = (WaTextView) activity.findViewById(R.id.payment_transaction_id_text);
        String bankTransactionId = transaction.bankTransactionId;
        if (PaymentTransaction.isValidBankTransactionId(bankTransactionId)) {
            idText.setText(bankTransactionId);
            container.setVisibility(View.VISIBLE);
            container.setOnLongClickListener(new CopyTransactionIdListener(activity, bankTransactionId));
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the support row to a ReportProblemListener holding the loaded transaction and method.
     */
    static void setupSupport(PaymentTransactionDetailsActivity activity, PaymentTransaction transaction,
            PaymentMethod bankAccount) {
        activity.findViewById(R.id.payment_support_container).setOnClickListener(new ReportProblemListener(activity, transaction, bankAccount));
    }

    /**
     * Syncs only when sync is enabled in preferences, the transaction has a non-empty id and it is
     * not a request. The stats logger is started before the request, and the activity itself
     * receives the result through onResponseSuccess, onRequestError or onResponseError, which
     * close it.
     */
    static void syncPendingTransaction(PaymentTransactionDetailsActivity activity, PaymentTransaction transaction) {
        if (activity.paymentPreferences.isSyncEnabled() && !TextUtils.isEmpty(transaction.id) && !transaction.isRequest()) {
            Log.i("PAY: syncing pending transaction: " + transaction.id + " status: " + transaction.status);
            activity.paymentConfig.getAccountHelper().getFieldsStatsLogger().onSyncStarted();
            activity.paymentSyncer.syncTransaction(transaction.id, activity);
        }
    }

    /**
     * Looks up a payment handle that has no known contact. A visible progress bar marks a lookup
     * already in flight, so a second tap does nothing until the callback hides the bar again.
     */
    final void viewContactInfo(String paymentHandle) {
        ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.payment_people_progress_bar);
        ImageView peopleIcon = (ImageView) this.findViewById(R.id.payment_people_icon);
        if (progressBar.getVisibility() != 0) {
            progressBar.setVisibility(View.VISIBLE);
            // INVISIBLE, keeping the icon's space while the progress bar shows.
            peopleIcon.setVisibility(View.INVISIBLE);
            PaymentCountryActionsHelper actionsHelper = this.paymentConfig.getAccountHelper().getPaymentCountryActionsHelper();
            // The callback restores the progress bar and icon first, whatever the result.
            PaymentIdLookup.Callback callback = (verified, payeeName, jid, blocked, error) -> {
                progressBar.setVisibility(View.GONE);
                peopleIcon.setVisibility(View.VISIBLE);
                // A verified handle with a jid sets the local block state to what the lookup
                // reported, then opens that contact's info; a verified handle without a jid opens
                // the country screen for the handle, passing the payee name.
                if (error == null && verified) {
                    if (!TextUtils.isEmpty(jid)) {
                        Log.i("PAY: PaymentTransactionDetailsActivity viewContactInfo jid: " + jid + " blocked: " + blocked);
                        if (blocked) {
                            ContactBlocker blockManager = this.blockList;
                            // setBlocked is called while holding the blocker's lock.
                            synchronized (blockManager) {
                                blockManager.setBlocked(this, true, this.keyCodec.resolve(jid));
                            }
                        } else {
                            ContactBlocker blockManager = this.blockList;
                            synchronized (blockManager) {
                                blockManager.setBlocked(this, false, this.keyCodec.resolve(jid));
                            }
                        }

                        ContactInfo.open(contactStore.getContact(jid), this);
                        return;
                    }

                    Intent intent = new Intent(this, paymentConfig.getAccountHelper().getPaymentNonWaContactInfoByCountry());
                    intent.putExtra("extra_payment_id_handle", paymentHandle);
                    intent.putExtra("extra_payee_name", payeeName);
                    startActivity(intent);
                    return;
                }

                // Any error or unverified result shows the cannot-verify dialog naming the
                // country's payment id term.
                Log.e("PAY: PaymentTransactionDetailsActivity viewContactInfo error: " + String.valueOf(error));
                showErrorDialog(0, R.string.payment_id_cannot_verify_error_text_default, strings.getString(paymentConfig.getAccountHelper().getPaymentIdName()));
            };
            new PaymentIdLookupAction(actionsHelper.requestHandler, null).lookup(paymentHandle, callback);
        }
    }

    /**
     * Cancels the previous load before starting a new one with the current key and id, so only the
     * latest task is tracked in loadTask and a cancelled older task does not fill the views.
     */
    final void reloadTransaction() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }

        this.loadTask = new PaymentTransactionDetailsActivity.LoadTransactionTask(this.transactionKey, this.transactionId);
        this.taskExecutor.executeTask(this.loadTask, new Void[0]);
    }

    /**
     * Acts only when this activity is the root of its task, since otherwise back already leads to
     * the previous screen. On Lollipop and later the task is removed before the history screen
     * starts and true is returned so no further back handling runs; on older versions the history
     * screen is started and false is returned, leaving the caller to finish this activity
     * normally.
     */
    private boolean returnToHistory() {
        if (this.isTaskRoot()) {
            Intent intent = new Intent(this, PaymentTransactionHistoryActivity.class);
            intent.putExtra("extra_show_requests", this.showRequests);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.finishAndRemoveTask();
                this.startActivity(intent);
                return true;
            }

            this.startActivity(intent);
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // When returnToHistory has already removed the task, the default back handling is skipped.
        if (this.returnToHistory()) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * Sets the layout, stops early with a warning when the payment store is not initialized, reads
     * the transaction identifiers and starts the load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.payment_transaction_details);

        Preconditions.checkNotNull(paymentConfig.isPaymentsEnabled());
        if (!paymentStore.initialized) {
            StringBuilder message = new StringBuilder();
            message.append("PAY: PaymentTransactionDetailsActivity PaymentStore uninitialized");
            Log.w(message.toString());
            this.finish();
            return;
        }

        // Saved state takes priority so a recreated activity reloads the record it showed;
        // showRequests is restored only from there. With neither saved state nor extras the
        // identifiers stay null.
        if (savedInstanceState != null) {
            this.transactionKey = MessageKeys.readFromBundle(this.keyCodec, savedInstanceState);
            this.transactionId = savedInstanceState.getString("extra_transaction_id");
            this.transactionRef = savedInstanceState.getString("extra_transaction_ref");
            this.showRequests = savedInstanceState.getBoolean("extra_is_pending_request_saved_instance");
        } else if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            this.transactionKey = MessageKeys.readFromBundle(this.keyCodec, this.getIntent().getExtras());
            this.transactionId = this.getIntent().getExtras().getString("extra_transaction_id");
            this.transactionRef = this.getIntent().getExtras().getString("extra_transaction_ref");
        }

        // The load is started before the dialog is shown, but onPostExecute is delivered later on
        // the main thread, so the dismiss in onPostExecute always follows this call.
        this.reloadTransaction();
        this.showProgressDialog(R.string.processing);
    }

    /**
     * Built before the load finishes, so the view-in-chat item first appears when onPostExecute
     * invalidates the menu after setting transactionNote.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (this.transactionNote != null) {
            menu.add(0, R.id.menuitem_view_in_chat, 0, this.strings.getString(R.string.payment_view_in_chat));
        }

        if (DebugFlags.isEnabled()) {
            menu.add(0, R.id.menuitem_debug, 0, this.strings.getString(R.string.menuitem_debug));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onPostExecute from running against a destroyed activity.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

    }

    /**
     * The activity is reused for another transaction: the identifiers are replaced from the new
     * intent and the screen reloads, with the progress dialog covering the old content until the
     * new load finishes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.transactionKey = MessageKeys.readFromIntent(this.keyCodec, intent);
        this.transactionId = intent.getStringExtra("extra_transaction_id");
        this.transactionRef = intent.getStringExtra("extra_transaction_ref");
        this.reloadTransaction();
        this.showProgressDialog(R.string.processing);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            this.returnToHistory();
            return true;
        } else {
            if (item.getItemId() == R.id.menuitem_view_in_chat) {
                // The item exists only when transactionNote is set, so the note is non-null here;
                // the chat opens at the note's remote jid with its row id and key so it can locate
                // the message.
                long rowId = this.transactionNote.rowId;
                Intent intent = Conversation.createIntent(this, Preconditions.checkNotNull(this.transactionNote).key.remoteJid);
                intent.putExtra("row_id", rowId);
                MessageKeys.writeToIntent(intent, this.transactionNote.key);
                this.startActivity(intent);
                return true;
            } else {
                if (item.getItemId() == R.id.menuitem_debug) {
                    Preconditions.checkNotNull(paymentConfig.isPaymentsEnabled());
                    Intent intent = new Intent();
                    // Opens the country debug screen by class name with the transaction id and
                    // key; an empty class name leaves the item unhandled and returns false.
                    String debugClassName = paymentConfig.getAccountHelper().getPaymentCountryDebugClassName();
                    if (!TextUtils.isEmpty(debugClassName)) {
                        intent.setClassName(this, debugClassName);
                        intent.putExtra("extra_transaction_id", this.transactionId);
                        MessageKeys.writeToIntent(intent, this.transactionKey);
                        this.startActivity(intent);
                        return true;
                    }

                    return false;
                }
            }

            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Writes the same keys onCreate reads back, so renaming one side breaks restoring.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MessageKeys.writeToBundle(outState, this.transactionKey);
        outState.putString("extra_transaction_id", this.transactionId);
        outState.putString("extra_transaction_ref", this.transactionRef);
        outState.putBoolean("extra_is_pending_request_saved_instance", this.showRequests);
    }

    /**
     * After an action button finishes, the transaction is reloaded so the status and buttons
     * reflect the change.
     */
    @Override
    public final void onActionCompleted() {
        reloadTransaction();
    }
}
