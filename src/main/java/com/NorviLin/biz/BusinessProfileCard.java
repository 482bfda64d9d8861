/*
 * Fills a business profile view for one chat. bind shows or hides the add-to-contact button and
 * verification line and decides whether the cached profile has content. It renders that content
 * through an inflated fields binder or as a one-line summary, depending on the verification check
 * flag. On a fetching bind it cancels any earlier BusinessProfileFetchTask, starts a new one that
 * sends a profile request, and calls loadCatalog. getJid reads the chat that bind stores.
 */
package com.NorviLin.biz;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorviLin.AppConfig;
import com.NorviLin.AppConfig2;
import com.NorviLin.BusinessCatalogMediaCard;
import com.NorviLin.BusinessProfileFieldView;
import com.NorviLin.DialogToastActivity;
import com.NorviLin.InfoCard;
import com.NorviLin.jid.Jid;
import com.NorviLin.R;
import com.NorviLin.SeeMoreClickListener;
import com.NorviLin.TextEmojiLabel;
import com.NorviLin.ViewInflater;
import com.NorviLin.WaTextView;
import com.NorviLin.biz.catalog.CatalogEntry;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.BizProfile;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.flags.VerificationCheck;
import com.NorviLin.messaging.ConnectionSession;
import com.NorviLin.messaging.MessageChannel;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.fieldstats.events.FieldStatsEvent;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.ListFormatter;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.ViewClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BusinessProfileCard {
   /**
    * Created on the first bind that takes the extra-fields path and reused afterwards, so its
    * ViewStub is inflated only once.
    */
   public BusinessProfileFieldsBinder fieldsBinder;
   /**
    * Inflated from its ViewStub at most once, the first time a non-empty summary is built.
    */
   private View otherDetailsView;
   /**
    * Kept so the next fetching bind can cancel a task that is still running.
    */
   private AsyncTask<Void, Void, Void> fetchTask;
   private final AppConfig2 appConfig;
   final FieldStatsLogger fieldStatsLogger;
   private final ContactStore contactStore;
   private final ContactNames contactNames;
   final StringResources strings;
   private final ContactStore profileRepository;
   private final VerificationCheck verificationCheck;
   public View verificationStatusView;
   public TextEmojiLabel verificationStatusText;
   public ImageView addToContactButton;
   public BusinessProfileFieldView descriptionField;
   public BusinessCatalogMediaCard catalogMediaCard;
   public TextView blankDetailsText;
   final DialogToastActivity activity;
   private final View profileView;
   ChatEntry2 chat;
   private final boolean flag;

   public BusinessProfileCard(DialogToastActivity activity, View profileView, ChatEntry2 chat, boolean flag) {
      this.appConfig = AppConfig2.getInstance();
      this.fieldStatsLogger = FieldStatsLogger.getInstance();
      this.contactStore = ContactStore.getInstance();
      this.contactNames = ContactNames.getInstance();
      this.strings = StringResources.getInstance();
      this.profileRepository = ContactStore.getInstance();
      this.verificationCheck = VerificationCheck.instance;
      // checkNotNull makes a null profileView fail here, before any findViewById call.
      this.verificationStatusView = Preconditions.checkNotNull(profileView).findViewById(R.id.business_verification_status);
      this.verificationStatusText = (TextEmojiLabel)profileView.findViewById(R.id.business_verification_status_text);
      this.addToContactButton = (ImageView)profileView.findViewById(R.id.add_business_to_contact);
      this.descriptionField = (BusinessProfileFieldView)profileView.findViewById(R.id.business_description);
      this.catalogMediaCard = (BusinessCatalogMediaCard)profileView.findViewById(R.id.business_catalog_media_card);
      this.blankDetailsText = (TextView)profileView.findViewById(R.id.blank_business_details_text);
      this.activity = activity;
      this.profileView = profileView;
      this.chat = chat;
      this.flag = flag;
   }

   public final Jid getJid() {
      return this.chat == null?null:this.chat.jid;
   }

   /**
    * Reads the catalog flag under the AppConfig class lock. When the flag is on and useCached is
    * true, a cached catalog is shown directly. Otherwise the thumbnail size is passed to the
    * loader and a fetch starts with the card as its callback. Either way the see-more listener is
    * rebound to this jid. When the flag is off, the card is hidden.
    */
   public final void loadCatalog(Jid jid, boolean useCached) {
      Preconditions.checkNotNull(this);
      boolean catalogEnabled;
      synchronized(AppConfig.class) {
         catalogEnabled = AppConfig.businessProductCatalog;
      }

      if(catalogEnabled) {
         BusinessCatalogMediaCard card = this.catalogMediaCard;
         card.jid = jid;
         CatalogEntry catalog = card.catalogCache.get(jid);
         if(useCached && catalog != null) {
            card.showCatalog(catalog);
         } else {
            int thumbnailPixelSize = card.mediaCard.getThumbnailPixelSize();
            card.mediaLoader.thumbnailSize = thumbnailPixelSize;
            BizProfile profile = card.contactStore.getProfile(jid.user);
            // The card is hidden when no profile is stored or the profile has no catalog, yet the
            // fetch below still runs.
            if(profile == null || !profile.hasCatalog) {
               card.setVisibility(View.GONE);
            }

            card.catalogFetcher.fetch(jid, thumbnailPixelSize, card);
         }

         card.mediaCard.setSeeMoreClickListener(new SeeMoreClickListener(card, jid));
         return;
      }

      this.catalogMediaCard.setVisibility(View.GONE);
   }

   /**
    * Precondition: chat must be non-null with a non-null jid, because getJid is checked right
    * after chat is stored. fetch controls the network request and catalog load; useCachedCatalog
    * is passed on to loadCatalog.
    */
   public final void bind(boolean fetch, boolean useCachedCatalog, ChatEntry2 chat, ViewClickListener addToContactListener) {
      this.chat = chat;
      String jidUser = Preconditions.checkNotNull(this.getJid()).user;
      BizProfile profile = this.contactStore.getProfile(jidUser);
      Preconditions.checkNotNull(this.profileView).setVisibility(View.VISIBLE);
      String contactName = ContactNames.getContactName(chat);
      int verificationLevel = chat.verifiedLevel;
      // The button is hidden when the chat has a display name, when appConfig accepts its raw jid,
      // or when the raw jid equals the fixed literal. It is shown only if none of these holds.
      boolean hideAddToContact = this.chat.displayName != null || this.appConfig.isValid(this.chat.rawJid) || "0@s.whatsapp.net".equals(this.chat.rawJid);

      this.addToContactButton.setOnClickListener(addToContactListener);
      if(!hideAddToContact) {
         this.addToContactButton.setVisibility(View.VISIBLE);
      } else {
         this.addToContactButton.setVisibility(View.GONE);
      }

      String tag = null;
      // Levels 1 and 2 show the standard text and 3 the official text, each with its own listener
      // that takes the contact name. Any other level only clears the click listener.
      switch(verificationLevel) {
      case 1:
      case 2:
         Preconditions.checkNotNull(this).verificationStatusText.setVisibility(View.VISIBLE);
         this.verificationStatusText.setText(this.strings.getString(R.string.business_info_verification_status_standard));
         this.verificationStatusView.setOnClickListener(new VerifiedLowLevelClickListener(this, contactName));
         break;
      case 3:
         Preconditions.checkNotNull(this).verificationStatusText.setVisibility(View.VISIBLE);
         this.verificationStatusText.setText(this.strings.getString(R.string.business_info_official_business_account));
         this.verificationStatusView.setOnClickListener(new VerifiedHighLevelClickListener(this, contactName));
         break;
      default:
         Preconditions.checkNotNull(this).verificationStatusView.setOnClickListener(null);
         break;
      }

      if(profile != null) {
         tag = profile.tag;
      }

      InfoCard profileCard = (InfoCard)this.profileView.findViewById(R.id.business_profile_card);
      if(profile != null) {
         // the profile is empty when it has no non-empty website and no other field set
         boolean isEmpty;
         // The loop stops at the first non-empty website, which alone marks the profile non-empty.
         // For example, websites ["", "a.com"] give isEmpty false without the description being
         // checked.
         Iterator<String> websiteIterator = profile.websites.iterator();
         while(true) {
            if(!websiteIterator.hasNext()) {
               isEmpty = TextUtils.isEmpty(profile.description) && profile.category == null && TextUtils.isEmpty(profile.email) && TextUtils.isEmpty(profile.address) && profile.longitude == null && profile.latitude == null && profile.hours == null;
               break;
            }

            if(!TextUtils.isEmpty(websiteIterator.next())) {
               isEmpty = false;
               break;
            }
         }

         if(!isEmpty) {
            profileCard.setVisibility(View.VISIBLE);
            Preconditions.checkNotNull(this).descriptionField.setValue(profile.description, new StatsEventClickListener(this));
            // When there is a description, the verification flag picks its styling: a text colour
            // when on, an icon when off.
            if(!TextUtils.isEmpty(profile.description)) {
               if(this.isVerificationCheckEnabled()) {
                  this.descriptionField.setTextColor(android.support.v4.content.ContextCompat.getColor(this.activity, R.color.list_item_info));
               } else {
                  this.descriptionField.setIcon(R.drawable.ic_business_description);
               }
            }

            // With the flag off, every extra field goes through the binder. With it on, only a
            // summary of which field kinds are present is shown, and taps on it go to
            // ExtraFieldsClickListener with the chat.
            if(!this.isVerificationCheckEnabled()) {
               if(this.fieldsBinder == null) {
                  ViewStub extraFieldsStub = (ViewStub)this.profileView.findViewById(R.id.business_profile_extra_fields_stub);
                  extraFieldsStub.setLayoutResource(R.layout.smb_business_profile_extra_fields_card);
                  View extraFieldsView = extraFieldsStub.inflate();
                  ViewInflater.applyResources(this.strings, extraFieldsView);
                  this.fieldsBinder = new BusinessProfileFieldsBinder(this.activity, extraFieldsView, chat, false);
               }

               this.fieldsBinder.bind(profile);
            } else {
               List<String> subtitles = new ArrayList<>();
               if(profile.hours != null) {
                  subtitles.add(this.strings.getString(R.string.business_details_subtitle_hours));
               }

               // The address counts when it is set or when both coordinates are set; a lone
               // latitude or longitude does not count.
               if(profile.address != null || profile.latitude != null && profile.longitude != null) {
                  subtitles.add(this.strings.getString(R.string.business_details_subtitle_address));
               }

               if(profile.category != null) {
                  subtitles.add(this.strings.getString(R.string.business_details_subtitle_category));
               }

               if(profile.email != null) {
                  subtitles.add(this.strings.getString(R.string.business_details_subtitle_email));
               }

               if(profile.websites != null && !profile.websites.isEmpty()) {
                  int websiteCount = 0;
                  boolean hasInstagram = false;

                  // Empty entries are skipped. Each remaining entry gets an http scheme if needed,
                  // is parsed, and has its host compared case-insensitively with the four
                  // Instagram hosts. For example, ["a.com", "", "instagram.com/x", "b.org"] gives
                  // websiteCount 2, which adds the plural website subtitle and then the Instagram
                  // subtitle once.
                  for(String website : profile.websites) {
                     if(!TextUtils.isEmpty(website)) {
                        Uri uri = Uri.parse(BusinessUrlUtils.ensureHttpScheme(website));
                        boolean isInstagram = uri.getHost().equalsIgnoreCase("www.instagram.com") || uri.getHost().equalsIgnoreCase("instagram.com") || uri.getHost().equalsIgnoreCase("instagr.am") || uri.getHost().equalsIgnoreCase("www.instagr.am");
                        if(isInstagram) {
                           hasInstagram = true;
                           continue;
                        }

                        websiteCount++;
                     }
                  }

                  if(websiteCount > 0) {
                     subtitles.add(this.strings.getString(websiteCount > 1 ? R.string.business_details_subtitle_websites : R.string.business_details_subtitle_website));
                  }

                  if(hasInstagram) {
                     subtitles.add(this.strings.getString(R.string.business_details_subtitle_instagram));
                  }
               }

               // Joins the subtitles into one display string. With no subtitles the summary is
               // empty and nothing is inflated.
               String summary = ListFormatter.format(this.strings, true, subtitles);
               if(this.otherDetailsView == null && !TextUtils.isEmpty(summary)) {
                  ViewStub otherDetailsStub = (ViewStub)this.profileView.findViewById(R.id.other_business_details_stub);
                  otherDetailsStub.setLayoutResource(R.layout.smb_other_business_details_action_view_layout);
                  this.otherDetailsView = otherDetailsStub.inflate();
                  ViewInflater.applyResources(this.strings, this.otherDetailsView);
                  ((WaTextView)this.otherDetailsView.findViewById(R.id.other_business_details_info)).setText(summary);
                  this.profileView.findViewById(R.id.other_business_details_separator).setVisibility(View.VISIBLE);
                  this.otherDetailsView.setOnClickListener(new ExtraFieldsClickListener(this, chat));
               }
            }
         } else {
            profileCard.setVisibility(View.GONE);
         }
      } else {
         profileCard.setVisibility(View.GONE);
      }

      Preconditions.checkNotNull(this).blankDetailsText.setVisibility(View.GONE);
      if(fetch) {
         // The progress dialog is shown only when no profile is cached, so refreshing an already
         // rendered profile runs without it.
         boolean showProgress = profile == null;
         // Cancelling with interruption leaves only the newest request running. The old task's
         // onCancelled still dismisses the dialog.
         if(this.fetchTask != null) {
            this.fetchTask.cancel(true);
         }

         // Passes the tag from the cached profile, or null when there is no profile.
         this.fetchTask = new BusinessProfileCard.BusinessProfileFetchTask(this.activity, showProgress, this.getJid(), tag);
         AppInfo.getInstance().execute(this.fetchTask, new Void[0]);
         this.loadCatalog(this.getJid(), useCachedCatalog);
         // The stats event with action 1 is logged only for broadcast chats and only on fetching
         // binds.
         if(chat.isBroadcast()) {
            FieldStatsEvent event = new FieldStatsEvent();
            event.action = 1;
            event.jid = jidUser;
            this.fieldStatsLogger.log(event);
         }
      }
   }

   private boolean isVerificationCheckEnabled() {
      return this.verificationCheck.isEnabled().booleanValue();
   }

   /**
    * Sends one profile request for jid and tag in the background and wraps it with the activity's
    * progress dialog. The activity is held through a WeakReference so the task does not keep it
    * alive. Each callback skips the dialog call once the reference is cleared.
    */
   public static final class BusinessProfileFetchTask extends AsyncTask {
      private final ConnectionSession connectionSession = ConnectionSession.getInstance();
      private final WeakReference<DialogToastActivity> activityRef;
      private final boolean showProgress;
      private final Jid jid;
      private final String tag;

      BusinessProfileFetchTask(DialogToastActivity activity, boolean showProgress, Jid jid, String tag) {
         this.activityRef = new WeakReference<>(activity);
         this.showProgress = showProgress;
         this.jid = jid;
         this.tag = tag;
      }

      @Override
      protected final Object doInBackground(Object[] params) {
         ConnectionSession session = this.connectionSession;
         Jid jid = this.jid;
         String tag = this.tag;
         // When not connected, nothing is sent and the task just finishes, so onPostExecute still
         // dismisses the dialog.
         if(session.connectionState.connected) {
            Log.i("app/send-get-biz-profile jid=" + jid);
            MessageChannel channel = session.messageChannel;
            // Message.obtain sets what to 0, arg1 to 132 and arg2 to 0. The request fields travel
            // in its data Bundle, with id explicitly null.
            Message message = Message.obtain(null, 0, 132, 0);
            Bundle data = message.getData();
            data.putString("id", (String)null);
            data.putString("jid", jid.user);
            data.putString("tag", tag);
            channel.send(message);
         }

         return null;
      }

      @Override
      protected final void onCancelled() {
         DialogToastActivity activity = this.activityRef.get();
         if(activity != null) {
            activity.dismissProgressDialog();
         }
      }

      @Override
      protected final void onPostExecute(Object result) {
         DialogToastActivity activity = this.activityRef.get();
         if(activity != null) {
            activity.dismissProgressDialog();
         }
      }

      @Override
      protected final void onPreExecute() {
         if(this.showProgress) {
            DialogToastActivity activity = this.activityRef.get();
            if(activity != null) {
               activity.showProgressDialog(R.string.business_edit_profile_loading);
            }
         }
      }
   }
}
