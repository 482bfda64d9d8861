/*
 * Media message of type 3, the type that carries a streaming Sidecar. Parsing from an
 * IncomingMessage runs the shared VideoMessageBase parse, then stores sidecar bytes when a media
 * key came with them; copies made through create or copyWithMedia carry the sidecar over if the
 * source had loaded one. send asks the base for a filled MediaProto builder, adds the sidecar
 * bytes and hands the builder to the SendContext. The Sidecar is created lazily on the first
 * getSidecar call.
 */
package com.NorviLin.protocol.media;

import android.content.Context;

import com.NorviLin.AppConfig2;
import com.NorviLin.localizedtext.ActionMessage.CallProto.MediaProto;
import com.NorviLin.localizedtext.ActionMessage.CallProto.SendContext;
import com.NorviLin.protocol.IncomingMessage;
import com.NorviLin.protocol.Message2;
import com.NorviLin.protocol.Sidecar;
import com.lanvedor.MediaData;
import com.lanvedor.util.Log;
import com.lanvedor.util.MediaUtils;
import com.lanvedor.util.Preconditions;

public final class VideoMessage extends VideoMessageBase
                       implements MessageCreator, EncryptedSender
{
  /**
   * Created on the first getSidecar call and reused afterwards, under this message's lock.
   */
  private Sidecar sidecar;
  
  public VideoMessage(IncomingMessage incomingMessage, MediaProto mediaProto, boolean acceptNoMediaIntegrityProofs, boolean embedThumbnail) throws MediaUtils.MediaException {
		// Any MediaException from the base checks stops construction before the sidecar is read.
		super(incomingMessage, mediaProto, acceptNoMediaIntegrityProofs, embedThumbnail, (byte)3);
		MediaData media = Preconditions.checkNotNull(this.mediaData);
		// Sidecar bytes are read only when a media key came with the proto; empty bytes leave the
		// sidecar uncreated, so a later getSidecar makes an unloaded one.
		if (mediaProto.hasMediaKey()) {
			byte[] sidecarBytes = mediaProto.sidecar.c();
			if (sidecarBytes != null && sidecarBytes.length > 0) {
				getSidecar().setData(sidecarBytes);
			}
		}

		MediaUtils.applyMediaInfo(media, mediaProto.mediaInfo);
		// Registration comes last, once the message is fully built.
		incomingMessage.register(this);
  }
  
 
  private VideoMessage(VideoMessage imageMessage, MessageKey messageKey, long timestamp, MediaData mediaData, boolean sameFile)
  {
	    super(imageMessage, messageKey, timestamp, mediaData, sameFile);
	    // Only sidecar-typed copies carry a sidecar over.
	    if (Sidecar.isSidecarType(this.type)) {
	      Sidecar sourceSidecar = imageMessage.getSidecar();
	      boolean loaded;
	      // The flag is read under the source sidecar's lock, the lock applySidecar writes it
	      // under.
	      synchronized (sourceSidecar) {
		loaded = sourceSidecar.loaded;
	      } 
	      if (loaded) {
		  // setData also marks the copy pending, and null source bytes clear the copy's
		  // hasStreamingSidecar flag.
		  Preconditions.checkNotNull(getSidecar()).setData(sourceSidecar.getData());
	      } else {
		  String logPrefix = "FMessageVideo/Cloned message should have sidecar, but original message doesn't have it: sidecar=";
		  Log.e(logPrefix + sourceSidecar);
	      } 
	    } 
  }
  
  
  public VideoMessage(MessageKey key, long timestamp)
  {
    super(key, timestamp, (byte)3);
  }
  
  
  /**
   * Copy with new media data and sameFile false; contextInfo is cleared so the copy takes no
   * context from the source.
   */
  public final MediaMessage copyWithMedia(Message2.MessageKey key, long timestamp, MediaData mediaData)
  {
    Preconditions.checkNotNull(mediaData);
    VideoMessage copy = new VideoMessage(this, key, timestamp, mediaData, false);
    copy.contextInfo = null;
    return ((MediaMessage)copy);
  }
  
  

public Message2 create(MessageKey key) {

    // Reuses the source's timestamp and mediaData with sameFile true, and unlike copyWithMedia
    // keeps contextInfo.
    VideoMessage ret = new VideoMessage(this, key, timestamp, mediaData, true);
    return ret;
}
  
  
  public final void send(Context context, AppConfig2 appConfig, SendContext sendContext, boolean cancellable, boolean skipThumbnail)
  {
	 MediaProto.MediaProtoBuilder builder = buildEncryptedMessage(context, appConfig, sendContext, cancellable, skipThumbnail);
    
    MediaData media = this.mediaData;
    // A null builder means buildEncryptedMessage already rejected the media data, so the message
    // is logged and nothing is added.
    if ((media == null) || ((!cancellable) && (media.mediaKey == null)) || (builder == null)) {
      Log.w("FMessageVideo/unable to send encrypted media message due to missing mediaKey; message.key=" + this.key + "; media_wa_type=" + this.type);
    } else {
      // getData logs an error when the sidecar was never loaded and then returns null, so no
      // sidecar is added.
      if (getSidecar().getData() != null)
        builder.setStreamingSidecar(com.google.c.e.a(getSidecar().getData()));
      sendContext.addMedia(builder);
    } 
  }
  
  
  public final synchronized Sidecar getSidecar() {
    if (this.sidecar == null)
      this.sidecar = new Sidecar(this); 
    return this.sidecar;
  }
}
