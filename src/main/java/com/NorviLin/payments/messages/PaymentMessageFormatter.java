/*
 * Turns payment transactions and payment messages into the localized text, styled amounts, status
 * labels and status colors the UI shows. One lazily built shared instance holds the clock, contact
 * store, name lookup, jid parser and string resources. The name getters look a jid up in the
 * contact store and then fall back to a name kept in the request details, or to an "unknown"
 * string. Message and system-message text is picked by transaction type, status and direction,
 * then filled with those names and the amount text from getAmountText. Relative dates go through
 * formatRelativeDay, and the time left on a request goes through formatTimeLeft before
 * showRequestExpiry writes it into a view.
 */
package com.NorviLin.payments.messages;

import android.view.View;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.Pair;
import android.widget.TextView;

import com.NorviLin.R;
import com.NorviLin.AmountTextSpan;
import com.NorviLin.AppConfig2;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.DateFormats;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.payments.PaymentAmount;
import com.NorviLin.data.payments.PaymentCurrency;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.payments.PaymentsManager;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.media.CancelledRequestMessage;
import com.NorviLin.protocol.media.DeclinedRequestMessage;
import com.lanvedor.util.DateUtils;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.TimeUnitFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PaymentMessageFormatter
{
  /**
   * Read without a lock on the fast path of getInstance; volatile makes the fully built instance
   * visible to other threads once the locked block assigns it.
   */
  private static volatile PaymentMessageFormatter instance;
  private final Clock clock;
  /**
   * Used only to tell whether a contact's jid is the current user, which turns a display name into
   * the "you" string.
   */
  private final AppConfig2 experiments;
  /**
   * Parses raw jid strings from messages into Jid values for contact lookup.
   */
  private final JidResolver jidFactory;
  public final PaymentsManager paymentsManager;
  private final ContactStore chatStore;
  public final StringResources resources;
  private final ContactNames contactNames;
  
  /**
   * Private, so getInstance is the only place the shared instance is built, from each dependency's
   * own singleton.
   */
  private PaymentMessageFormatter(Clock clock, AppConfig2 appConfig, JidResolver jidResolver, ContactStore contactStore, ContactNames contactNames, StringResources stringResources, PaymentsManager paymentsManager)
  {
    this.clock = clock;
    experiments = appConfig;
    jidFactory = jidResolver;
    chatStore = contactStore;
    this.contactNames = contactNames;
    resources = stringResources;
    this.paymentsManager = paymentsManager;
  }
  
  /**
   * Formats the amount with the currency's full form, then either drops the fractional tail or
   * styles it. The tail is taken as the last scale()+1 characters, one separator plus one digit
   * per decimal place, so the formatted text must end in exactly those characters. The tail is
   * kept and styled only when the value is non-zero and still has decimals after trailing zeros
   * are stripped. The symbol gets the same spans from index 0, so it must lead the formatted text.
   */
  public static SpannableStringBuilder formatAmountSpan(StringResources stringResources, PaymentAmount amount, PaymentCurrency currency)
  {
    String symbol = currency.getSymbol(StringResources.getLocale(stringResources.localeSettings));
    String formatted = currency.format(stringResources, amount, true);
    SpannableStringBuilder builder = new SpannableStringBuilder(formatted);
    int end = builder.length();
    // Example: 12.50 at scale 2, formatted as "$12.50", has end 6 and fractionStart 3, covering
    // ".50". At scale 0 fractionStart equals end, so the range is empty.
    int fractionStart = amount.value.scale() > 0 ? end - (amount.value.scale() + 1) : end;
    boolean hideFraction;
    // 12.50 strips to 12.5 with scale 1, so its fraction is kept. 12.00 strips to 12 with scale 0,
    // and 0.00 fails the signum test, so both lose their tail; in the format above, 12.00 shows as
    // "$12".
    if ((amount.value.signum() != 0) && (amount.value.scale() > 0) && (amount.value.stripTrailingZeros().scale() > 0)) {
      hideFraction = false;
    } else {
      hideFraction = true;
    }
    if (hideFraction) {
      builder.delete(fractionStart, end);
    } else {
      builder.setSpan(new AmountTextSpan(), fractionStart, end, 0);
      builder.setSpan(new TypefaceSpan("Roboto-Medium"), fractionStart, end, 0);
    }
    // The symbol spans are set after any deletion, which only touches the end of the text, so
    // indices counted from 0 stay valid.
    builder.setSpan(new AmountTextSpan(), 0, symbol.length(), 0);
    builder.setSpan(new TypefaceSpan("Roboto-Medium"), 0, symbol.length(), 0);
    return builder;
  }
  
  /**
   * Picks the largest whole unit that is at least one, trying days, then hours, then minutes, and
   * returns the truncated count with its formatted text. Example: 90,000,000 ms is 1 day at
   * 86,400,000 ms per day; 3,000,000 ms has 0 days and 0 hours, so it gives 50 minutes. Zero, a
   * negative value or anything under 60,000 ms returns null, which showRequestExpiry treats as
   * nothing to show.
   */
  public final Pair<Integer, String> formatTimeLeft(long millis)
  {
    if (millis > 0L)
    {
      // Integer division truncates, so 47 hours reports 1 day.
      int i = (int)(millis / 86400000L);
      if (i > 0) {
        return new Pair<>(Integer.valueOf(i), TimeUnitFormatter.format(resources, i, 3));
      }
      i = (int)(millis / 3600000L);
      if (i > 0) {
        return new Pair<>(Integer.valueOf(i), TimeUnitFormatter.format(resources, i, 2));
      }
      i = (int)(millis / 60000L);
      if (i > 0) {
        return new Pair<>(Integer.valueOf(i), TimeUnitFormatter.format(resources, i, 1));
      }
    }
    return null;
  }
  
  /**
   * Double-checked locking: the first null test skips the lock once the instance is built, and the
   * second test, under the class lock, stops two threads that both saw null from each building
   * one.
   */
  public static PaymentMessageFormatter getInstance()
  {
    if (instance == null) {
      synchronized (PaymentMessageFormatter.class)
      {
        if (instance == null) {
          instance = new PaymentMessageFormatter(Clock.getInstance(), AppConfig2.getInstance(), JidResolver.getInstance(), ContactStore.getInstance(), ContactNames.getInstance(), StringResources.getInstance(), PaymentsManager.getInstance());
        }
      }
    }
    return instance;
  }
  
  /**
   * Chooses one of eleven string resources by the number of days between now and the timestamp,
   * passing name as the first format argument. A timestamp of zero or less takes the no-timestamp
   * string. 0 days gives today, 1 gives yesterday, any other count below 7 gives the weekday the
   * timestamp falls on, and the rest get the day-and-month string, which receives the formatted
   * date as a second argument.
   */
  private String formatRelativeDay(int noTimestampRes, int todayRes, int yesterdayRes, int mondayRes, int tuesdayRes, int wednesdayRes, int thursdayRes, int fridayRes, int saturdayRes, int sundayRes, int dayAndMonthRes, String name, long timestamp)
  {
    if (timestamp <= 0L) {
      return resources.getString(noTimestampRes, new Object[] { name });
    }
    int days = DateUtils.daysBetween(clock.getCurrentTime(), timestamp);
    if (days == 0) {
      return resources.getString(todayRes, new Object[] { name });
    }
    if (days == 1) {
      return resources.getString(yesterdayRes, new Object[] { name });
    }
    if (days < 7)
    {
      // The weekday comes from a default Calendar, in the device's time zone, set to the timestamp
      // itself rather than to now.
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(timestamp);
      // Starting at Saturday lets case 7 break with nothing to assign.
      int dayRes = saturdayRes;
      // Calendar.DAY_OF_WEEK: 1 is Sunday, 7 is Saturday
      switch (calendar.get(7))
      {
      case 1: 
        dayRes = sundayRes;
        break;
      case 2: 
        dayRes = mondayRes;
        break;
      case 3: 
        dayRes = tuesdayRes;
        break;
      case 4: 
        dayRes = wednesdayRes;
        break;
      case 5: 
        dayRes = thursdayRes;
        break;
      case 6: 
        dayRes = fridayRes;
        break;
      case 7: 
        break;
      default: 
        dayRes = 0;
        break;
      }
      return resources.getString(dayRes, new Object[] { name });
    }
    return resources.getString(dayAndMonthRes, new Object[] { name, DateFormats.formatDayAndMonth(resources, timestamp) });
  }
  
  /**
   * Names the counterparty of the transaction. Types 2 and 10 show the sender, and types 1 and 20
   * show the receiver. A contact looked up by jid comes first, then the name in requestDetails,
   * then "unknown".
   */
  public final synchronized String getCounterpartyName(PaymentTransaction transaction)
  {
    switch (transaction.type)
    {
    case 2: 
    case 10: 
      // A non-empty jid returns the looked-up contact's display name outright. requestDetails is
      // read only when the jid is empty, not when the lookup finds no contact; getPayeeName and
      // getPartyName, by contrast, fall through to the stored name.
      if (!TextUtils.isEmpty(transaction.senderJid)) {
        ChatEntry2 contact = chatStore.getContact(transaction.senderJid);
        return contactNames.getDisplayName(contact);
      }
      if ((transaction.requestDetails != null) && (!TextUtils.isEmpty(transaction.requestDetails.getSenderName()))) {
        return transaction.requestDetails.getSenderName();
      }
      return resources.getString(R.string.unknown);
    case 1: 
    case 20: 
      if (!TextUtils.isEmpty(transaction.receiverJid)) {
        ChatEntry2 contact = chatStore.getContact(transaction.receiverJid);
        return contactNames.getDisplayName(contact);
      }
      if ((transaction.requestDetails != null) && (!TextUtils.isEmpty(transaction.requestDetails.getReceiverName()))) {
        return transaction.requestDetails.getReceiverName();
      }
      return resources.getString(R.string.unknown);
    default: 
      return resources.getString(R.string.unknown);
    }
  }
  
  /**
   * Builds a one-line summary: the amount, formatted with the false flag where getAmountText
   * passes true, followed by " • caption" only for message type 0 with a non-empty caption.
   * Example: amount text "$5" and caption "lunch" give "$5 • lunch". With no currency or no
   * amount, the amount part is empty.
   */
  public final String getRequestSummaryText(Message2 message)
  {
    String str;
    if ((message.paymentTransaction.currency != null) && (message.paymentTransaction.amount != null)) {
      str = message.paymentTransaction.currency.format(resources, message.paymentTransaction.amount, false);
    } else {
      str = "";
    }
    if ((message.messageType == 0) && (!TextUtils.isEmpty(message.getCaption()))) {
      return str + " • " + message.getCaption();
    }
    return str;
  }
  
  /**
   * Builds the system line for a declined or canceled request, naming the chat's contact by short
   * name and adding the amount text. The chat jid must be non-null or checkNotNull fails. A
   * message that is neither declined nor canceled throws IllegalStateException.
   */
  public final synchronized String getCancelledRequestText(Message2 message, PaymentTransaction transaction)
  {
    ChatEntry2 contact = chatStore.getContact(jidFactory.parse((String)Preconditions.checkNotNull((Object)message.getChatJid())));
    // Declined is tested first. fromMe selects the request-declined string, otherwise the
    // my-request-declined string.
    if ((message instanceof DeclinedRequestMessage)) {
      return resources.getString(message.messageKey.fromMe ? R.string.payment_system_event_request_declined : R.string.payment_system_event_my_request_declined, new Object[] { contactNames.getShortName(contact), getAmountText(transaction) });
    }
    if (!(message instanceof CancelledRequestMessage)) {
      throw new IllegalStateException("PAY: Request message is not cancelled or rejected");
    }
    return resources.getString(message.messageKey.fromMe ? R.string.payment_system_event_request_canceled_by_me : R.string.payment_system_event_request_canceled, new Object[] { contactNames.getShortName(contact), getAmountText(transaction) });
  }
  
  /**
   * Throws through checkState if the message carries no transaction. The integer part of the
   * amount only selects the plural form, so 2.75 counts as 2; an unknown amount uses the
   * unknown-amount text with a count of 1.
   */
  public final String getPaymentMessageText(Message2 message, boolean mentionSender)
  {
    Preconditions.checkState(message.paymentTransaction != null);
    int count;
    String amountText;
    if (message.paymentTransaction.amount != null)
    {
      count = message.paymentTransaction.amount.value.intValue();
      amountText = getAmountText(message.paymentTransaction);
    }
    else
    {
      amountText = resources.getString(R.string.unknown_amount_payment);
      count = 1;
    }
    // Outgoing transactions take the request strings. This branch also meets the isOutgoing
    // precondition that getSenderDisplayName and getReceiverDisplayName check.
    if (message.paymentTransaction.isOutgoing())
    {
      String requester = getSenderDisplayName(message.paymentTransaction);
      String requestee = getReceiverDisplayName(message.paymentTransaction);
      Log.i("PAY: payment request: " + message.messageKey + " requester: " + requester + " requestee: " + requestee);
      if (!mentionSender) {
        return resources.getQuantityString(R.plurals.payments_request_received_notif_without_mentioning_sender, count, new Object[] { amountText, requestee });
      }
      return resources.getQuantityString(R.plurals.payments_request_message_generic_success, count, new Object[] { requester, amountText, requestee });
    }
    String sender = getSenderName(message);
    String receiver = getRecipientName(message.paymentTransaction);
    Log.i("PAY: payment message: " + message.messageKey + " sender: " + sender + " receiver: " + receiver);
    boolean withoutSender;
    // The sender is left out when the caller asks not to mention it or when no sender name was
    // found, so an empty name never lands in the text.
    if ((!TextUtils.isEmpty(sender)) && (mentionSender)) {
      withoutSender = false;
    } else {
      withoutSender = true;
    }
    // Type 2 with status 102 takes the pending-setup strings ahead of the generic ones; status 102
    // on any other type falls through to the generic strings.
    if ((message.paymentTransaction.type == 2) && (message.paymentTransaction.status == 102))
    {
      if (withoutSender) {
        return resources.getQuantityString(R.plurals.payments_transaction_received_notif_pending_setup_without_mentioning_sender, count, new Object[] { amountText });
      }
      return resources.getQuantityString(R.plurals.payments_transaction_system_message_to_me_pending_setup, count, new Object[] { sender, amountText });
    }
    if (withoutSender) {
      return resources.getQuantityString(R.plurals.payments_transaction_received_notif_without_mentioning_sender, count, new Object[] { amountText, receiver });
    }
    return resources.getQuantityString(R.plurals.payments_transaction_message_generic_success, count, new Object[] { sender, amountText, receiver });
  }
  
  /**
   * Maps a status change to its system line. For my own transactions, statuses 406, 407 and 412
   * give the failed line dated by timestamp, while 404, 408 and 411 give the refunded line dated
   * by refundTimestamp. 409 gives the refund-failure line, and any other status gives an empty
   * string. For other people's transactions, only 102 and a 106 reached from 103 or 104 produce
   * text. recipientName is read only in the fromMe branch, and amountText and amountCount only for
   * 102.
   */
  public final String getSystemMessageText(boolean fromMe, String recipientName, String senderName, int status, int previousStatus, long timestamp, long refundTimestamp, String amountText, int amountCount)
  {
    if (fromMe)
    {
      if ((status != 406) && (status != 407) && (status != 412))
      {
        if ((status != 408) && (status != 404) && (status != 411))
        {
          if (status == 409)
          {
            // With a timestamp, the date-time is formatted and wrapped in the timestamp format
            // string before being passed as the second argument. Without one, a separate string
            // takes only the name.
            if (timestamp > 0L) {
              return resources.getString(R.string.payments_transaction_system_message_from_me_refunded_failure, new Object[] { recipientName, resources.getString(R.string.transaction_timestamp_format, new Object[] { DateFormats.getDateTimeFormat(resources).format(new Date(timestamp)) }) });
            }
            return resources.getString(R.string.payments_transaction_system_message_from_me_refunded_failure_no_timestamp, new Object[] { recipientName });
          }
          return "";
        }
        return formatRelativeDay(R.string.payments_transaction_system_message_from_me_refunded_no_timestamp, R.string.payments_transaction_system_message_from_me_refunded_today, R.string.payments_transaction_system_message_from_me_refunded_yesterday, R.string.payments_transaction_system_message_from_me_refunded_on_monday, R.string.payments_transaction_system_message_from_me_refunded_on_tuesday, R.string.payments_transaction_system_message_from_me_refunded_on_wednesday, R.string.payments_transaction_system_message_from_me_refunded_on_thursday, R.string.payments_transaction_system_message_from_me_refunded_on_friday, R.string.payments_transaction_system_message_from_me_refunded_on_saturday, R.string.payments_transaction_system_message_from_me_refunded_on_sunday, R.string.payments_transaction_system_message_from_me_refunded_day_and_month, recipientName, refundTimestamp);
      }
      return formatRelativeDay(R.string.payments_transaction_system_message_from_me_failed_no_timestamp, R.string.payments_transaction_system_message_from_me_failed_today, R.string.payments_transaction_system_message_from_me_failed_yesterday, R.string.payments_transaction_system_message_from_me_failed_on_monday, R.string.payments_transaction_system_message_from_me_failed_on_tuesday, R.string.payments_transaction_system_message_from_me_failed_on_wednesday, R.string.payments_transaction_system_message_from_me_failed_on_thursday, R.string.payments_transaction_system_message_from_me_failed_on_friday, R.string.payments_transaction_system_message_from_me_failed_on_saturday, R.string.payments_transaction_system_message_from_me_failed_on_sunday, R.string.payments_transaction_system_message_from_me_failed_day_and_month, recipientName, timestamp);
    }
    if (status == 102) {
      return resources.getQuantityString(R.plurals.payments_transaction_system_message_to_me_pending_setup, amountCount, new Object[] { senderName, amountText });
    }
    // A plain 106 that did not come from either of those statuses returns an empty string.
    if ((status == 106) && ((previousStatus == 104) || (previousStatus == 103))) {
      return formatRelativeDay(R.string.payments_transaction_system_message_to_me_success_with_hiccup_no_timestamp, R.string.payments_transaction_system_message_to_me_success_with_hiccup_today, R.string.payments_transaction_system_message_to_me_success_with_hiccup_yesterday, R.string.payments_transaction_system_message_to_me_success_with_hiccup_on_monday, R.string.payments_transaction_system_message_to_me_success_with_hiccup_on_tuesday, R.string.payments_transaction_system_message_to_me_success_with_hiccup_on_wednesday, R.string.payments_transaction_system_message_to_me_success_with_hiccup_on_thursday, R.string.payments_transaction_system_message_to_me_success_with_hiccup_on_friday, R.string.payments_transaction_system_message_to_me_success_with_hiccup_on_saturday, R.string.payments_transaction_system_message_to_me_success_with_hiccup_on_sunday, R.string.payments_transaction_system_message_to_me_success_with_hiccup_day_and_month, senderName, timestamp);
    }
    return "";
  }
  
  /**
   * Shows the time left on a pending request, or hides the view. The view stays visible only when
   * the transaction is a request with details, a positive expiry time and at least one minute
   * remaining. An expired request gives a negative remainder, formatTimeLeft returns null, and the
   * view is hidden. Example: 2 hours 30 minutes left prints the text for 2 hours.
   */
  public final void showRequestExpiry(TextView textView, PaymentTransaction transaction)
  {
    if ((transaction.isRequest()) && (transaction.requestDetails != null) && (transaction.requestDetails.getExpiryTime() > 0L))
    {
      Pair timeLeft = formatTimeLeft(getTimeUntilExpiry(transaction));
      if (timeLeft != null)
      {
        // Only the formatted text in second is used; the count in first is ignored here.
        textView.setText(resources.getString(R.string.payments_request_status_request_expire_text, new Object[] { timeLeft.second }));
        textView.setVisibility(View.VISIBLE);
        return;
      }
      textView.setVisibility(View.GONE);
      return;
    }
    textView.setVisibility(View.GONE);
  }
  
  /**
   * Maps a status to a color resource across three ranges, 11 to 19, 101 to 107 and 401 to 412,
   * tried in turn through nested switches. Statuses outside every range get gray.
   * getStatusColorOrDefault holds the same table, so the two must be changed together.
   */
  public static int getStatusColor(PaymentTransaction transaction)
  {
    int status = transaction.status;
    switch (status)
    {
    case 11: 
    case 15: 
    case 16: 
    case 18: 
      return R.color.payments_status_gray;
    case 12: 
    case 19: 
      return R.color.payments_status_blue;
    case 13: 
    case 14: 
      return R.color.red_button_text;
    case 17: 
      return R.color.btn_green_normal;
    default: 
      switch (status)
      {
      case 101: 
        return R.color.payments_status_gray;
      case 102: 
      case 103: 
      case 104: 
        return R.color.payments_status_blue;
      case 105: 
      case 107: 
        return R.color.red_button_text;
      case 106: 
        return R.color.btn_green_normal;
      default: 
        switch (status)
        {
        case 401: 
          return R.color.payments_status_gray;
        case 402: 
        case 403: 
        case 410: 
          return R.color.payments_status_blue;
        case 404: 
        case 406: 
        case 407: 
        case 408: 
        case 409: 
        case 411: 
        case 412: 
          return R.color.red_button_text;
        case 405: 
          return R.color.btn_green_normal;
        default: 
          return R.color.payments_status_gray;
        }
      }
    }
  }
  
  /**
   * When remoteJid is a group jid and a receiver is set, the name comes from message.receiver
   * parsed as a jid. Otherwise remoteJid itself is looked up. With no remoteJid, the name comes
   * from the transaction's receiver through getPayeeName.
   */
  public final String getSenderName(Message2 message)
  {
    if (message.messageKey.remoteJid != null)
    {
      Jid jid;
      if ((JidUtils.isGroupJid(message.messageKey.remoteJid)) && (message.receiver != null)) {
        jid = jidFactory.parse(message.receiver);
      } else {
        jid = message.messageKey.remoteJid;
      }
      return contactNames.getDisplayName(chatStore.getContact(jid));
    }
    return getPayeeName(message.paymentTransaction);
  }
  
  /**
   * Returns an empty string for a missing or UNSET currency. Outgoing transactions get the icon
   * text in lower case, using Locale.US so the result does not change with the device locale, for
   * example with the Turkish dotted and dotless i.
   */
  public static String getCurrencyIconText(PaymentTransaction transaction)
  {
    PaymentCurrency currency = transaction.currency;
    if ((currency == null) || (currency == PaymentCurrency.UNSET)) {
      return "";
    }
    String str = currency.currencyIconText;
    if (transaction.isOutgoing()) {
      return str.toLowerCase(Locale.US);
    }
    return str;
  }
  
  /**
   * Turns a status into its label, using the same three ranges as the color tables; 11 and any
   * unmapped status give an empty string. For 12 and 19 the text depends on type: type 10 gets the
   * requester-wait string and every other type the request-wait string.
   */
  public final String getStatusLabel(PaymentTransaction transaction)
  {
    int i = transaction.status;
    switch (i)
    {
    case 11: 
      return "";
    case 12: 
    case 19: 
      return resources.getString(transaction.type == 10 ? R.string.payments_request_status_requester_wait : R.string.payments_request_status_request_wait);
    case 13: 
    case 14: 
      return resources.getString(R.string.payments_transaction_status_failed);
    case 15: 
      return resources.getString(R.string.payments_request_status_rejected);
    case 16: 
      return resources.getString(R.string.payments_transaction_status_expired);
    case 17: 
      return resources.getString(R.string.payments_request_status_request_fulfilled);
    case 18: 
      return resources.getString(R.string.payments_request_status_canceled);
    default: 
      switch (i)
      {
      case 101: 
      case 103: 
      case 104: 
        return resources.getString(R.string.payments_transaction_status_processing);
      case 102: 
        return resources.getString(R.string.payments_transaction_status_needtoaccept);
      case 105: 
        return resources.getString(R.string.payments_transaction_status_failed);
      case 106: 
        return resources.getString(R.string.payments_transaction_status_complete);
      case 107: 
        return resources.getString(R.string.payments_transaction_status_expired);
      default: 
        switch (i)
        {
        case 401: 
        case 403: 
          return resources.getString(R.string.payments_transaction_status_processing);
        case 402: 
        case 410: 
          return resources.getString(R.string.payments_transaction_status_sent);
        case 404: 
        case 406: 
        case 407: 
        case 409: 
        case 411: 
        case 412: 
          return resources.getString(R.string.payments_transaction_status_failed);
        case 405: 
          return resources.getString(R.string.payments_transaction_status_complete);
        // Here 408 is labeled refunded, while both color tables give it the red used for failures.
        case 408: 
          return resources.getString(R.string.payments_transaction_status_refunded);
        default: 
          return "";
        }
      }
    }
  }
  
  /**
   * Matches getStatusColor except that unmapped statuses return 0, which is never a valid Android
   * resource id, so a caller can tell them apart and choose its own color.
   */
  public static int getStatusColorOrDefault(PaymentTransaction transaction)
  {
    int status = transaction.status;
    switch (status)
    {
    case 11: 
    case 15: 
    case 16: 
    case 18: 
      return R.color.payments_status_gray;
    case 12: 
    case 19: 
      return R.color.payments_status_blue;
    case 13: 
    case 14: 
      return R.color.red_button_text;
    case 17: 
      return R.color.btn_green_normal;
    default: 
      switch (status)
      {
      case 101: 
        return R.color.payments_status_gray;
      case 102: 
      case 103: 
      case 104: 
        return R.color.payments_status_blue;
      case 105: 
      case 107: 
        return R.color.red_button_text;
      case 106: 
        return R.color.btn_green_normal;
      default: 
        switch (status)
        {
        case 401: 
          return R.color.payments_status_gray;
        case 402: 
        case 403: 
        case 410: 
          return R.color.payments_status_blue;
        case 404: 
        case 406: 
        case 407: 
        case 408: 
        case 409: 
        case 411: 
        case 412: 
          return R.color.red_button_text;
        case 405: 
          return R.color.btn_green_normal;
        default: 
          return 0;
        }
      }
    }
  }
  
  /**
   * Names the sender of an outgoing transaction; checkState rejects any other transaction. The
   * current user gets "you" and a found contact gets its display name. An empty jid, or a jid with
   * no stored contact, gets the unknown string, and requestDetails is never consulted.
   */
  public final synchronized String getSenderDisplayName(PaymentTransaction transaction)
  {
    Preconditions.checkState(transaction.isOutgoing());
    ChatEntry2 contact;
    if (!TextUtils.isEmpty(transaction.senderJid)) {
      contact = chatStore.getContact(transaction.senderJid);
    } else {
      contact = null;
    }
    if (contact != null)
    {
      if (experiments.isMe(contact.jid)) {
        return resources.getString(R.string.you);
      }
      return contactNames.getDisplayName(contact);
    }
    return resources.getString(R.string.unknown);
  }
  
  /**
   * Mirrors getSenderDisplayName for receiverJid, with the same precondition and the same
   * fallbacks.
   */
  public final synchronized String getReceiverDisplayName(PaymentTransaction transaction)
  {
    Preconditions.checkState(transaction.isOutgoing());
    ChatEntry2 contact;
    if (!TextUtils.isEmpty(transaction.receiverJid)) {
      contact = chatStore.getContact(transaction.receiverJid);
    } else {
      contact = null;
    }
    if (contact != null)
    {
      if (experiments.isMe(contact.jid)) {
        return resources.getString(R.string.you);
      }
      return contactNames.getDisplayName(contact);
    }
    return resources.getString(R.string.unknown);
  }
  
  /**
   * Looks the contact up by senderJid, then decides by type. Types 2 and 10 are always "you".
   * Types 1 and 20 use the contact, then the sender name in requestDetails, then the
   * unknown-recipient string. Type 3 uses only the contact, and any other type gets the
   * unknown-recipient string.
   */
  public final synchronized String getRecipientName(PaymentTransaction transaction)
  {
    ChatEntry2 contact;
    if (!TextUtils.isEmpty(transaction.senderJid)) {
      contact = chatStore.getContact(transaction.senderJid);
    } else {
      contact = null;
    }
    String unknownRecipient = resources.getString(R.string.unknown_payment_recipient);
    switch (transaction.type)
    {
    case 10: 
    case 2: 
      return resources.getString(R.string.you);
    case 20: 
    case 1: 
      if (contact != null) {
        return contactNames.getDisplayName(contact);
      }
      if ((transaction.requestDetails != null) && (!TextUtils.isEmpty(transaction.requestDetails.getSenderName()))) {
        return transaction.requestDetails.getSenderName();
      }
      return unknownRecipient;
    case 3: 
      if (contact != null) {
        return contactNames.getDisplayName(contact);
      }
      return unknownRecipient;
    default: 
      return unknownRecipient;
    }
  }
  
  /**
   * Names the receiver: the contact for receiverJid, then the receiver name in requestDetails,
   * then the unknown string.
   */
  public final synchronized String getPayeeName(PaymentTransaction transaction)
  {
    ChatEntry2 contact = null;
    if (!TextUtils.isEmpty(transaction.receiverJid)) {
      contact = chatStore.getContact(transaction.receiverJid);
    }
    if (contact != null) {
      return contactNames.getDisplayName(contact);
    }
    if (transaction.requestDetails != null)
    {
      String name = transaction.requestDetails.getReceiverName();
      if (!TextUtils.isEmpty(name)) {
        return name;
      }
    }
    return resources.getString(R.string.unknown);
  }
  
  /**
   * Milliseconds from now until expiry, negative once the expiry has passed. requestDetails must
   * be non-null; showRequestExpiry checks this before calling.
   */
  public final long getTimeUntilExpiry(PaymentTransaction transaction)
  {
    return transaction.requestDetails.getExpiryTime() - clock.getCurrentTime();
  }
  
  /** The names and text of a status-change system message, as PaymentTransactionUpdateTask asks for them. */
  public final String getReceiverName(PaymentTransaction transaction)
  {
    return getPayeeName(transaction);
  }
  
  /** Who paid, as a status-change line names them: the other side of a received payment, else you. */
  public final String getSenderName(PaymentTransaction transaction)
  {
    return transaction.type == PaymentTransaction.TYPE_RECEIVED ? getTransferPartyName(transaction) : resources.getString(R.string.you);
  }
  
  public final String buildText(boolean fromMe, String recipientName, String senderName, int status, int previousStatus, long timestamp, long refundTimestamp, String amountText, int amountCount)
  {
    return getSystemMessageText(fromMe, recipientName, senderName, status, previousStatus, timestamp, refundTimestamp, amountText, amountCount);
  }
  
  public static SpannableStringBuilder formatAmount(StringResources stringResources, PaymentAmount amount, PaymentCurrency currency)
  {
    return formatAmountSpan(stringResources, amount, currency);
  }

  /**
   * Both amount getters return getAmountText unchanged, so each is empty when the amount is hidden
   * or the currency is null.
   */
  public final String getRequestAmount(PaymentTransaction transaction)
  {
    return getAmountText(transaction);
  }

  public final String getTransferAmount(PaymentTransaction transaction)
  {
    return getAmountText(transaction);
  }

  /** Who asked for the money: "you" for an own request, else the requester. */
  public final synchronized String getRequestPartyName(PaymentTransaction transaction)
  {
    if (transaction.type == PaymentTransaction.TYPE_REQUEST_SENT) {
      return resources.getString(R.string.you);
    }
    // Any type other than TYPE_REQUEST_SENT uses the sender jid, with the sender name in
    // requestDetails as the fallback.
    return getPartyName(transaction.senderJid, transaction.requestDetails == null ? null : transaction.requestDetails.getSenderName());
  }

  /** The other side of a transfer: the sender of a received payment, else the receiver. */
  public final synchronized String getTransferPartyName(PaymentTransaction transaction)
  {
    if (transaction.type == PaymentTransaction.TYPE_RECEIVED) {
      return getPartyName(transaction.senderJid, transaction.requestDetails == null ? null : transaction.requestDetails.getSenderName());
    }
    return getPartyName(transaction.receiverJid, transaction.requestDetails == null ? null : transaction.requestDetails.getReceiverName());
  }

  /**
   * Shared lookup: the contact's display name when the jid is non-empty and the store returns a
   * contact, else the fallback name, else the unknown string. Example: a jid with no stored
   * contact, together with an empty fallback, ends at the unknown string.
   */
  private String getPartyName(String rawJid, String fallbackName)
  {
    ChatEntry2 contact = TextUtils.isEmpty(rawJid) ? null : chatStore.getContact(rawJid);
    if (contact != null) {
      return contactNames.getDisplayName(contact);
    }
    return TextUtils.isEmpty(fallbackName) ? resources.getString(R.string.unknown) : fallbackName;
  }

  /**
   * Empty when the transaction hides its amount or has no currency; otherwise the currency formats
   * the amount with the true flag, as formatAmountSpan does before styling.
   */
  public final String getAmountText(PaymentTransaction transaction)
  {
    if ((PaymentTransaction.isAmountHidden(transaction)) || (transaction.currency == null)) {
      return "";
    }
    return transaction.currency.format(resources, transaction.amount, true);
  }
}
