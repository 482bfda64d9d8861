/*
 * Persists status ads in a SQLite database with two tables, ads and actors, linked by the fbid
 * column. insertAd writes an ad row and its actor row in one transaction, and saveAd is the public
 * way in. The three query methods select ad rows by seen flag or by expiration time. Each cursor
 * row goes to readAd, which rebuilds the matching StatusAd subclass and looks up its actor by
 * fbid. Rows that fail any of readAd's checks are left out of the returned list rather than
 * raising an error.
 */
package com.NorviLin.ads;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.NorviLin.core.AppComponent;

import java.util.ArrayList;
import java.util.List;

public class AdStore {
   public static volatile AdStore instance;
   /**
    * Built once from the component's context and shared by every read and write below.
    */
   final StatusAdOpenHelper helper;

   public AdStore(AppComponent appComponent) {
      this.helper = new StatusAdOpenHelper(appComponent.context);
   }

   /**
    * Looks up the actor row with this fbid. Returns null when there is no such row, or when any of
    * name, photo_url, photo_mimetype, fb_deeplink or fb_url is null. The jid and both ig_ columns
    * may be null. Try-with-resources closes the cursor on every path.
    */
   private static AdActor getActor(SQLiteDatabase database, String fbid) {
      try (Cursor cursor = database.query("actors", AdDbColumns.actorColumns, "fbid=?", new String[]{fbid}, (String)null, (String)null, (String)null)) {
         if(!cursor.moveToFirst()) {
            return null;
         }

         String name = getString(cursor, "name");
         String jid = getString(cursor, "jid");
         String photoUrl = getString(cursor, "photo_url");
         String photoMimetype = getString(cursor, "photo_mimetype");
         String fbDeeplink = getString(cursor, "fb_deeplink");
         String fbUrl = getString(cursor, "fb_url");
         String igDeeplink = getString(cursor, "ig_deeplink");
         String igUrl = getString(cursor, "ig_url");
         if(name == null || photoUrl == null || photoMimetype == null || fbDeeplink == null || fbUrl == null) {
            return null;
         }

         return new AdActor(fbid, name, jid, photoUrl, photoMimetype, fbDeeplink, fbUrl, igDeeplink, igUrl);
      }
   }

   /**
    * Turns the cursor's current row into a StatusAd and returns null at the first failed check.
    * The row needs a non-empty tracking token, type 1 or 2, and media type 1 or 2. It also needs
    * non-empty media id, mimetype and url, a non-empty fbid with a valid actor, and a non-empty
    * call to action. The cursor is only read, never moved, so the caller keeps control of
    * iteration.
    */
   private static StatusAd readAd(SQLiteDatabase database, Cursor cursor) {
      String trackingToken = getString(cursor, "tracking_token");
      if(TextUtils.isEmpty(trackingToken)) {
         return null;
      } else {
         int type = cursor.getInt(cursor.getColumnIndex("type"));
         if(type != 1 && type != 2) {
            return null;
         } else {
            long expirationServerTimeMillis = cursor.getLong(cursor.getColumnIndex("expiration_server_time_millis"));
            int mediaType = cursor.getInt(cursor.getColumnIndex("creative_media_type"));
            if(mediaType != 2 && mediaType != 1) {
               return null;
            } else {
               String mediaId = getString(cursor, "creative_media_id");
               String mediaMimetype = getString(cursor, "creative_media_mimetype");
               String mediaUrl = getString(cursor, "creative_media_url");
               if(!TextUtils.isEmpty(mediaId) && !TextUtils.isEmpty(mediaMimetype) && !TextUtils.isEmpty(mediaUrl)) {
                  long mediaSize = cursor.getLong(cursor.getColumnIndex("creative_media_size"));
                  StatusAd.StatusAdMedia media = new StatusAd.StatusAdMedia(mediaType, mediaId, mediaMimetype, mediaUrl, mediaSize);
                  // The caption is optional and may be null; of the action texts only the call to
                  // action is required below.
                  String caption = getString(cursor, "creative_caption");
                  int actionType = cursor.getInt(cursor.getColumnIndex("action_type"));
                  String actionCta = getString(cursor, "action_cta");
                  String linkUrl = getString(cursor, "action_link_url");
                  String linkDomain = getString(cursor, "action_link_domain");
                  String linkImageUrl = getString(cursor, "action_link_image_url");
                  String linkImageMimetype = getString(cursor, "action_link_image_mimetype");
                  String linkTitle = getString(cursor, "action_link_title");
                  String linkSnippet = getString(cursor, "action_link_snippet");
                  String prefill = getString(cursor, "action_prefill");
                  String fbid = getString(cursor, "fbid");
                  if(TextUtils.isEmpty(fbid)) {
                     return null;
                  } else {
                     // getActor runs only after every earlier check has passed, so a rejected row
                     // costs no second query.
                     AdActor actor = getActor(database, fbid);
                     if(actor == null) {
                        return null;
                     } else if(TextUtils.isEmpty(actionCta)) {
                        return null;
                     } else {
                        StatusAd ad;
                        // action_type 1 gives a ProfileAd and 2 gives a MessageAd carrying
                        // action_prefill, which may be null. 3 gives a LinkAd only when link url,
                        // domain and title are all non-empty. Any other value rejects the row.
                        switch(actionType) {
                        case 1:
                           ad = new ProfileAd(trackingToken, type, expirationServerTimeMillis, actionCta, caption, actor, media);
                           break;
                        case 2:
                           ad = new MessageAd(trackingToken, type, expirationServerTimeMillis, actionCta, caption, actor, media, prefill);
                           break;
                        case 3:
                           if(!TextUtils.isEmpty(linkUrl) && !TextUtils.isEmpty(linkDomain) && !TextUtils.isEmpty(linkTitle)) {
                              // a link image needs its mimetype
                              if(!TextUtils.isEmpty(linkImageUrl) && TextUtils.isEmpty(linkImageMimetype)) {
                                 return null;
                              }

                              ad = new LinkAd(trackingToken, type, expirationServerTimeMillis, actionCta, caption, actor, media, linkUrl, linkDomain, linkImageUrl, linkImageMimetype, linkTitle, linkSnippet);
                              break;
                           }

                           return null;
                        default:
                           return null;
                        }

                        return ad;
                     }
                  }
               } else {
                  return null;
               }
            }
         }
      }
   }

   /**
    * Passes getColumnIndex straight to getString, so the column must be among those the query
    * selected. A NULL value comes back as null, which the callers test.
    */
   private static String getString(Cursor cursor, String column) {
      return cursor.getString(cursor.getColumnIndex(column));
   }

   // ads that expired more than an hour before the given server time
   public final List<StatusAd> getExpiredAds(long serverTimeMillis) {
      SQLiteDatabase database = this.helper.getReadableDatabase();
      List<StatusAd> ads = new ArrayList<>();
      // The bound cutoff is serverTimeMillis minus 3,600,000 ms. For example, serverTimeMillis
      // 10,000,000 gives 6,400,000: an ad expiring at 6,399,999 is returned and one at 6,400,000
      // is not.
      try (Cursor cursor = database.query("ads", AdDbColumns.adColumns, "expiration_server_time_millis <? ", new String[]{String.valueOf(serverTimeMillis - 3600000L)}, (String)null, (String)null, (String)null)) {
         // Rows that readAd rejects are skipped, so the list can be shorter than the number of
         // matching rows.
         while(cursor != null && cursor.moveToNext()) {
            StatusAd ad = readAd(database, cursor);
            if(ad != null) {
               ads.add(ad);
            }
         }
      }

      return ads;
   }

   /**
    * Maps every field of the ad and of its actor to columns, always writing seen as false. Link
    * columns are filled only for a LinkAd and action_prefill only for a MessageAd, so other ad
    * kinds leave those columns unset.
    */
   final boolean insertAd(StatusAd ad) {
      ContentValues adValues = new ContentValues();
      ContentValues actorValues = new ContentValues();
      adValues.put("tracking_token", ad.trackingToken);
      adValues.put("type", Integer.valueOf(ad.type));
      adValues.put("expiration_server_time_millis", Long.valueOf(ad.expirationServerTimeMillis));
      adValues.put("seen", Boolean.valueOf(false));
      adValues.put("creative_media_type", Integer.valueOf(ad.media.type));
      adValues.put("creative_media_id", ad.media.id);
      adValues.put("creative_media_mimetype", ad.media.mimetype);
      adValues.put("creative_media_url", ad.media.url);
      adValues.put("creative_media_size", Long.valueOf(ad.media.size));
      adValues.put("creative_caption", ad.caption);
      adValues.put("action_type", Integer.valueOf(ad.actionType));
      adValues.put("action_cta", ad.actionCta);
      if(ad instanceof LinkAd) {
         LinkAd linkAd = (LinkAd)ad;
         adValues.put("action_link_url", linkAd.linkUrl);
         adValues.put("action_link_domain", linkAd.linkDomain);
         adValues.put("action_link_image_url", linkAd.linkImageUrl);
         adValues.put("action_link_image_mimetype", linkAd.linkImageMimetype);
         adValues.put("action_link_title", linkAd.linkTitle);
         adValues.put("action_link_snippet", linkAd.linkSnippet);
      } else if(ad instanceof MessageAd) {
         adValues.put("action_prefill", ((MessageAd)ad).prefill);
      }

      adValues.put("fbid", ad.actor.fbid);
      actorValues.put("fbid", ad.actor.fbid);
      actorValues.put("name", ad.actor.name);
      actorValues.put("jid", ad.actor.jid);
      actorValues.put("photo_url", ad.actor.photoUrl);
      actorValues.put("photo_mimetype", ad.actor.photoMimetype);
      actorValues.put("fb_deeplink", ad.actor.fbDeeplink);
      actorValues.put("fb_url", ad.actor.fbUrl);
      actorValues.put("ig_deeplink", ad.actor.igDeeplink);
      actorValues.put("ig_url", ad.actor.igUrl);
      SQLiteDatabase database = this.helper.getWritableDatabase();
      // Both inserts share one transaction, so the ad and its actor are committed together.
      // endTransaction in finally rolls back if either insert throws before
      // setTransactionSuccessful.
      database.beginTransaction();

      try {
         // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE. A row that clashes on a unique
         // constraint is deleted and replaced by this one, including the seen flag reset to false.
         database.insertWithOnConflict("ads", (String)null, adValues, 5);
         database.insertWithOnConflict("actors", (String)null, actorValues, 5);
         database.setTransactionSuccessful();
      } finally {
         database.endTransaction();
      }

      return false;
   }

   public final void saveAd(StatusAd ad) {
      // The boolean from insertAd is dropped here.
      insertAd(ad);
   }

   public final List<StatusAd> getUnseenAds() {
      List<StatusAd> ads = new ArrayList<>();
      SQLiteDatabase database = this.helper.getReadableDatabase();
      // Unseen rows come back highest _id first. The selection is a literal, so no arguments are
      // bound.
      try (Cursor cursor = database.query("ads", AdDbColumns.adColumns, "seen=0", (String[])null, (String)null, (String)null, "_id DESC")) {
         while(cursor != null && cursor.moveToNext()) {
            StatusAd ad = readAd(database, cursor);
            if(ad != null) {
               ads.add(ad);
            }
         }
      }

      return ads;
   }

   public final List<StatusAd> getSeenAds() {
      SQLiteDatabase database = this.helper.getReadableDatabase();
      List<StatusAd> ads = new ArrayList<>();
      // Applies the same per-row filtering as the other queries. There is no ORDER BY, so rows
      // come back in whatever order SQLite returns them.
      try (Cursor cursor = database.query("ads", AdDbColumns.adColumns, "seen=?", new String[]{"1"}, (String)null, (String)null, (String)null)) {
         while(cursor != null && cursor.moveToNext()) {
            StatusAd ad = readAd(database, cursor);
            if(ad != null) {
               ads.add(ad);
            }
         }
      }

      return ads;
   }

   /** Ads already shown once: they are not shown again. */
   public final List<StatusAd> getStaleAds() {
      return getSeenAds();
   }
}
