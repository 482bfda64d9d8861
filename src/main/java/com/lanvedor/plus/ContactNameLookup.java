/*
 * Takes a phone number, obtains a display name for it and passes that name with a localized string
 * to GB.OnlineContactsDO. doInBackground delegates to GB.lookupDisplayName. resolveDisplayName
 * first queries the contacts filter URI, then tries GB.getContactName, and otherwise falls back to
 * the number itself.
 */
package com.lanvedor.plus;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Contacts;

import com.gb.atnfas.GB;

public final class ContactNameLookup extends AsyncTask
{
  private Context context;

  public ContactNameLookup(Context c)
  {
    this.context = c;
  }

  protected final Object doInBackground(Object[] params)
  {
    return GB.lookupDisplayName(this, (String[])params);
  }

  protected final void onPostExecute(Object result)
  {
    String displayName = (String)result;
    super.onPostExecute(displayName);
    try
    {
      // The message is the name, a space, and then the string whose id
      // GB.conversation_contact_online returns; any exception here is swallowed and nothing is
      // passed on.
      StringBuilder message = new StringBuilder().append(displayName).append(" ");
      Context ctx = this.context;
      int onlineStringId = GB.conversation_contact_online();
      GB.OnlineContactsDO(ctx, message.append(ctx.getString(onlineStringId)).toString());
      return;
    }
    catch (Exception e)
    {
    }
  }

  public String resolveDisplayName(String... params)
  {
    String phoneNumber = params[0];
    try
    {
      Uri filterUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(phoneNumber));
      Cursor cursor = this.context.getContentResolver().query(filterUri, new String[] { "display_name", "number" }, null, null, null);
      try
      {
        // Only the first matching row is read; a null name there falls through to the
        // GB.getContactName lookup.
        if (cursor.moveToFirst())
        {
          String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
          if (displayName != null)
            return displayName;
        }
      }
      finally
      {
        // Closing in finally releases the cursor on both the early return and the fall-through.
        if (cursor != null)
          cursor.close();
      }
      if (GB.getContactName(this.context, phoneNumber) != null)
        return GB.getContactName(this.context, phoneNumber);
      return phoneNumber;
    }
    catch (NullPointerException e)
    {
      if (phoneNumber != null)
        return phoneNumber;
    }
    return "";
  }
}
