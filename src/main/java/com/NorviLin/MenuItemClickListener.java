/*
 * Lets a plain view act as a menu item. A click hands the captured MenuItem to
 * onOptionsItemSelected, the same entry point the options menu uses.
 */
package com.NorviLin;

import android.view.MenuItem;
import android.view.View;

final class MenuItemClickListener implements View.OnClickListener
{
    private final Conversation conversation;
    private final MenuItem menuItem;

    MenuItemClickListener(Conversation conversation, MenuItem menuItem)
    {
        this.conversation = conversation;
        this.menuItem = menuItem;
    }
    @Override
    public final void onClick(View view)
    {conversation.onOptionsItemSelected(menuItem);}
}
