package com.NorviLin;

import com.lanvedor.util.ActivityUtils;

public final class HideDialogController
{
    private final Conversation conversation;

    public HideDialogController(Conversation conversation)
    {
        this.conversation = conversation;
    }

    /**
     * While the activity is active the footer is hidden and a showing progress dialog
     * is dismissed; otherwise nothing is done.
     */
    public final void hideDialog()
    {
        if (ActivityUtils.isActive(conversation.activity))
        {
            conversation.footer.hide();

            if (conversation.progressDialog != null && conversation.progressDialog.isShowing())
            {conversation.progressDialog.dismiss();}
        }
    }
}
