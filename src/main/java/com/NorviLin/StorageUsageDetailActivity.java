/*
 * Shows one chat's storage usage as per-type rows (gifs, text, audio, images, video, contacts,
 * documents, locations, and stickers when enabled), and lets the user select types and clear their
 * messages. The usage model and chat jid arrive as extras on the launching intent, and each type
 * gets a UsageRow kept in the shared rows map. The screen has a list mode (showUsageList), with
 * the manage button and hidden checkboxes, and a selection mode (refreshRows), where checkboxes
 * slide in and a clear button shows the checked totals. Confirming the clear dialog builds a type
 * bit mask, asks ChatManager to clear and queues sync mutations. It then updates the model locally
 * or recomputes it in the background, and reports back with result code 1 or 2.
 */
package com.NorviLin;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.NorviLin.contact.ContactNames;
import com.NorviLin.contact.photos.ContactLoaderFactory;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ChatMemoryModel;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;
import com.NorviLin.data.StorageMediaTypes;
import com.NorviLin.data.StorageUsageManager;
import com.NorviLin.debug.DebugFlags;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.protocol.SyncMutation;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.DeleteMessagesDialog;
import com.lanvedor.util.FileSizeFormatter;
import com.lanvedor.util.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageUsageDetailActivity extends BaseActivity
{
  /**
   * Avatar loader created in onCreate and released in onDestroy.
   */
  private ContactLoaderFactory.AvatarLoader photoLoader;
  private ChatEntry2 contact;
  public String contactJid;
  /**
   * The usage model currently shown; replaced after a background recompute or by the debug sample
   * data.
   */
  private ChatMemoryModel usage;
  /**
   * The real model set aside by loadPlaceholderUsage so that debug key R can restore it.
   */
  private ChatMemoryModel previousUsage;
  /**
   * Horizontal distance, in pixels, that checkboxes and size labels slide when selection mode is
   * entered or left.
   */
  public int checkboxSpace;
  /**
   * Default colors read from the gif row's labels in onCreate; setCheckboxVisible restores them
   * when selection mode ends.
   */
  public int sizeTextColor;
  public int titleTextColor;
  public int countTextColor;
  public int accentColor;
  private int disabledColor;
  private int disabledCountColor;
  private int disabledTitleColor;
  private int darkGrayColor;
  private int redTextColor;
  private ViewGroup toolbarView;
  /**
   * Set only by the debug keys; keeps the manage button disabled in showUsageList as if a clear
   * were pending.
   */
  private boolean forceDisabled = false;
  private final AppInfo asyncExecutor = AppInfo.getInstance();
  public final JidResolver jidMap = JidResolver.getInstance();
  public final ChatManager messageSender = ChatManager.getInstance();
  private final ContactLoaderFactory contactPhotos = ContactLoaderFactory.getInstance();
  private final ContactStore contactStore = ContactStore.getInstance();
  private final ContactNames contactNames = ContactNames.getInstance();
  private final ChatStore chatStore = ChatStore.getInstance();
  public final StorageUsageManager mediaStorage = StorageUsageManager.getInstance();
  /**
   * Keyed by row type 0 to 8. Key 8 is present only when stickers are enabled, so code that reads
   * rows.get(8) checks AppConfig.stickersEnabled first.
   */
  public final Map<Integer, UsageRow> rows = new HashMap<>();
  private StorageUsageManager.Listener storageListener = new StorageUsageDetailListener(this);
  /**
   * Armed by the first handleKeyEvent call; later calls are then dispatched to handleKeyCode.
   */
  private boolean keyPending = false;
  private View manageButton;
  private View clearButton;
  private TextView clearText;
  public TextView manageText;
  private ProgressBar progressBar;
  /**
   * Guards loadPlaceholderUsage so that repeated calls do not overwrite previousUsage with the
   * sample model itself.
   */
  private boolean placeholderSaved = false;
  private android.support.v7.app.AlertDialog dialog;

  // Keys A, B, C and R switch the screen between sample states.
  private boolean handleKeyCode(int keyCode)
  {
    // Each handled key returns true so that onKeyDown consumes it. Key A shows the list in
    // forced-disabled state, B shows sample data in selection mode, C also opens the clear dialog,
    // and R restores the real model in list mode.
    switch (keyCode)
    {
    case 29:
      this.forceDisabled = true;
      showUsageList(this);
      return true;
    case 30:
      this.forceDisabled = false;
      loadPlaceholderUsage();
      applyUsage(this, this.usage);
      refreshRows();
      return true;
    case 31:
      this.forceDisabled = false;
      this.keyPending = false;
      loadPlaceholderUsage();
      applyUsage(this, this.usage);
      refreshRows();
      showClearDialog();
      if (this.dialog != null)
        this.dialog.setOnKeyListener(new StorageUsageDetailKeyListener(this));
      return true;
    case 46:
      this.forceDisabled = false;
      this.keyPending = false;
      this.placeholderSaved = false;
      if (this.previousUsage != null)
        this.usage = this.previousUsage;
      applyUsage(this, this.usage);
      showUsageList(this);
      // Visibility 8 is View.GONE: hides the progress bar and re-enables the manage button with
      // the accent color.
      setManageState(this, 8, true, ContextCompat.getColor(this.manageText.getContext(), R.color.accent));
      return true;
    default:
      return false;
    }
  }

  /**
   * progressVisibility uses View constants (0 visible, 8 gone). A visible progress bar also
   * switches the label to the clearing text; otherwise the label shows the manage text.
   */
  public static void setManageState(StorageUsageDetailActivity activity, int progressVisibility, boolean enabled, int textColor)
  {
    activity.progressBar.setVisibility(progressVisibility);
    activity.manageButton.setEnabled(enabled);
    activity.manageText.setTextColor(textColor);
    activity.manageText.setText(activity.locale.getString(progressVisibility == 0
        ? R.string.storage_usage_detail_clearing_messages
        : R.string.storage_usage_detail_manage_messages));
  }

  /**
   * Always returns false, so the event is never consumed here. The first event after keyPending is
   * cleared only re-arms it and is not dispatched.
   */
  final boolean handleKeyEvent(KeyEvent event)
  {
    if (this.keyPending)
      handleKeyCode(event.getKeyCode());
    this.keyPending = true;
    return false;
  }

  /**
   * Leaves selection mode by showing the manage button and animating every checkbox out with
   * setCheckboxVisible(8), which also restores the default row colors.
   */
  public static void showUsageList(StorageUsageDetailActivity activity)
  {
    activity.manageButton.setVisibility(View.VISIBLE);
    activity.clearButton.setVisibility(View.GONE);
    for (UsageRow row : activity.rows.values())
      row.setCheckboxVisible(8);
    // A clear still pending in ChatStore for this chat, or the forced debug state, keeps the
    // manage button disabled with the progress bar showing.
    if ((activity.chatStore.getPendingClear(activity.jidMap.resolve(activity.contactJid)) != null) || (activity.forceDisabled))
      setManageState(activity, 0, false, ContextCompat.getColor(activity, R.color.disabled_text_color_lighter));
  }

  final void showClearConfirmation()
  {
    showClearDialog();
  }

  private void updateTotalSize()
  {
    // Formats the model's overallSize into the toolbar's total-size label, so toolbarView must
    // already be inflated.
    String size = FileSizeFormatter.format(this.locale, this.usage.overallSize);
    ((TextView)this.toolbarView.findViewById(R.id.storage_usage_detail_all_size)).setText(size);
  }

  /**
   * Enters selection mode. A row with no messages is disabled and grayed out, and its checkbox is
   * unchecked and disabled; every other row starts checked. For example, with the sample model
   * only the locations row (count 0) is disabled.
   */
  private void refreshRows()
  {
    for (UsageRow row : this.rows.values())
    {
      boolean enabled = row.messageCount > 0;
      row.row.setEnabled(enabled);
      if (enabled)
      {
        row.sizeView.setTextColor(this.accentColor);
      }
      else
      {
        row.sizeView.setTextColor(this.disabledColor);
        row.iconView.setColorFilter(this.darkGrayColor);
        row.countView.setTextColor(this.disabledCountColor);
        row.titleView.setTextColor(this.disabledTitleColor);
      }
      row.checkBox.setChecked(enabled);
      row.checkBox.setEnabled(enabled);
      row.setCheckboxVisible(0);
    }
    // Runs after all checkboxes are set, so the clear label reflects the initial selection.
    updateClearButton(this);
    this.manageButton.setVisibility(View.GONE);
    this.clearButton.setVisibility(View.VISIBLE);
  }

  final void refreshRowsState()
  {
    refreshRows();
  }

  final void refreshRowsRetry()
  {
    refreshRows();
  }

  /**
   * Sums the checked rows' message counts. With zero the clear button is disabled and uses the
   * default size color; otherwise it is enabled and red. The plural label also shows the checked
   * byte total.
   */
  public static void updateClearButton(StorageUsageDetailActivity activity)
  {
    int checkedCount = activity.countCheckedMessages();
    if (checkedCount == 0)
    {
      activity.clearButton.setEnabled(false);
      activity.clearText.setTextColor(activity.sizeTextColor);
    }
    else
    {
      activity.clearButton.setEnabled(true);
      activity.clearText.setTextColor(activity.redTextColor);
    }
    activity.clearText.setText(activity.locale.getPluralFormatted(R.plurals.storage_usage_detail_clear_messages, checkedCount,
        new Object[] { activity.getCheckedSizeText() }));
  }

  @Override
  public void onBackPressed()
  {
    // Visibility 0 is View.VISIBLE, meaning the screen is in selection mode. Back then returns to
    // the list instead of finishing the activity.
    if (this.clearButton.getVisibility() == 0)
    {
      showUsageList(this);
      return;
    }
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(this.locale.getString(R.string.storage_usage));
    prepareWindow();
    setContentView(R.layout.activity_storage_usage_detail);
    this.photoLoader = this.contactPhotos.createAvatarLoader(this);
    Resources resources = getResources();
    // Slide distance is the checkbox width plus its start margin, so the size label moves exactly
    // out of the checkbox's way.
    this.checkboxSpace = resources.getDimensionPixelSize(R.dimen.storage_usage_checkbox_size)
        + resources.getDimensionPixelSize(R.dimen.storage_usage_checkbox_start_margin);
    // Both extras are required: usage is read by updateTotalSize and by every UsageRow, and the
    // jid is used to look up the contact and resolve the chat.
    this.usage = (ChatMemoryModel)getIntent().getSerializableExtra("STORAGE_USAGE_CHAT_MEMORY_MODEL");
    this.contactJid = getIntent().getStringExtra("STORAGE_USAGE_CONTACT_JID");
    this.contact = this.contactStore.getContact(this.contactJid);
    ActionBar actionBar = Preconditions.checkNotNull(getSupportActionBar());
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setDisplayShowTitleEnabled(false);
    ((Toolbar)Preconditions.checkNotNull(findViewById(R.id.toolbar))).collapseActionView();
    this.toolbarView = (ViewGroup)ViewInflater.inflate(this.locale, LayoutInflater.from(this), R.layout.storage_usage_detail_toolbar, null, false);
    this.toolbarView.findViewById(R.id.back).setOnClickListener(new StorageUsageDetailBackListener(this));
    ImageView backButton = (ImageView)this.toolbarView.findViewById(R.id.storage_usage_back_button);
    // The back arrow image follows the layout direction of the app's locale.
    if (this.locale.isLeftToRight())
      backButton.setImageResource(R.drawable.ic_back);
    else
      backButton.setImageResource(R.drawable.ic_back_rtl);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setCustomView(this.toolbarView);
    // Needs toolbarView and usage, both set above.
    updateTotalSize();
    ((TextEmojiLabel)this.toolbarView.findViewById(R.id.storage_usage_detail_name)).setTextWithEmoji(this.contactNames.getDisplayName(this.contact), null);
    this.photoLoader.loadAvatar(this.contact, (ImageView)this.toolbarView.findViewById(R.id.storage_usage_contact_photo), true);
    // Rows are created before the manage and clear buttons are looked up. The constructor binds
    // the usage immediately but touches only the row's own views.
    this.rows.put(0, new UsageRow(R.id.gif_row, this.usage, 0));
    this.rows.put(1, new UsageRow(R.id.text_row, this.usage, 1));
    this.rows.put(2, new UsageRow(R.id.audio_row, this.usage, 2));
    this.rows.put(3, new UsageRow(R.id.image_row, this.usage, 3));
    this.rows.put(4, new UsageRow(R.id.video_row, this.usage, 4));
    this.rows.put(5, new UsageRow(R.id.contacts_row, this.usage, 5));
    this.rows.put(6, new UsageRow(R.id.documents_row, this.usage, 6));
    this.rows.put(7, new UsageRow(R.id.locations_row, this.usage, 7));
    // When stickers are disabled, the sticker row is hidden and has no UsageRow, so loops over
    // rows never see it.
    if (AppConfig.stickersEnabled)
      this.rows.put(8, new UsageRow(R.id.sticker_row, this.usage, 8));
    else
      findViewById(R.id.sticker_row).setVisibility(View.GONE);
    this.manageButton = findViewById(R.id.storage_usage_detail_manage);
    this.clearButton = findViewById(R.id.storage_usage_detail_clear);
    this.manageText = (TextView)findViewById(R.id.storage_usage_detail_manage_text);
    this.clearText = (TextView)findViewById(R.id.storage_usage_detail_clear_text);
    this.progressBar = (ProgressBar)findViewById(R.id.storage_usage_detail_progress_bar);
    this.manageButton.setOnClickListener(new StorageUsageDetailMenuListener(this));
    this.clearButton.setOnClickListener(new StorageUsageDetailActionListener(this));
    // Same pending-clear check as showUsageList, so a clear started from an earlier visit keeps
    // the button disabled on entry.
    if (this.chatStore.getPendingClear(this.jidMap.resolve(this.contactJid)) != null)
      setManageState(this, 0, false, ContextCompat.getColor(this, R.color.disabled_text_color_lighter));
    View gifRow = findViewById(R.id.gif_row);
    // Captures the layout's default label colors from the gif row before any row is recolored, so
    // they can be restored later.
    this.sizeTextColor = ((TextView)gifRow.findViewById(R.id.storage_usage_detail_size)).getCurrentTextColor();
    this.accentColor = ContextCompat.getColor(this, R.color.accent);
    this.disabledColor = ContextCompat.getColor(this, R.color.gdrive_setup_disabled_button_color);
    this.redTextColor = ContextCompat.getColor(this, R.color.red_button_text);
    this.darkGrayColor = ContextCompat.getColor(this, R.color.dark_gray);
    this.titleTextColor = ((TextView)gifRow.findViewById(R.id.storage_usage_detail_title)).getCurrentTextColor();
    this.disabledTitleColor = this.disabledColor;
    this.countTextColor = ((TextView)gifRow.findViewById(R.id.storage_usage_detail_count)).getCurrentTextColor();
    this.disabledCountColor = this.disabledColor;
    applyUsage(this, this.usage);
    // setOnClickListener replaces the listener set on the same view earlier in onCreate, so this
    // one is what a click on the manage button runs.
    findViewById(R.id.storage_usage_detail_manage).setOnClickListener(new StorageUsageDetailRefreshListener(this));
    // Registered here and removed in onDestroy.
    this.mediaStorage.addListener(this.storageListener);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    this.mediaStorage.removeListener(this.storageListener);
    this.photoLoader.release();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Debug keys are consulted only when the debug flag allows them; unhandled keys fall through
    // to the default handling.
    if (DebugFlags.debugKeysEnabled() && handleKeyCode(keyCode))
      return true;
    return super.onKeyDown(keyCode, event);
  }

  private void showClearDialog()
  {
    // The callback reads the checkbox states when the user confirms, not when the dialog is built.
    DeleteMessagesDialog.Callback callback = new DeleteMessagesDialog.Callback()
    {
      @Override
      public final void onConfirm(boolean optionChecked, boolean otherOptionChecked)
      {
        // Bit mask of the selected message types
        int types = StorageUsageDetailActivity.this.rows.get(0).checkBox.isChecked() ? 1 : 0;
        // Bits: gif 1, text 2, audio 4, image 8, video 16, contacts 32, stickers 64, documents
        // 128, locations 256. For example, checking gifs and images gives 1 | 8 = 9.
        boolean textChecked = StorageUsageDetailActivity.this.rows.get(1).checkBox.isChecked();
        boolean audioChecked = StorageUsageDetailActivity.this.rows.get(2).checkBox.isChecked();
        boolean imageChecked = StorageUsageDetailActivity.this.rows.get(3).checkBox.isChecked();
        boolean videoChecked = StorageUsageDetailActivity.this.rows.get(4).checkBox.isChecked();
        boolean contactsChecked = StorageUsageDetailActivity.this.rows.get(5).checkBox.isChecked();
        // Short-circuits before rows.get(8), which is absent when stickers are disabled.
        boolean stickersChecked = AppConfig.stickersEnabled && StorageUsageDetailActivity.this.rows.get(8).checkBox.isChecked();
        boolean documentsChecked = StorageUsageDetailActivity.this.rows.get(6).checkBox.isChecked();
        boolean locationsChecked = StorageUsageDetailActivity.this.rows.get(7).checkBox.isChecked();
        if (textChecked)
          types |= 2;
        if (audioChecked)
          types |= 4;
        if (imageChecked)
          types |= 8;
        if (videoChecked)
          types |= 16;
        if (contactsChecked)
          types |= 32;
        if (stickersChecked)
          types |= 64;
        if (documentsChecked)
          types |= 128;
        if (locationsChecked)
          types |= 256;
        ChatManager chatManager = StorageUsageDetailActivity.this.messageSender;
        Jid jid = StorageUsageDetailActivity.this.jidMap.resolve(StorageUsageDetailActivity.this.contactJid);
        // The flag passed to the clear call and to every mutation is the inverse of the dialog's
        // first option.
        boolean clearFlag = !optionChecked;
        String typeString = StorageMediaTypes.toTypeArray(types).toString();
        // Clears locally for all selected types in one call, then queues one ClearChat sync
        // mutation per type string from the same mask, sent together in a single enqueue.
        chatManager.chatClearer.clearChat(jid, typeString, clearFlag, true);
        List<String> typeList = StorageMediaTypes.toTypeList(types);
        List<SyncMutation> mutations = new ArrayList<>(typeList.size());
        for (String type : typeList)
          mutations.add(new SyncMutation.ClearChat(jid, type, clearFlag));
        chatManager.syncQueue.enqueue(mutations, 0);

        // True when every enabled row is checked; disabled rows (zero messages) are ignored, so
        // selecting all remaining types counts as clearing everything.
        boolean allCleared = true;
        for (UsageRow row : StorageUsageDetailActivity.this.rows.values())
        {
          if (!row.checkBox.isChecked() && row.row.isEnabled())
          {
            allCleared = false;
            break;
          }
        }
        final Intent resultIntent = new Intent();
        resultIntent.putExtra("STORAGE_USAGE_CONTACT_JID", StorageUsageDetailActivity.this.contactJid);
        // With the first option unchecked, the model is updated in place instead of being
        // recomputed. If everything was cleared, result code 1 finishes the screen.
        if (!optionChecked)
        {
          if (allCleared)
          {
            StorageUsageDetailActivity.this.setResult(1, resultIntent);
            StorageUsageDetailActivity.this.finish();
            return;
          }
          long overallSize;
          int messageCount;
          // The gif row seeds both running totals. Each checked type is zeroed in the model, and
          // each unchecked type adds its count, and its bytes where the type has any. Text,
          // contacts and locations carry counts only. Example with the sample model: checking
          // images and videos leaves 2048 - 192 = 1856 messages and 63488 - 24576 = 38912 bytes.
          if (StorageUsageDetailActivity.this.rows.get(0).checkBox.isChecked())
          {
            StorageUsageDetailActivity.this.usage.numberOfGifs = 0;
            StorageUsageDetailActivity.this.usage.mediaGifBytes = 0L;
            overallSize = 0L;
            messageCount = 0;
          }
          else
          {
            messageCount = StorageUsageDetailActivity.this.usage.numberOfGifs + 0;
            overallSize = StorageUsageDetailActivity.this.usage.mediaGifBytes + 0L;
          }
          if (StorageUsageDetailActivity.this.rows.get(1).checkBox.isChecked())
            StorageUsageDetailActivity.this.usage.numberOfTexts = 0;
          else
            messageCount += StorageUsageDetailActivity.this.usage.numberOfTexts;
          if (StorageUsageDetailActivity.this.rows.get(2).checkBox.isChecked())
          {
            StorageUsageDetailActivity.this.usage.numberOfAudios = 0;
            StorageUsageDetailActivity.this.usage.mediaAudioBytes = 0L;
          }
          else
          {
            messageCount += StorageUsageDetailActivity.this.usage.numberOfAudios;
            overallSize += StorageUsageDetailActivity.this.usage.mediaAudioBytes;
          }
          if (StorageUsageDetailActivity.this.rows.get(3).checkBox.isChecked())
          {
            StorageUsageDetailActivity.this.usage.numberOfImages = 0;
            StorageUsageDetailActivity.this.usage.mediaImageBytes = 0L;
          }
          else
          {
            messageCount += StorageUsageDetailActivity.this.usage.numberOfImages;
            overallSize += StorageUsageDetailActivity.this.usage.mediaImageBytes;
          }
          if (StorageUsageDetailActivity.this.rows.get(4).checkBox.isChecked())
          {
            StorageUsageDetailActivity.this.usage.numberOfVideos = 0;
            StorageUsageDetailActivity.this.usage.mediaVideoBytes = 0L;
          }
          else
          {
            messageCount += StorageUsageDetailActivity.this.usage.numberOfVideos;
            overallSize += StorageUsageDetailActivity.this.usage.mediaVideoBytes;
          }
          if (StorageUsageDetailActivity.this.rows.get(5).checkBox.isChecked())
            StorageUsageDetailActivity.this.usage.numberOfContacts = 0;
          else
            messageCount += StorageUsageDetailActivity.this.usage.numberOfContacts;
          if (StorageUsageDetailActivity.this.rows.get(6).checkBox.isChecked())
          {
            StorageUsageDetailActivity.this.usage.numberOfDocuments = 0;
            StorageUsageDetailActivity.this.usage.mediaDocumentBytes = 0L;
          }
          else
          {
            messageCount += StorageUsageDetailActivity.this.usage.numberOfDocuments;
            overallSize += StorageUsageDetailActivity.this.usage.mediaDocumentBytes;
          }
          if (StorageUsageDetailActivity.this.rows.get(7).checkBox.isChecked())
            StorageUsageDetailActivity.this.usage.numberOfLocations = 0;
          else
            messageCount += StorageUsageDetailActivity.this.usage.numberOfLocations;
          if (AppConfig.stickersEnabled)
          {
            if (StorageUsageDetailActivity.this.rows.get(8).checkBox.isChecked())
            {
              StorageUsageDetailActivity.this.usage.numberOfStickers = 0;
              StorageUsageDetailActivity.this.usage.mediaStickerBytes = 0L;
            }
            else
            {
              messageCount += StorageUsageDetailActivity.this.usage.numberOfStickers;
              overallSize += StorageUsageDetailActivity.this.usage.mediaStickerBytes;
            }
          }
          // Totals are rebuilt from the remaining types rather than by subtraction, so they always
          // match the per-type fields shown.
          StorageUsageDetailActivity.this.usage.numberOfMessages = messageCount;
          StorageUsageDetailActivity.this.usage.overallSize = overallSize;
          // Result code 2 returns the adjusted model so the caller can show the new figures; the
          // screen stays open and returns to list mode.
          resultIntent.putExtra("STORAGE_USAGE_CHAT_MEMORY_MODEL", StorageUsageDetailActivity.this.usage);
          StorageUsageDetailActivity.this.setResult(2, resultIntent);
          StorageUsageDetailActivity.applyUsage(StorageUsageDetailActivity.this, StorageUsageDetailActivity.this.usage);
          StorageUsageDetailActivity.showUsageList(StorageUsageDetailActivity.this);
          return;
        }
        // With the first option checked, the usage is recomputed from storage off the main thread
        // while a progress dialog is shown.
        StorageUsageDetailActivity.this.showProgressDialog(R.string.info_update_dialog_title);
        StorageUsageDetailActivity.this.asyncExecutor.execute(new AsyncTask()
        {
          @Override
          protected final Object doInBackground(Object[] params)
          {
            long start = SystemClock.elapsedRealtime();
            StorageUsageManager manager = StorageUsageDetailActivity.this.mediaStorage;
            String chatJid = StorageUsageDetailActivity.this.contactJid;
            // Computes fresh usage for the chat and stores it in the manager before returning it
            // to onPostExecute.
            ChatMemoryModel chatUsage = manager.computeChatUsage(chatJid);
            manager.updateChatUsage(chatJid, chatUsage);
            long elapsed = SystemClock.elapsedRealtime() - start;
            // keep the progress dialog up for at least half a second
            if (elapsed < 500L)
              SystemClock.sleep(500L - elapsed);
            return chatUsage;
          }

          @Override
          protected final void onPostExecute(Object result)
          {
            ChatMemoryModel chatUsage = (ChatMemoryModel)result;
            StorageUsageDetailActivity.this.dismissProgressDialog();
            // Runs on the main thread. If the recomputed chat has no messages left, result code 1
            // finishes the screen; otherwise the fresh model replaces usage, is returned with code
            // 2 and is shown in list mode.
            if (chatUsage.numberOfMessages == 0)
            {
              StorageUsageDetailActivity.this.setResult(1, resultIntent);
              StorageUsageDetailActivity.this.finish();
              return;
            }
            resultIntent.putExtra("STORAGE_USAGE_CHAT_MEMORY_MODEL", chatUsage);
            StorageUsageDetailActivity.this.setResult(2, resultIntent);
            StorageUsageDetailActivity.this.usage = chatUsage;
            StorageUsageDetailActivity.applyUsage(StorageUsageDetailActivity.this, chatUsage);
            StorageUsageDetailActivity.showUsageList(StorageUsageDetailActivity.this);
          }
        }
        , new Void[0]);
      }

      @Override
      public final void onCancel()
      {
      }
    };
    // Title and message use the checked count and size at the moment the dialog is created.
    String title = this.locale.getPlural(R.plurals.storage_usage_detail_clear_messages_confirmation_title, countCheckedMessages());
    String message = this.locale.getPluralFormatted(R.plurals.storage_usage_detail_clear_messages_confirmation, countCheckedMessages(),
        new Object[] { getCheckedSizeText(), Integer.valueOf(countCheckedMessages()) });
    DeleteMessagesDialog.create(this, this.locale, title, message, callback, true, false).b();
  }

  /**
   * Rows without media bytes keep the -1 sentinel and add nothing. With the sample model, checking
   * images (8192) and documents (32768) gives 40960 bytes before formatting.
   */
  private String getCheckedSizeText()
  {
    long size = 0L;
    for (UsageRow row : this.rows.values())
      size += (row.checkBox.isChecked() && row.mediaBytes != -1L) ? row.mediaBytes : 0L;
    return FileSizeFormatter.format(this.locale, size);
  }

  /**
   * Sums the message counts of checked rows. Disabled rows are unchecked by refreshRows, so they
   * never contribute.
   */
  private int countCheckedMessages()
  {
    int count = 0;
    for (UsageRow row : this.rows.values())
      count += row.checkBox.isChecked() ? row.messageCount : 0;
    return count;
  }

  /**
   * Rebinds every row's counts, sizes, icon and title to the model, then refreshes the toolbar
   * total.
   */
  public static void applyUsage(StorageUsageDetailActivity activity, ChatMemoryModel chatUsage)
  {
    for (UsageRow row : activity.rows.values())
      row.bindUsage(chatUsage);
    activity.updateTotalSize();
  }

  /**
   * Per-type counts sum to numberOfMessages (1024 + 512 + 256 + 128 + 64 + 32 + 32 + 0 = 2048),
   * and byte fields sum to overallSize (2048 + 4096 + 8192 + 16384 + 32768 = 63488). These totals
   * must stay consistent if the sample values change.
   */
  private void loadPlaceholderUsage()
  {
    if (this.placeholderSaved)
      return;
    this.previousUsage = this.usage;
    this.usage = new ChatMemoryModel();
    this.usage.overallSize = 63488L;
    this.usage.numberOfMessages = 2048;
    this.usage.numberOfGifs = 1024;
    this.usage.numberOfTexts = 512;
    this.usage.numberOfAudios = 256;
    this.usage.numberOfImages = 128;
    this.usage.numberOfVideos = 64;
    this.usage.numberOfContacts = 32;
    this.usage.numberOfDocuments = 32;
    this.usage.numberOfLocations = 0;
    this.usage.mediaGifBytes = 2048L;
    this.usage.mediaAudioBytes = 4096L;
    this.usage.mediaImageBytes = 8192L;
    this.usage.mediaVideoBytes = 16384L;
    this.usage.mediaDocumentBytes = 32768L;
    this.placeholderSaved = true;
  }

  /**
   * Lets a click anywhere on a row toggle its checkbox; bindUsage attaches it, so it is replaced
   * on each rebind.
   */
  private final class CheckBoxToggleListener
    implements View.OnClickListener
  {
    private CheckBox checkBox;

    public CheckBoxToggleListener(CheckBox checkBox)
    {
      this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View view)
    {
      this.checkBox.setChecked(!this.checkBox.isChecked());
    }
  }

  /**
   * Runs when a slide-out animation ends: with hideOnEnd the view is removed from layout (the
   * checkbox); otherwise it snaps back to zero translation (the size label).
   */
  private static final class HideOnAnimationEndListener
    implements Animator.AnimatorListener
  {
    private final View view;
    private final boolean hideOnEnd;

    HideOnAnimationEndListener(View view, boolean hideOnEnd)
    {
      this.view = view;
      this.hideOnEnd = hideOnEnd;
    }

    @Override
    public final void onAnimationCancel(Animator animator)
    {
    }

    @Override
    public final void onAnimationEnd(Animator animator)
    {
      if (this.hideOnEnd)
      {
        this.view.setVisibility(View.GONE);
        return;
      }
      this.view.setTranslationX(0.0F);
    }

    @Override
    public final void onAnimationRepeat(Animator animator)
    {
    }

    @Override
    public final void onAnimationStart(Animator animator)
    {
    }
  }

  /**
   * Attached only while checkboxes are visible. It colors the size label with the accent color
   * when its row is checked, or the default size color when unchecked, and refreshes the clear
   * button's count and size.
   */
  private final class LabelColorListener
    implements CompoundButton.OnCheckedChangeListener
  {
    private final TextView label;

    LabelColorListener(TextView label)
    {
      this.label = label;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked)
    {
      this.label.setTextColor(checked ? StorageUsageDetailActivity.this.accentColor : StorageUsageDetailActivity.this.sizeTextColor);
      StorageUsageDetailActivity.updateClearButton(StorageUsageDetailActivity.this);
    }
  }

  /**
   * One category row: holds its views and the count and bytes bound from the current model.
   * rowType picks the model fields in bindUsage and matches the row's key in rows.
   */
  private final class UsageRow
  {
    final View row;
    final int rowType;
    final TextView titleView;
    final TextView countView;
    final TextView sizeView;
    final ImageView iconView;
    final CheckBox checkBox;
    ChatMemoryModel usage;
    /**
     * Stays -1 until bound; mediaBytes stays -1 for text, contacts and locations, which bindUsage
     * never assigns, and that sentinel marks rows without a size label.
     */
    int messageCount = -1;
    long mediaBytes = -1L;
    int iconRes = -1;
    int titleRes = -1;

    UsageRow(int rowId, ChatMemoryModel usage, int rowType)
    {
      this.row = StorageUsageDetailActivity.this.findViewById(rowId);
      this.rowType = rowType;
      this.titleView = (TextView)this.row.findViewById(R.id.storage_usage_detail_title);
      this.countView = (TextView)this.row.findViewById(R.id.storage_usage_detail_count);
      this.sizeView = (TextView)this.row.findViewById(R.id.storage_usage_detail_size);
      this.iconView = (ImageView)this.row.findViewById(R.id.storage_usage_detail_icon);
      this.checkBox = (CheckBox)this.row.findViewById(R.id.storage_usage_detail_selector);
      bindUsage(usage);
    }

    /**
     * Accepts View constants. 0 attaches the color listener, shows the checkbox and slides it (and
     * the size label, for rows with bytes) in from checkboxSpace, negated for right-to-left
     * layouts. Any other value restores default colors, then slides both out over 200 ms, hiding
     * the checkbox at the end.
     */
    final void setCheckboxVisible(int visibility)
    {
      if (visibility == 0)
      {
        this.checkBox.setOnCheckedChangeListener(new LabelColorListener(this.sizeView));
        this.checkBox.setVisibility(visibility);
        if (StorageUsageDetailActivity.this.locale.isLeftToRight())
        {
          slideView(StorageUsageDetailActivity.this.checkboxSpace, this.checkBox);
          if (this.mediaBytes != -1L)
            slideView(StorageUsageDetailActivity.this.checkboxSpace, this.sizeView);
        }
        else
        {
          slideView(-StorageUsageDetailActivity.this.checkboxSpace, this.checkBox);
          if (this.mediaBytes != -1L)
            slideView(-StorageUsageDetailActivity.this.checkboxSpace, this.sizeView);
        }
        return;
      }
      this.sizeView.setTextColor(StorageUsageDetailActivity.this.sizeTextColor);
      this.countView.setTextColor(StorageUsageDetailActivity.this.countTextColor);
      this.iconView.setColorFilter(null);
      this.titleView.setTextColor(StorageUsageDetailActivity.this.titleTextColor);
      int offset = StorageUsageDetailActivity.this.locale.isLeftToRight() ? StorageUsageDetailActivity.this.checkboxSpace : -StorageUsageDetailActivity.this.checkboxSpace;
      this.checkBox.animate().translationX(offset).setDuration(200L).setListener(new HideOnAnimationEndListener(this.checkBox, true)).start();
      if (this.mediaBytes != -1L)
        this.sizeView.animate().translationX(offset).setDuration(200L).setListener(new HideOnAnimationEndListener(this.sizeView, false)).start();
    }

    /**
     * Starts the view displaced and animates it back to its place in 200 ms. Clearing the listener
     * matters because the view's animator keeps the last one set, and a leftover hide listener
     * would otherwise hide the checkbox again.
     */
    private void slideView(int offset, View view)
    {
      view.setTranslationX(offset);
      view.animate().translationX(0.0F).setDuration(200L).setListener(null).start();
    }

    /**
     * Copies the row type's count, bytes, icon and title from the model into the row's views. An
     * unknown rowType leaves the earlier values in place.
     */
    final void bindUsage(ChatMemoryModel usage)
    {
      this.usage = usage;
      switch (this.rowType)
      {
      case 0:
        this.messageCount = usage.numberOfGifs;
        this.mediaBytes = usage.mediaGifBytes;
        this.iconRes = R.drawable.ic_gif_storage_usage;
        this.titleRes = R.string.storage_usage_detail_gifs;
        break;
      case 1:
        this.messageCount = usage.numberOfTexts;
        this.iconRes = R.drawable.ic_text_storage_usage;
        this.titleRes = R.string.storage_usage_detail_text_messages;
        break;
      case 2:
        this.messageCount = usage.numberOfAudios;
        this.mediaBytes = usage.mediaAudioBytes;
        this.iconRes = R.drawable.ic_audio_storage_usage;
        this.titleRes = R.string.storage_usage_detail_audio;
        break;
      case 3:
        this.messageCount = usage.numberOfImages;
        this.mediaBytes = usage.mediaImageBytes;
        this.iconRes = R.drawable.ic_photos_storage_usage;
        this.titleRes = R.string.storage_usage_detail_images;
        break;
      case 4:
        this.messageCount = usage.numberOfVideos;
        this.mediaBytes = usage.mediaVideoBytes;
        this.iconRes = R.drawable.ic_video_storage_usage;
        this.titleRes = R.string.storage_usage_detail_video;
        break;
      case 5:
        this.messageCount = usage.numberOfContacts;
        this.iconRes = R.drawable.ic_contacts_storage_usage;
        this.titleRes = R.string.storage_usage_detail_contacts;
        break;
      case 6:
        this.messageCount = usage.numberOfDocuments;
        this.mediaBytes = usage.mediaDocumentBytes;
        this.iconRes = R.drawable.ic_documents_storage_usage;
        this.titleRes = R.string.storage_usage_detail_documents;
        break;
      case 7:
        this.messageCount = usage.numberOfLocations;
        this.iconRes = R.drawable.ic_location_storage_usage;
        this.titleRes = R.string.storage_usage_detail_locations;
        break;
      case 8:
        this.messageCount = usage.numberOfStickers;
        this.mediaBytes = usage.mediaStickerBytes;
        this.iconRes = R.drawable.ic_sticker_storage_usage;
        this.titleRes = R.string.storage_usage_detail_stickers;
        break;
      default:
        break;
      }
      // Clears any gray filter refreshRows set on a disabled row before showing the icon.
      this.iconView.setColorFilter(null);
      this.iconView.setImageResource(this.iconRes);
      this.titleView.setText(StorageUsageDetailActivity.this.locale.getString(this.titleRes));
      this.countView.setText(String.valueOf(this.messageCount));
      // Rows without media bytes show an empty size label instead of a formatted size.
      if (this.mediaBytes != -1L)
        this.sizeView.setText(FileSizeFormatter.format(StorageUsageDetailActivity.this.locale, this.mediaBytes));
      else
        this.sizeView.setText(null);
      this.row.setOnClickListener(new CheckBoxToggleListener(this.checkBox));
    }
  }
}
