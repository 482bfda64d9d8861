/*
 * Builds a send-or-request payment form from the payment_view layout: a two-tab TabLayout, a
 * contact row, a collapsible payment-method section, a PaymentAmountInputField and, unless the
 * host reports a payment ID, a note entry with mentions, emoji picker and character counter.
 * tabPosition (0 send, 1 request) drives updateLayoutForMode, and the visibility of
 * paymentMethodContainer serves as the expanded flag that onClick toggles through
 * setDetailsExpanded. Clicks end in SendListener callbacks, and the send click checks the amount
 * against minAmount and maxAmount before calling onSend. host, listener, minAmount and maxAmount
 * must be set before a tab change, layout update or click uses them.
 */
package com.NorviLin.payments.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.NorviLin.CharacterCountWatcher;
import com.NorviLin.EmojiPicker;
import com.NorviLin.EmojiPopupController;
import com.NorviLin.EmojiPopupLayout;
import com.NorviLin.MentionableEntry;
import com.NorviLin.MessageWorker;
import com.NorviLin.R;
import com.NorviLin.ThumbnailButton;
import com.NorviLin.ViewInflater;
import com.NorviLin.contact.photos.ContactLoaderFactory;
import com.NorviLin.core.AbTestConfig;
import com.NorviLin.core.AppConfig;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.payments.PaymentAmount;
import com.NorviLin.data.payments.PaymentCurrency;
import com.NorviLin.data.payments.PaymentTransaction;
import com.NorviLin.data.payments.PaymentTransactionStore;
import com.NorviLin.emoji.EmojiDrawableCache;
import com.NorviLin.emoji.EmojiSpanner;
import com.NorviLin.emoji.search.EmojiSearch;
import com.NorviLin.gif_search.GifSearchClient;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.payments.PaymentsCountryManager;
import com.NorviLin.storage.EmojiStorageLayer;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.whispersystems.curve25519.a.y;

public class PaymentView extends EmojiPopupLayout implements TabLayout.OnTabSelectedListener, View.OnClickListener {

  /**
   * Callbacks for user actions; onSend gets the raw text, the parsed amount and whether the
   * request tab is active.
   */
  public interface SendListener {
      void onPaymentMethodClicked();
      void onContactClicked();
      void onSend(String sendAmount, PaymentAmount amount, boolean isRequest);
      void onNoAccount();
  }

  /**
   * Supplies the activity for the emoji popup and whether a payment ID exists, which decides
   * contact padding and whether the note entry is shown.
   */
  public interface Host {
      Activity getActivity();
      boolean hasPaymentId();
      String getPaymentId();
      boolean isPaymentEnabled();
  }

  public TabLayout tabLayout;
  public ImageView expandButton;
  public TextSwitcher contactNameSwitcher;
  public TextView contactAuxInfoView;
  public ThumbnailButton contactPhotoView;
  public LinearLayout paymentMethodContainer;
  private TextSwitcher contactLabelSwitcher;
  public View detailsContainer;
  public PaymentAmountInputField amountInput;
  public MentionableEntry noteEntry;
  private TextView bankAccountNameView;
  private TextView sendErrorView;
  private ThumbnailButton bankLogoView;
  private TextView paymentMethodDetails;
  /**
   * Passed to TransitionManager.beginDelayedTransition; while null the platform's default
   * transition is used.
   */
  public AutoTransition detailsTransition;
  /**
   * Inserted into the collapsed one-line payment-method summary.
   */
  private String paymentMethodText;

  private final ContactLoaderFactory contactPhotoLoader = ContactLoaderFactory.getInstance();
  private final GifSearchClient gifSearchManager = GifSearchClient.getInstance();
  final MessageWorker abProperties = MessageWorker.getInstance();
  private final JidResolver wamConfig = JidResolver.getInstance();
  public final EmojiDrawableCache emojiLoader = EmojiDrawableCache.getInstance();
  private final EmojiStorageLayer jidStore = EmojiStorageLayer.getInstance();
  private final EmojiDrawableCache emojiManager = EmojiDrawableCache.getInstance();
  private final ContactLoaderFactory linkAppearance = ContactLoaderFactory.getInstance();
  public final MessageWorker contactManager = MessageWorker.getInstance();
  public final AppConfig coreHelper = AppConfig.getInstance();
  public final StringResources abPropsHelper = StringResources.getInstance();
  private final AbTestConfig systemServices = AbTestConfig.getInstance();
  public final PaymentsCountryManager paymentsManager = PaymentsCountryManager.getInstance();
  private final PaymentTransactionStore settingsStore = PaymentTransactionStore.getInstance();
  private final PaymentCurrency amountParser = paymentsManager.getCurrency();

  public ContactLoaderFactory.AvatarLoader contactObserver;
  public Host host;
  public SendListener listener;
  public String jid;
  public String bankAccountId;
  public String bankAccountType;
  /**
   * 0 is the send tab and 1 the request tab; updateLayoutForMode and the send click test for 1.
   */
  public int tabPosition;
  /**
   * sendAmount, noteText and mentionedJids are snapshots taken on a successful send click;
   * noteText and mentionedJids are put back into the note when updateLayoutForMode runs.
   */
  public String sendAmount;
  public String contactName;
  public String noteText;
  public List<String> mentionedJids;
  public String sendNote;
  /**
   * Bounds checked on the send click; both must be set beforehand.
   */
  public PaymentAmount minAmount;
  public PaymentAmount maxAmount;
  public EmojiPopupController emojiController;

  public PaymentView(Context context) {
    super(context);
    init();
  }

  public PaymentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public PaymentView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public PaymentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    // Inflation comes first because every findViewById below looks among the inflated children.
    ViewInflater.inflate(abPropsHelper, LayoutInflater.from(getContext()), R.layout.payment_view, this,
      true);
    contactNameSwitcher = (TextSwitcher) findViewById(R.id.contact_name);
    contactAuxInfoView = (TextView) findViewById(R.id.contact_aux_info);
    contactPhotoView = (ThumbnailButton) findViewById(R.id.contact_photo);
    bankLogoView = (ThumbnailButton) findViewById(R.id.bank_logo);
    expandButton = (ImageView) findViewById(R.id.expand_details_button);
    contactLabelSwitcher = (TextSwitcher) findViewById(R.id.payment_contact_label);
    paymentMethodContainer = (LinearLayout) findViewById(R.id.payment_method_container);
    paymentMethodDetails = (TextView) findViewById(R.id.payment_method_details);
    amountInput = (PaymentAmountInputField) findViewById(R.id.send_payment_amount);
    bankAccountNameView = (TextView) findViewById(R.id.bank_account_name);
    sendErrorView = (TextView) findViewById(R.id.payments_send_payment_error_text);
    noteEntry = (MentionableEntry) findViewById(R.id.send_payment_note);

    tabLayout = (TabLayout) findViewById(R.id.payment_tabs);
    tabLayout.addTab(tabLayout.newTab().setText(R.string.payments_send_money));
    tabLayout.addTab(tabLayout.newTab().setText(R.string.payments_request_money));
    tabLayout.addOnTabSelectedListener(this);
    // tabPosition is still 0 here, so this selects the send tab, after the listener has been
    // attached.
    Preconditions.checkNotNull(tabLayout.getTabAt(tabPosition)).select();

    // Released in onDetachedFromWindow.
    contactObserver = linkAppearance.create(getContext());

    amountInput.setSelection(0);
    amountInput.setCursorVisible(true);
    amountInput.setLongClickable(false);
    // Same view as sendErrorView, so the field's max-amount message and the send-time errors share
    // one text view.
    amountInput.setErrorTextView((TextView) findViewById(R.id.payments_send_payment_error_text));
  }

  @Override
  public final void onTabSelected(TabLayout.Tab tab) {
    // Started before the state change so the visibility and text changes that follow are animated.
    beginDetailsTransition();
    tabPosition = tab.getPosition();
    updateLayoutForMode();
  }

  @Override
  public final void onTabUnselected(TabLayout.Tab tab) {
  }

  @Override
  public final void onTabReselected(TabLayout.Tab tab) {
  }

  /**
   * Expanded shows the method container and contact label with the plain contact name; collapsed
   * replaces them with one-line summaries. The arrow's rotation, 270 or 90, mirrors the state.
   */
  public void setDetailsExpanded(boolean expanded) {
    if (expanded) {
      amountInput.hideKeyboard();
      expandButton.setRotation(270);
      paymentMethodContainer.setVisibility(View.VISIBLE);
      contactLabelSwitcher.setVisibility(View.VISIBLE);
      paymentMethodDetails.setText("");
      paymentMethodDetails.setVisibility(View.GONE);
      contactNameSwitcher.setText(contactName);
      if (host.hasPaymentId()) {
        // show payment ID if it exists
        contactAuxInfoView.setVisibility(View.VISIBLE);
        contactNameSwitcher.setPadding(0, getResources().getDimensionPixelSize(R.dimen.payment_detail_text_extra_padding_top_with_payment_id), 0, 0);
      } else {
        contactNameSwitcher.setPadding(0, getResources().getDimensionPixelSize(R.dimen.payment_detail_text_extra_padding_top_without_payment_id), 0, 0);
      }
    } else {
      expandButton.setRotation(90);
      paymentMethodContainer.setVisibility(View.GONE);
      contactLabelSwitcher.setVisibility(View.GONE);
      paymentMethodDetails.setVisibility(View.VISIBLE);
      paymentMethodDetails.setText(abPropsHelper.getString(R.string.payments_send_payment_method_description, new Object[]{paymentMethodText}));
      contactNameSwitcher.setText(abPropsHelper.getString(R.string.payments_send_payment_contact_description, new Object[]{contactName}));
      contactNameSwitcher.setPadding(getResources().getDimensionPixelSize(R.dimen.payment_collapsed_detail_text_extra_padding_left), getResources().getDimensionPixelSize(R.dimen.payment_detail_text_extra_padding_top_without_payment_id), 0, 0);
      contactAuxInfoView.setVisibility(View.GONE);
    }
  }

  public void setBankLogo(Bitmap bankLogo) {
    if (bankLogo != null) {
      bankLogoView.setImageBitmap(bankLogo);
    } else {
      bankLogoView.setImageResource(R.drawable.bank_logo_placeholder);
    }
  }

  public void setPaymentMethodText(String paymentMethodText) {
    this.paymentMethodText = paymentMethodText;
    bankAccountNameView.setText(paymentMethodText);
  }

  final void beginDetailsTransition() {
    // TransitionManager exists from API 19; older devices get the changes without animation.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // animates the layout changes that follow
      TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.send_payment_details),
              detailsTransition);
    }
  }

  /**
   * Rebuilds the form for tabPosition and always ends with the payment-method section collapsed.
   */
  public void updateLayoutForMode() {
    if (tabPosition == 1) {
      // request payment
      contactLabelSwitcher.setVisibility(View.VISIBLE);
      contactLabelSwitcher.setText(abPropsHelper.getString(R.string.payments_request_payment_from));
      paymentMethodDetails.setVisibility(View.GONE);
      expandButton.setVisibility(View.GONE);
      contactNameSwitcher.setText(contactName);
      if (host.hasPaymentId()) {
        // show payment ID if it exists
        contactAuxInfoView.setText(host.getPaymentId());
        contactAuxInfoView.setVisibility(View.VISIBLE);
        contactNameSwitcher.setPadding(0, getResources().getDimensionPixelSize(R.dimen.payment_detail_text_extra_padding_top_with_payment_id), 0, 0);
      } else {
        contactNameSwitcher.setPadding(0, getResources().getDimensionPixelSize(R.dimen.payment_detail_text_extra_padding_top_without_payment_id), 0, 0);
      }
    } else {
      // Send mode starts collapsed, with the method and contact summaries shown.
      expandButton.setRotation(90);
      expandButton.setVisibility(View.VISIBLE);
      contactLabelSwitcher.setVisibility(View.GONE);
      contactLabelSwitcher.setText(abPropsHelper.getString(R.string.payments_send_payment_to));
      paymentMethodDetails.setVisibility(View.VISIBLE);
      paymentMethodDetails.setText(abPropsHelper.getString(R.string.payments_send_payment_method_description, new Object[]{paymentMethodText}));
      contactNameSwitcher.setText(abPropsHelper.getString(R.string.payments_send_payment_contact_description, new Object[]{contactName}));
      contactNameSwitcher.setPadding(getResources().getDimensionPixelSize(R.dimen.payment_collapsed_detail_text_extra_padding_left), getResources().getDimensionPixelSize(R.dimen.payment_detail_text_extra_padding_top_without_payment_id), 0, 0);
      contactAuxInfoView.setVisibility(View.GONE);
    }
    paymentMethodContainer.setVisibility(View.GONE);
    if (host.hasPaymentId()) {
      // the note entry is hidden when a payment ID is shown
      findViewById(R.id.text_entry_layout).setVisibility(View.GONE);
    } else {
      FrameLayout mentionAttachView = (FrameLayout) findViewById(R.id.mention_attach);
      // Mentions are set up only for group JIDs, resolving the JID through wamConfig.
      if (JidUtils.isGroupJid(jid)) {
        noteEntry.setupMentions(mentionAttachView, wamConfig.resolve(jid), false, true);
      }
      noteEntry.addTextChangedListener(noteWatcher);
      noteEntry.setHint(abPropsHelper.getString(R.string.send_payment_note));
      // The note is capped at 1024 characters, the same limit handed to CharacterCountWatcher.
      noteEntry.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1024)});
      CharacterCountWatcher characterCount = new CharacterCountWatcher(emojiLoader, coreHelper, abPropsHelper, noteEntry, (TextView) findViewById(R.id.counter), 1024, 30, true);
      noteEntry.addTextChangedListener(characterCount);
      // Restores the note and mentions saved on an earlier send click.
      if (noteText != null) {
        noteEntry.setTextWithMentions(noteText, mentionedJids);
      }

      EmojiPicker.EmojiListener emojiPopupListener = new EmojiPicker.EmojiListener() {
        @Override
        public void onEmojiSelected(int[] codePoints) {
          EmojiSpanner.insertEmojis(noteEntry, codePoints, 0);
        }

        @Override
        public void onBackspace() {
          // A synthetic DEL key-down lets the popup's backspace delete from the note like the
          // keyboard key.
          KeyEvent deleteEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
          Preconditions.checkNotNull(noteEntry).dispatchKeyEvent(deleteEvent);
        }
      };

      ImageButton emotionButton = (ImageButton) findViewById(R.id.emoji_picker_btn);
      EmojiPopupLayout emojiPopupLayout = (EmojiPopupLayout) findViewById(R.id.send_payment_emoji_popup_layout);
      emojiPopupLayout.setEmojiPopupBackgroundColor(ContextCompat.getColor(getContext(), R.color.emoji_popup_body));
      // Needs host.getActivity(), so host must be set before this branch runs.
      emojiController = new EmojiPopupController(host.getActivity(), gifSearchManager, contactPhotoLoader, emojiLoader, jidStore, emojiManager, coreHelper, abPropsHelper, emojiPopupLayout, emotionButton, noteEntry, systemServices);
      EmojiSearch emojiSearchkeyboard = EmojiSearch.getInstance();
      emojiController.setEmojiListener(emojiPopupListener);
      emojiController.emojiSearchListener = new EmojiSearchOpener(this, emojiSearchkeyboard);

      // Clicks on the note also reach onClick, which collapses the details.
      noteEntry.setOnFocusChangeListener(new HintFocusListener(this));
      noteEntry.setOnClickListener(this);
    }
  }

  @Override
  public void onClick(View v) {
    int i = v.getId();
    if (i == R.id.expand_details_button) {
      beginDetailsTransition();
      // The container's visibility is the current expanded state, so this toggles it.
      setDetailsExpanded(paymentMethodContainer.getVisibility() != View.VISIBLE);
    }
    else if (v.getId() == R.id.payment_method_container) {
      listener.onPaymentMethodClicked();
    }
    else if (v.getId() == R.id.payment_contact_container) {
      // In request mode or when already expanded the click goes to the listener; a collapsed send
      // form is expanded instead.
      if (tabPosition == 1 || paymentMethodContainer.getVisibility() == View.VISIBLE) {
        listener.onContactClicked();
      } else {
        beginDetailsTransition();
        setDetailsExpanded(true);
      }
    }
    else if (v.getId() == R.id.send_payment_send) {
      String amountStr = amountInput.getText().toString();
      boolean isRequest = tabPosition == 1;

      BigDecimal amount = amountParser.parseAmount(abPropsHelper, amountStr);
      // The account check comes before the amount checks: a stored transaction with status 18 ends
      // in onNoAccount whatever the amount.
      PaymentTransaction transaction = settingsStore.getTransaction(bankAccountId, bankAccountType);
      if (transaction != null && transaction.status ==  18) {
        listener.onNoAccount();
      } else if (amount == null || amount.compareTo(minAmount.value) < 0) {
        Log.i("PAY: IndiaUpiPaymentActivity send button clicked with invalid amount in string: " + amountStr);
        sendErrorView.setText(abPropsHelper.getString(R.string.payments_send_payment_min_amount,
                new Object[]{amountParser.formatAmount(abPropsHelper, minAmount)}));
        sendErrorView.setVisibility(VISIBLE);
      } else if (amount.compareTo(maxAmount.value) > 0) {
        Log.i("PAY: IndiaUpiPaymentActivity send button clicked with invalid amount in string: " + amountStr);
        sendErrorView.setText(abPropsHelper.getString(R.string.payments_send_payment_max_amount,
          new Object[]{amountParser.formatAmount(abPropsHelper, maxAmount)}));
        sendErrorView.setVisibility(VISIBLE);
      } else {
          // The typed text, note and mentions are kept so the form can be rebuilt with them.
          sendAmount = amountStr;
          noteText = noteEntry.getStringText();
          mentionedJids = noteEntry.getMentions();

        // The parsed amount is wrapped with the currency's fractionScale.
        listener.onSend(amountStr, new PaymentAmount(amount, amountParser.fractionScale),
          isRequest);
      }
    } else if (v.getId() == R.id.send_payment_amount || v.getId() == R.id.send_payment_note) {
      // Tapping the amount or the note collapses an expanded details section.
      beginDetailsTransition();
      if(paymentMethodContainer.getVisibility() == View.VISIBLE) {
        setDetailsExpanded(false);
      }
    }
  }

  /**
   * Read live from noteEntry, unlike mentionedJids, which is only set on send.
   */
  public ArrayList<String> getMentionedJids() {
    return noteEntry.getMentions();
  }

  public String getPaymentNote() {
    return noteEntry.getStringText();
  }

  /**
   * Attached in updateLayoutForMode only when no payment ID is shown; only afterTextChanged does
   * work, passing the edited text and the note's paint on.
   */
  private final TextWatcher noteWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      y.a(getContext(), emojiLoader, coreHelper, s, Preconditions.checkNotNull(noteEntry).getPaint());
    }
  };

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Frees the avatar loader created in init.
    contactObserver.release();
  }
}
