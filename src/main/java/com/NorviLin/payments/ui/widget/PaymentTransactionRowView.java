/*
 * Shows one payment transaction as a history row. bind fills in the counterparty avatar and name,
 * the note from the linked message, the amount, the status and the request expiry, then wires up
 * the action buttons and a click that opens the transaction details. The views are looked up once
 * in the constructor, so bind can run again on the same row for another transaction. Each path
 * sets the summary and status visibility and the icon's image and click listener, so a rebound row
 * does not keep them from the earlier transaction. Taps on the avatar and the row go to small
 * listener classes that get this row and the transaction.
 */
package com.NorviLin.payments.ui.widget;

import android.view.View;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NorviLin.R;
import com.NorviLin.TextEmojiLabel;
import com.NorviLin.ViewInflater;
import com.NorviLin.contact.DefaultAvatars;
import com.NorviLin.contact.photos.ContactLoaderFactory;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.MessageStore;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.payments.PaymentActionButtons;
import com.NorviLin.payments.PaymentsManager;
import com.NorviLin.payments.messages.PaymentMessageFormatter;
import com.NorviLin.protocol.Message2;
import com.NorviLin.core.locale.StringResources;

public final class PaymentTransactionRowView
  extends LinearLayout
{
  /**
   * Package-visible, like paymentManager, because TransactionDetailClickListener reads both from
   * the row.
   */
  final JidResolver addressFactory = JidResolver.getInstance();
  public TextEmojiLabel amountView;
  private final DefaultAvatars avatarFactory = DefaultAvatars.getInstance();
  /**
   * Created from the factory in the constructor with this row's context and reused on every bind.
   */
  private ContactLoaderFactory.AvatarLoader avatarLoader;
  private final ContactLoaderFactory avatarLoaderFactory = ContactLoaderFactory.getInstance();
  private final PaymentActionButtons buttonHelper = PaymentActionButtons.getInstance();
  public TextView expiryStatusView;
  ImageView iconView;
  private final PaymentMessageFormatter paymentFormatter = PaymentMessageFormatter.getInstance();
  final PaymentsManager paymentManager = PaymentsManager.getInstance();
  public TextEmojiLabel receiverView;
  private final ContactStore resolver = ContactStore.getInstance();
  public TextView statusView;
  private final MessageStore store = MessageStore.getInstance();
  private final StringResources strings = StringResources.getInstance();
  public TextEmojiLabel summaryView;
  private final StringResources util = StringResources.getInstance();
  
  public PaymentTransactionRowView(Context context)
  {
    super(context);
    ViewInflater.inflate(strings, LayoutInflater.from(getContext()), R.layout.payment_transaction_row, this, true);
    // 1 is LinearLayout.VERTICAL.
    setOrientation(1);
    ViewCompat.setBackground(this, ContextCompat.getDrawable(getContext(), R.drawable.selector_orange_gradient));
    iconView = ((ImageView)findViewById(R.id.transaction_icon));
    receiverView = ((TextEmojiLabel)findViewById(R.id.transaction_receiver));
    summaryView = ((TextEmojiLabel)findViewById(R.id.transaction_note));
    amountView = ((TextEmojiLabel)findViewById(R.id.transaction_amount));
    statusView = ((TextView)findViewById(R.id.transaction_status));
    expiryStatusView = ((TextView)findViewById(R.id.transaction_expiry_status));
    avatarLoader = avatarLoaderFactory.create(getContext());
  }
  
  @SuppressLint({"SwitchIntDef"})
  private void setTransactionIcon(final PaymentTransaction transaction)
  {
    int type = transaction.type;
    // Types 2 and 10 use senderJid, types 1 and 20 receiverJid; any other type gets the placeholder
    if ((type != 1) && (type != 20))
    {
      // A sender avatar also needs a non-empty senderJid; type 2 or 10 without one falls through
      // to the placeholder.
      if (((type == 2) || (type == 10)) && (!TextUtils.isEmpty(transaction.senderJid)))
      {
        ChatEntry2 contact = resolver.getContact(transaction.senderJid);
        avatarLoader.load(contact, iconView, true);
        // The transition name is the avatar prefix followed by the JID, so each contact's avatar
        // gets its own shared-element name.
        ViewCompat.setTransitionName(iconView, util.getString(R.string.transition_avatar) + transaction.senderJid);
        iconView.setOnClickListener(new SenderAvatarClickListener(this, transaction));
        return;
      }
      // Placeholder path: generic avatar, the counterparty name as content description, and the
      // click listener cleared so a tap does nothing.
      iconView.setImageBitmap(avatarFactory.getBitmap(R.drawable.avatar_contact));
      iconView.setContentDescription(paymentFormatter.getCounterpartyName(transaction));
      iconView.setOnClickListener(null);
      return;
    }
    // Types 1 and 20 with an empty receiverJid also end with the placeholder below.
    if (!TextUtils.isEmpty(transaction.receiverJid))
    {
      ChatEntry2 contact = resolver.getContact(transaction.receiverJid);
      avatarLoader.load(contact, iconView, true);
      ViewCompat.setTransitionName(iconView, util.getString(R.string.transition_avatar) + transaction.receiverJid);
      iconView.setOnClickListener(new ReceiverAvatarClickListener(this, transaction));
      return;
    }
    iconView.setImageBitmap(avatarFactory.getBitmap(R.drawable.avatar_contact));
    iconView.setContentDescription(paymentFormatter.getCounterpartyName(transaction));
    iconView.setOnClickListener(null);
  }
  
  public final void bind(PaymentTransaction transaction, PaymentActionButtons.Listener callback)
  {
    setTransactionIcon(transaction);
    receiverView.setText(paymentFormatter.getCounterpartyName(transaction));
    // The linked message may be null; in that case, or when its text is empty, the note line is
    // hidden.
    Message2 message = store.getMessageForPayment(transaction);
    if ((message != null) && (!TextUtils.isEmpty(message.getText())))
    {
      summaryView.setEmojiText(message.getText(), null);
      summaryView.setVisibility(View.VISIBLE);
    }
    else
    {
      summaryView.setVisibility(View.GONE);
    }
    String amountText = paymentFormatter.getAmountText(transaction);
    // The action buttons get the transaction and the possibly null message before the amount text
    // is reworded.
    buttonHelper.bind(findViewById(R.id.action_buttons_container), callback, transaction, message, false);
    // Only non-simple transfers are reworded: type 1 wraps the amount as debited, type 2 as
    // credited, and any other type keeps the plain formatted amount.
    if (!transaction.isSimpleTransfer())
    {
      if (transaction.type == 1) {
        amountText = strings.getString(R.string.payments_history_amount_debited, new Object[] { amountText });
      } else if (transaction.type == 2) {
        amountText = strings.getString(R.string.payments_history_amount_credited, new Object[] { amountText });
      }
    }
    amountView.setText(amountText);
    // The color is resolved before the label is chosen and is applied only when a label is shown.
    int statusColor = ContextCompat.getColor(getContext(), PaymentMessageFormatter.getStatusColor(transaction));
    PaymentMessageFormatter formatter = paymentFormatter;
    String statusText;
    // Status 402 is shown as sent but not yet accepted
    if (transaction.status == 402) {
      statusText = formatter.resources.getString(R.string.payments_transaction_status_sent_not_accepted);
    } else {
      statusText = formatter.getStatusLabel(transaction);
    }
    // An empty label hides the status line instead of leaving a blank one.
    if (!TextUtils.isEmpty(statusText))
    {
      statusView.setText(statusText);
      statusView.setTextColor(statusColor);
      statusView.setVisibility(View.VISIBLE);
    }
    else
    {
      statusView.setVisibility(View.GONE);
    }
    // 8 is View.GONE: the request expiry is filled in only when the status and note lines are both
    // hidden; otherwise the expiry line is hidden.
    if ((statusView.getVisibility() == 8) && (summaryView.getVisibility() == 8)) {
      paymentFormatter.showRequestExpiry(expiryStatusView, transaction);
    } else {
      expiryStatusView.setVisibility(View.GONE);
    }
    // A new listener on each bind keeps the row's click tied to the transaction it shows now.
    setOnClickListener(new TransactionDetailClickListener(this, transaction));
  }
}
