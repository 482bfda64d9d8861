/*
 * Contract for a message that adds its encrypted media payload to a SendContext; VideoMessage
 * implements it.
 */
package com.NorviLin.protocol.media;

import android.content.Context;

import com.NorviLin.AppConfig2;
import com.NorviLin.localizedtext.ActionMessage.CallProto.SendContext;

public abstract interface EncryptedSender
{
  public abstract void send(Context context, AppConfig2 appConfig, SendContext sendContext, boolean cancellable, boolean skipThumbnail);
}
