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

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    return GB.lookupDisplayName(this, (String[])paramArrayOfObject);
  }

  protected final void onPostExecute(Object paramObject)
  {
    String str = (String)paramObject;
    super.onPostExecute(str);
    try
    {
      StringBuilder localStringBuilder = new StringBuilder().append(str).append(" ");
      Context localContext = this.context;
      int i = GB.conversation_contact_online();
      GB.OnlineContactsDO(localContext, localStringBuilder.append(localContext.getString(i)).toString());
      return;
    }
    catch (Exception localException)
    {
    }
  }

  public String resolveDisplayName(String... paramArrayOfString)
  {
    String str1 = paramArrayOfString[0];
    try
    {
      Uri localUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(str1));
      Cursor localCursor = this.context.getContentResolver().query(localUri, new String[] { "display_name", "number" }, null, null, null);
      try
      {
        if (localCursor.moveToFirst())
        {
          String str2 = localCursor.getString(localCursor.getColumnIndex("display_name"));
          if (str2 != null)
            return str2;
        }
      }
      finally
      {
        if (localCursor != null)
          localCursor.close();
      }
      if (GB.getContactName(this.context, str1) != null)
        return GB.getContactName(this.context, str1);
      return str1;
    }
    catch (NullPointerException localNullPointerException)
    {
      if (str1 != null)
        return str1;
    }
    return "";
  }
}
