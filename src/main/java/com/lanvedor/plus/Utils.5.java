package com.lanvedor.plus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import com.NorviLin.Conversation;
import com.NorviLin.R;
import com.actionbarsherlock.app.ActionBar;
import com.gb.atnfas.GB;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener
{
	private static boolean debugEnabled = false;
	private PreferenceScreen preferenceScreen;
	private static boolean initialized = false;
	
	private static Bitmap getContactPhoto(final Context context, final String jid) 
	{
		final String[] project = new String[] {	ContactsContract.Data.DISPLAY_NAME,
		ContactsContract.Data._ID	};
		Uri uri = null;
		InputStream in = null;
		Bitmap imageBitmap = null;
		Cursor cursor = null;
		String contact = null;
		Long _id = null;

		try 
		{
			contact = jid.substring(0, jid.lastIndexOf("@"));
			final ContentResolver contentResolver = context.getContentResolver();
			uri = Uri.withAppendedPath( ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contact));
			cursor = contentResolver.query(uri, project, null, null, null);
			if ( null != cursor ) 
			{
				// If several contacts match, the last row wins, because uri is overwritten on
				// every pass.
				while ( cursor.moveToNext() )
				{
					_id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID));
					uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, _id);
				}
				cursor.close();
			}
			
			// If the lookup found no rows, uri is still the filter URI, not a contact URI.
			// openContactPhotoInputStream then gets that URI, and an IllegalArgumentException from
			// it is caught here.
			if (uri != null) 
			{
				in = ContactsContract.Contacts.openContactPhotoInputStream( contentResolver, uri );
				
				if (in != null) 
				{
					imageBitmap = BitmapFactory.decodeStream(in);
				}
			}
		} 
		catch ( IllegalArgumentException e ) 
		{
		} 
		catch ( StringIndexOutOfBoundsException sioobe ) 
		{
		}

		// Null when there is no match, no photo, or a caught failure. The photo stream is never
		// closed here.
		return imageBitmap;
	}
	
	public static boolean isGroupChat(Context context)
	{
		return context.getSharedPreferences("com.NorviLin_utils", 0).getBoolean("is_group_chat", false);
	}
	
	public static boolean isHebrew()
	{
		// This uses substring matching on the language code, so Hebrew ("iw"), Persian ("fa") and
		// Arabic ("ar") all count, despite the method name.
		return (Locale.getDefault().getLanguage().contains("iw") || Locale.getDefault().getLanguage().contains("fa") || Locale.getDefault().getLanguage().contains("ar"));
	}
	
	public static boolean isInstalled(String uri, Context context) 
	{
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		
		try 
		{
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			installed = false;
		}
		
		return installed;
	}

	public static boolean isMusic(Context context) 
	{
		String mediaExt = Utils.getUtilsPrefString(context, "mediafile_ext");
		return (mediaExt.equalsIgnoreCase(".mp3"));
	}
	
	public static boolean isfirstBubble(Context ctx)
	{
		// True only for bubble style "0" with the green bubble option off. A non-numeric stored
		// style throws NumberFormatException.
		return (Integer.parseInt(ctx.getSharedPreferences("com.NorviLin_utils", 0).getString("bubble_style_list", "0")) == 0 && !getUtilsPrefBoolean(ctx, "green_bubble_color_check"));
	}
	
	static String getApkPath(Context context, String pkgName) 
	{
		String apkPath = "";
		
		try 
		{
			// publicSourceDir is the path of the installed APK. An empty string means the package
			// is not installed.
			apkPath = context.getPackageManager().getApplicationInfo(pkgName, 0).publicSourceDir;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			apkPath = "";
		}
		
		return apkPath;
	}

	private static void updateLauncherIcon( Context ctx ) 
	{
		// When this preference is set, icon switching is skipped entirely and the stored
		// "app_icon" stays as it was.
		if ( getUtilsPrefBoolean( ctx, "disable_launcher_icon_check" ) )
			return;

		final PackageManager pm = ctx.getPackageManager();
		final ActivityManager am = (ActivityManager) ctx.getSystemService( Context.ACTIVITY_SERVICE);
		// The chosen icon id is compared with the last applied one so that components are toggled
		// and launchers killed only when the choice actually changes.
		final int launcherIconId = getAppIconValue( ctx ), lastIconId = getUtilsPrefInt( ctx, "app_icon" );
		if ( lastIconId == launcherIconId )
			return;

		// The new id is stored before the components change, so a second call with the same id
		// returns early at the check above.
		setUtilsPrefInt( ctx, "app_icon", launcherIconId );
		// Exactly one launcher alias is enabled: the one whose drawable matches the chosen icon
		// id. If the id matches none of them, every alias is disabled. DONT_KILL_APP keeps this
		// process alive while components toggle.
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-Plus") , launcherIconId == R.drawable.new_launcher_image ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-01") , launcherIconId == R.drawable.launcher_image1 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-02") , launcherIconId == R.drawable.launcher_image2 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-03") , launcherIconId == R.drawable.launcher_image3 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-04") , launcherIconId == R.drawable.launcher_image4 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-05") , launcherIconId == R.drawable.launcher_image5 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-06") , launcherIconId == R.drawable.launcher_image6 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-07") , launcherIconId == R.drawable.launcher_image7 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-08") , launcherIconId == R.drawable.launcher_image8 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-09") , launcherIconId == R.drawable.launcher_image9 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-10") , launcherIconId == R.drawable.launcher_image10 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-11") , launcherIconId == R.drawable.launcher_image11 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-12") , launcherIconId == R.drawable.launcher_image12 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-13") , launcherIconId == R.drawable.launcher_image13 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );
		pm.setComponentEnabledSetting( new ComponentName( ctx , "com.NorviLin.Main-14") , launcherIconId == R.drawable.launcher_image14 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP );

		final Intent chooser = new Intent(Intent.ACTION_MAIN);
		chooser.addCategory(Intent.CATEGORY_HOME);
		chooser.addCategory(Intent.CATEGORY_DEFAULT);

		// Restart the home launchers so the new icon shows up
		final List<ResolveInfo> resolved = pm.queryIntentActivities(chooser, 0);
		// Any home activity with no activityInfo is skipped; every other home package's background
		// process is killed so it reloads the icon.
		for (ResolveInfo ri : resolved)
			if (ri.activityInfo != null)
				am.killBackgroundProcesses(ri.activityInfo.packageName);
	}

	public static void listIntentInfo( final Intent intent )
	{
		final Bundle bundle = intent.getExtras();

		if ( bundle != null )
		{
			for ( String key : bundle.keySet() )
			{
				final Object value = bundle.get( key );

				// A null extra value would throw NullPointerException at toString.
				final String logValue = String.format( "%s %s (%s)", key, value.toString(), value.getClass().getName() );

				Log.e( "WhatsApp+ Intent info", logValue );
			}
		}
	}
	
	public static String log(String tag, Object msg) 
	{
		final String txt = msg.toString();
		Log.d( tag , txt);

		return txt;
	}

	
	@SuppressLint("SimpleDateFormat")
	public static String longMS2date(long milliseconds, boolean isRequiresMS) 
	{
	    // Create a DateFormatter object for displaying date in specified format.
	    final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS");
	    // With isRequiresMS set, the raw epoch value is appended: for example 0 gives "01-01-1970
	    // 00:00:00.000 / 0" in UTC.
	    return isRequiresMS ? formatter.format(new Date(milliseconds)) + " / " + milliseconds : formatter.format(new Date(milliseconds));
	}

	
	public static String msgToString(Message msg)
	{
		final String s = msg.toString();
		Log.e("msgToString",s);

		return s;
	}

	
	public static void notifyDialog(final Context context) 
	{
		final String[] choice = context.getResources().getStringArray(R.dimen.abc_dropdownitem_icon_width);
		final int selection = getAppPrefInt(context, "notify_selection");
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(getHideNotifyTitle(context)));
		builder.setSingleChoiceItems(choice, selection, new NotifyChoiceListener(context));
		builder.create().show();
	}
	
	public static void openChat(final Context context , String jid) 
	{
		try 
		{
			String into = jid;
			final Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data._ID}, ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", new String[]{into}, null);

			// moveToFirst already implies at least one row, so both tests agree. A null cursor
			// would throw NullPointerException, which is not caught here. The cursor is closed
			// only on this path.
			if (c.moveToFirst() && c.getCount() > 0) 
			{
				c.moveToFirst();
				String id = c.getString(0);

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/" + id));

				// Group jids ("@g.us") open the Conversation screen directly instead of the
				// contact data view. Both intents carry the jid extra and are pinned to the
				// package.
				if (into.contains("@g.us")) 
				{
					intent = new Intent(context, Conversation.class);
				}

				try 
				{
					intent.putExtra("jid", into);
					intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
					intent.setPackage("com.NorviLin");
					context.startActivity(intent);
				} 
				catch (ActivityNotFoundException e2) 
				{
					e2.printStackTrace();
				}

				c.close();
			}
		} 
		catch (CursorIndexOutOfBoundsException e3) 
		{
			e3.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when every nested condition below holds; each early return leaves the
	 * result false.
	 */
	public static boolean isAuthentic(Context context)
	{
		boolean authentic = false;

		int signature = context.getPackageManager().checkSignatures(context.getPackageName(), context.getResources().getString(R.string.donationKey));
		
		try
		{
			// If both packages resolve to APK paths containing "system", the check returns false.
			// Any exception from this probe is swallowed and the check carries on.
			if(getApkPath(context, context.getResources().getString(R.string.donationKey)).contains("system") && getApkPath(context, "es.donation").contains("system"))
				return authentic;
		}
		catch(Exception e){}

		// The presence of an odex file always yields false, before any signature or preference is
		// consulted.
		if(hasOdexFile(context))
			return authentic;
		
		File differentSourceLicense = new File(getApkPath(context, "es.donation"));
		
		// Passing needs a signature match with the donation package, or an installed "es.donation"
		// package whose APK path names an existing file.
		if(signature == PackageManager.SIGNATURE_MATCH || differentSourceLicense.exists())
		{
			// Either the app preference "prefl" is "s", or the stored donation "id" equals the
			// device's ANDROID_ID.
			if(getAppPrefString(context, "prefl").equals("s") || getDonationPrefString(context, "id").equals(android.provider.Settings.Secure.getString(context.getContentResolver(), "android_id")))
			{
				// When the alternate license package is present, its stored "h" value must equal
				// this exact number. Integer.parseInt throws if that value is empty or not
				// numeric, and nothing in this method catches it.
				if(!differentSourceLicense.exists() || Integer.parseInt(getDonationPrefString(context, "h")) == 1460605725)
				{
					// The version gate passes only when the version code is 0 or at least 5; codes
					// 1 through 4 leave the result false.
					if(!((getVersionCode(context) == 0) || (getVersionCode(context) >= 5)))
						return authentic;
					
					authentic = true;
				}
			}			
		}
		
		return authentic;
	}
	
	public static void paintActionBarHeader(Activity activity, ActionBar abHeader, String itemKey, String modeKey)
	{
		if(getUtilsPrefBoolean(activity, itemKey))
		{
			int color_picked = getUtilsPrefInt(activity, itemKey.replace("_check", "_picker"));
			ColorDrawable colorDrawable = new ColorDrawable(color_picked);

			try 
			{
				abHeader.setBackgroundDrawable(colorDrawable);
				// The solid color is set first. A gradient replaces it only when the mode
				// preference is 1 or 2.
				Drawable gradientDrawable = paintGradient(activity, color_picked, modeKey.replace("mode", "color_picker"), modeKey);
				
				if(gradientDrawable != null)
				{
					abHeader.setBackgroundDrawable(gradientDrawable);
				}
			} 
			catch (Exception e) 
			{
				Log.e("ERROR", e.toString());
			}
		}
	}
	
	public static void paintAttachIcons(Activity activity, View rl2)
	{
		TextView recordtextView = (TextView) rl2.findViewById(R.id.media_button_record);		
		if(recordtextView !=null)
		{
			setRecordText(activity, recordtextView);
			
		}
		if(recordtextView !=null)
		{
			setTVTextColor(activity, recordtextView, "chat_attach_icons_holo_text_color_check", Color.WHITE);
			
		}
		
		TextView photoTextView = (TextView) rl2.findViewById(R.id.media_button_photo);
		if(photoTextView !=null)
		{
			setTVTextColor(activity, photoTextView, "chat_attach_icons_holo_text_color_check", Color.WHITE);
		}
		
		TextView contactTextView = (TextView) rl2.findViewById(R.id.media_button_contact);
		if(contactTextView !=null)
		{
			setTVTextColor(activity, contactTextView, "chat_attach_icons_holo_text_color_check", Color.WHITE);
		}
		TextView galeryTextView = (TextView) rl2.findViewById(R.id.media_button_gallery);
		if(galeryTextView !=null)
		{
			setTVTextColor(activity, galeryTextView, "chat_attach_icons_holo_text_color_check", Color.WHITE);
		}
		TextView videoTextView = (TextView) rl2.findViewById(R.id.media_button_video);
		if(videoTextView !=null)
		{
			setTVTextColor(activity, videoTextView, "chat_attach_icons_holo_text_color_check", Color.WHITE);
		}
		TextView locationTextView = (TextView) rl2.findViewById(R.id.media_button_location);
		if(locationTextView !=null)
		{
			setTVTextColor(activity, locationTextView, "chat_attach_icons_holo_text_color_check", Color.WHITE);
		}
		TextView othersTextView = (TextView) rl2.findViewById(R.id.other_button_text);
		if(othersTextView !=null)
		{
			setTVTextColor(activity, othersTextView, "chat_attach_icons_holo_text_color_check", Color.WHITE);
		}
        TextView files2TextView = (TextView) rl2.findViewById(R.id.other_button_files2);
        if(files2TextView !=null)
        {
            setTVTextColor(activity, files2TextView, "chat_attach_icons_holo_text_color_check", Color.WHITE);
        }
		TextView forwardedTextView = (TextView) rl2.findViewById(R.id.media_button_audio);
		if(forwardedTextView !=null)
		{
			setTVTextColor(activity, forwardedTextView, "chat_attach_icons_holo_text_color_check", Color.WHITE);
		}
		int textColor = Color.WHITE;
		// Icons are tinted white by default, which leaves them unchanged under MULTIPLY, unless a
		// custom color is enabled.
		if(getBoolValuefromKey(activity, "chat_attach_icons_holo_color_check"))
		{
			textColor = getIntColorfromKey(activity, "chat_attach_icons_holo_color_picker");
		}		
		// Setting a color filter on a resource drawable may affect other users of the same shared
		// drawable state.
		activity.getResources().getDrawable(getActionAttachDrawableID()).setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
		updateOverflow(activity, "chat_attach_icons_holo_color_check");
		// The compound icons are swapped only when the holo-icons option is off. The tint
		// drawables load even if their views are absent.
		if(!getBoolValuefromKey(activity, "chat_attach_icons_holo_check"))
		{	
			Drawable recordImage = activity.getResources().getDrawable(getAttachRecordingDrawableID());
			recordImage.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
			if(recordtextView !=null)
			{			
				recordtextView.setCompoundDrawablesWithIntrinsicBounds(null, recordImage, null, null);			
			}
			Drawable photoImage = activity.getResources().getDrawable(getAttachPhotoDrawableID());
			photoImage.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
			if(photoTextView !=null)
			{
				photoTextView.setCompoundDrawablesWithIntrinsicBounds(null, photoImage, null, null);
			}
			Drawable contactImage = activity.getResources().getDrawable(getAttachContactDrawableID());
			contactImage.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
			if(contactTextView !=null)
			{	
				contactTextView.setCompoundDrawablesWithIntrinsicBounds(null, contactImage, null, null);
			}
			Drawable galeryImage = activity.getResources().getDrawable(getAttachGalleryDrawableID());
			galeryImage.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
			if(galeryTextView !=null)
			{	
				galeryTextView.setCompoundDrawablesWithIntrinsicBounds(null, galeryImage, null, null);
			}
			Drawable videoImage = activity.getResources().getDrawable(getAttachVideoDrawableID());
			videoImage.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
			if(videoTextView !=null)
			{	
				videoTextView.setCompoundDrawablesWithIntrinsicBounds(null, videoImage, null, null);
			}
			Drawable locationImage = activity.getResources().getDrawable(getAttachLocationDrawableID());
			locationImage.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);			
			if(locationTextView !=null)
			{
				locationTextView.setCompoundDrawablesWithIntrinsicBounds(null, locationImage, null, null);
			}
			Drawable filesImage = activity.getResources().getDrawable(2130837768);
			filesImage.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);			
			if(othersTextView !=null)
			{
				othersTextView.setCompoundDrawablesWithIntrinsicBounds(null, filesImage, null, null);
			}
			Drawable audioImage = activity.getResources().getDrawable(getAttachAudioDrawableID());
			audioImage.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);			
			if(forwardedTextView !=null)
			{
				forwardedTextView.setCompoundDrawablesWithIntrinsicBounds(null, audioImage, null, null);
			}
		}
	}
	public static void paintChatsActionbarIcons(Activity activity) 
	{
		if(getBoolValuefromKey(activity, "chats_header_icons_color_check"))
		{
			updateOverflow(activity, "chats_header_icons_color_check");
		}
		
	}
	
	public static void paintChatsRow(Context context, View row, int position) 
	{
		paintRow(context, row, position, "chats");
		// 67 is the fallback size passed when the size preference is unset.
		setViewSize(context, row, "conversations_bg_size_picker", 67);
	}

	public static void paintContactsRow(Context context, View row, int position) 
	{
		paintRow(context, row, position, "contacts");
		setViewSize(context, row, "contacts_bg_size_picker", 67);
	}

	public static void paintDownloadBtn(Context context, ImageButton iBtn) 
	{
		paintIBtn(context, iBtn, getDownloadDrawableID());
	}
	
	public static Drawable paintDrawable(Context context, int drawRes, String key) 
	{
		final Drawable unpaintedDrawable = context.getResources().getDrawable(drawRes);

        // Keys containing "_check" act as toggles, and their color is read from the matching
        // "_picker" key. Any other key is read directly as a color.
        if(key.contains("_check"))
        {
            if(GB.getBool(context, key))
            {
                unpaintedDrawable.setColorFilter( GB.getIntfromKey( context, key.replace("_check","_picker") ), PorterDuff.Mode.MULTIPLY );
            }
        }
        else 
        {
			unpaintedDrawable.setColorFilter( GB.getIntfromKey( context, key ), PorterDuff.Mode.MULTIPLY );
		}
		return unpaintedDrawable;
	}

	public static Drawable paintDrawable(Context context, Drawable drawable, String key) 
	{
		final Drawable unpaintedDrawable = drawable;

        if(key.contains("_check"))
        {
            if(getBoolValuefromKey(context, key))
            {
                unpaintedDrawable.setColorFilter( getIntColorfromKey( context, key.replace("_check","_picker") ), PorterDuff.Mode.MULTIPLY );
            }
        }
        else 
        {
			unpaintedDrawable.setColorFilter( getIntColorfromKey( context, key ), PorterDuff.Mode.MULTIPLY );
		}
		return unpaintedDrawable;
	}
	
	public static Drawable paintDrawable2(Context context, int drawRes, String key) 
	{
		final Drawable unpaintedDrawable = context.getResources().getDrawable(drawRes);

        if(key.contains("_check"))
        {
            if(GB.getBool(context, key))
            {
                // When the toggle is on, this variant tints with SRC_ATOP, which replaces the
                // drawable's colors, unlike MULTIPLY.
                unpaintedDrawable.setColorFilter( GB.getIntfromKey( context, key.replace("_check","_picker") ), PorterDuff.Mode.SRC_ATOP );
            }
        }
        else 
        {
			unpaintedDrawable.setColorFilter( GB.getIntfromKey( context, key ), PorterDuff.Mode.MULTIPLY );
		}
		return unpaintedDrawable;
	}
	
	public static Drawable paintDrawableI(Context context, int drawRes, String key) 
	{
		final Drawable unpaintedDrawable = context.getResources().getDrawable(drawRes);

        if(key.contains("_check"))
        {
            if(GB.getBool(context, key))
            {
                unpaintedDrawable.setColorFilter( GB.getIntfromKey( context, key.replace("_check","_picker") ), PorterDuff.Mode.MULTIPLY );
            }
            else 
			{
				// When the toggle is off, white MULTIPLY is applied, which leaves the image
				// unchanged but replaces any earlier filter.
				unpaintedDrawable.setColorFilter(Color.WHITE,  PorterDuff.Mode.MULTIPLY);
			}
        }
        else 
        {
			unpaintedDrawable.setColorFilter( GB.getIntfromKey( context, key ), PorterDuff.Mode.MULTIPLY );
		}
		return unpaintedDrawable;
	}
	
    public static void paintDrawableII(Context context, int drawRes, int color) 
	{
        final Drawable paintedDrawable = context.getResources().getDrawable(drawRes);
        paintedDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
    
	public static Drawable paintGradient(Context context, int color_picked, String key, String modeKey)
	{
		int[] clrs = new int[]{color_picked,getIntColorfromKey(context, key)};
		Drawable paintedDrawable = null;
		SharedPreferences prefs =  context.getSharedPreferences("com.NorviLin_utils", 0);
		// Mode 1 gives a vertical gradient and mode 2 a horizontal one. Any other value returns
		// null, so callers keep their solid color. A non-numeric mode throws
		// NumberFormatException.
		int drawRes = Integer.parseInt(prefs.getString(modeKey, "0"));

		if(drawRes==2)
		{					
			paintedDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,clrs);
		}

		if(drawRes==1)
		{	/* Gradient Mode */
			paintedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,clrs);
		}
		return paintedDrawable;
	}
	
	public static void paintIBtn(Context context, ImageButton iBtn, int drawRes) 
	{
		final Drawable unpaintedDrawable = context.getResources().getDrawable(drawRes);
		// The default tint is black at alpha 0x5C, roughly 36% opacity.
		int holTextColor =  Color.parseColor("#5C000000");

		if(getBoolValuefromKey(context, "chat_play_text_color_check"))
		{
			holTextColor = getIntColorfromKey(context, "chat_play_text_color_picker");
		}

		unpaintedDrawable.setColorFilter( holTextColor, PorterDuff.Mode.MULTIPLY );
		iBtn.setImageDrawable(unpaintedDrawable);
	}

	public static void paintPauseBtn(Context context, ImageButton iBtn) 
	{
		// Play and pause icons are swapped to the white variants only when a custom play color is
		// enabled.
		if(getBoolValuefromKey(context, "chat_play_text_color_check"))
			paintIBtn(context, iBtn, getPauseDrawableWhiteID());
	}

	public static void paintPlayBtn(Context context, ImageButton iBtn) 
	{
		if(getBoolValuefromKey(context, "chat_play_text_color_check"))
			paintIBtn(context, iBtn, getPlayDrawableWhiteID());
	}
	
	public static void paintRow(Context context, View row, int position, String keyStub) 
	{
		int rowColor = Color.WHITE;
		boolean hasDrawable = false;
		String modeKey = keyStub+"_gd_bg_odd_mode";		
		
		if(getUtilsPrefBoolean(context, keyStub+"_bg_odd_color_check"))
		{
			rowColor = getIntColorfromKey(context, keyStub+"_bg_odd_color_picker");
			hasDrawable = true;
		}
		
		// Odd positions (1, 3, 5 and so on) take the even-row color and mode when enabled.
		// Otherwise all rows use the odd settings.
		if(position % 2 == 1 && getUtilsPrefBoolean(context, keyStub+"_bg_even_color_check"))
		{
			rowColor = getIntColorfromKey(context, keyStub+"_bg_even_color_picker");
			modeKey = keyStub+"_gd_bg_even_mode";
			hasDrawable = true;
		}
		
		row.setBackgroundColor(rowColor);
		
		if(hasDrawable)
		{
			Drawable paintedDrawable = null;
			ColorDrawable colorDrawable = new ColorDrawable(rowColor);
			paintedDrawable = paintGradient(context, rowColor, modeKey.replace("mode", "color_picker"), modeKey);
			
			if(paintedDrawable != null)
			{
				row.setBackgroundDrawable(paintedDrawable);
			}
		}
	}
	
	public static void paintUploadBtn(Context context, ImageButton iBtn) 
	{
		paintIBtn(context, iBtn, getUploadDrawableID());
	}	
}
