/*
 * Shows every field of one business profile, keyed by the jid string from the launching intent.
 * onCreate sets the title from the stored contact and binds the stored profile through a
 * BusinessProfileFieldsBinder. It then registers a listener that refreshes the title or the fields
 * when the changed jid matches. onDestroy unregisters that listener.
 */
package com.NorviLin.biz;

import android.os.Bundle;

import com.NorviLin.BaseActivity;
import com.NorviLin.ContactChangeNotifier;
import com.NorviLin.jid.Jid;
import com.NorviLin.R;
import com.NorviLin.contact.ContactNames;
import com.NorviLin.data.BizProfile;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.data.ChatStore;
import com.NorviLin.data.ContactStore;

public class BusinessProfileExtraFieldsActivity extends BaseActivity {
   public String jid;
   private ChatEntry2 chat;
   private BusinessProfileFieldsBinder fieldsBinder;
   private ContactNames contactNames;
   private final ContactStore contactStore = ContactStore.getInstance();
   private final ContactChangeNotifier contactChangeNotifier = ContactChangeNotifier.instance;
   private final ChatStore chatStore = ChatStore.getInstance();
   /**
    * Two overrides ignore jids other than this activity's: one refreshes the title and one rebinds
    * the fields. The no-argument override refreshes the title unconditionally.
    */
   private final ContactChangeNotifier.ContactChangeListener contactChangeListener = new ContactChangeNotifier.ContactChangeListener() {
      @Override
      public final void a() {
         BusinessProfileExtraFieldsActivity.this.updateTitle();
      }

      @Override
      protected final void a(Jid changedJid) {
         // A null changedJid is dropped before its user part is compared with the intent string.
         if(changedJid != null && changedJid.user.equals(BusinessProfileExtraFieldsActivity.this.jid)) {
            BusinessProfileExtraFieldsActivity.this.updateTitle();
         }
      }

      @Override
      protected final void b(Jid changedJid) {
         if(changedJid != null && changedJid.user.equals(BusinessProfileExtraFieldsActivity.this.jid)) {
            BusinessProfileExtraFieldsActivity.updateProfileFields(BusinessProfileExtraFieldsActivity.this);
         }
      }
   };

   public BusinessProfileExtraFieldsActivity() {
      this.contactNames = ContactNames.getInstance();
   }

   public final void updateTitle() {
      this.chat = this.contactStore.getContact(this.jid);
      this.setTitle(this.contactNames.getDisplayName(this.chat));
   }

   /**
    * Does nothing when no profile is stored or before onCreate has created the binder.
    */
   public static void updateProfileFields(BusinessProfileExtraFieldsActivity activity) {
      BizProfile profile = activity.contactStore.getProfile(activity.jid);
      if(profile != null && activity.fieldsBinder != null) {
         activity.fieldsBinder.bind(profile);
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.jid = this.getIntent().getStringExtra("jid");
      // Runs before the binder is constructed so that this.chat is already set when it is passed
      // in.
      this.updateTitle();
      android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      this.setContentView(R.layout.smb_extra_business_profile_activity_view);
      this.fieldsBinder = new BusinessProfileFieldsBinder(this, this.contentView, this.chat, true);
      updateProfileFields(this);
      // Registered only after the first bind, so every callback finds the binder and title already
      // in place.
      this.contactChangeNotifier.register(this.contactChangeListener);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.contactChangeNotifier.unregister(this.contactChangeListener);
   }
}
