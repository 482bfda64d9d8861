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
     * While the activity is active only the footer is hidden; otherwise a showing progress dialog
     * is dismissed.
     */
    public final void hideDialog()
    {
        if (ActivityUtils.isActive(conversation.activity))
        {conversation.footer.hide();}

        else if (conversation.progressDialog.isShowing())
        {conversation.progressDialog.dismiss();}
    }
}
