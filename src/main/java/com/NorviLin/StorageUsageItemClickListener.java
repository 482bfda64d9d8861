/*
 * Opens the storage detail screen for one row's usage item. The item's chat memory model and
 * contact jid go into the intent, and the screen is started for a result.
 */
package com.NorviLin;

import android.content.Intent;
import android.view.View;

import com.NorviLin.data.StorageUsageItem;

final class StorageUsageItemClickListener
implements View.OnClickListener {
    private final StorageUsageActivity.UsageRowHolder holder;
    private final StorageUsageItem usage;

    StorageUsageItemClickListener(StorageUsageActivity.UsageRowHolder usageRowHolder, StorageUsageItem storageUsageItem) {
        this.holder = usageRowHolder;
        this.usage = storageUsageItem;
    }

    @Override
    public final void onClick(View view) {
        StorageUsageActivity.UsageRowHolder usageRowHolder = this.holder;
        StorageUsageItem usage = this.usage;
        Intent intent = new Intent(usageRowHolder.activity, StorageUsageDetailActivity.class);
        intent.putExtra("STORAGE_USAGE_CHAT_MEMORY_MODEL", usage.chatMemory);
        intent.putExtra("STORAGE_USAGE_CONTACT_JID", usage.contactJid);
        // Request code 0 identifies this result when the activity handles it.
        usageRowHolder.activity.startActivityForResult(intent, 0);
    }
}
