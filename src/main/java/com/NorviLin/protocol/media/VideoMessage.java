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

/**
 * Video message of type 3, which always has a sidecar created on first use.
 */
public final class VideoMessage extends VideoMessageBase
                       implements MessageCreator, EncryptedSender
{
  private Sidecar sidecar;
  
  /**
   * The base constructor validates the proto first. The sidecar is read only when a media key is
   * present, and empty sidecar bytes are skipped, so the sidecar is left unset rather than stored
   * as empty.
   */
  public VideoMessage(IncomingMessage paramIncomingMessage, MediaProto paramMediaProto, boolean paramBoolean1, boolean paramBoolean2) throws MediaUtils.MediaException {
		super(paramIncomingMessage, paramMediaProto, paramBoolean1, paramBoolean2, (byte)3);
		MediaData localMediaData = Preconditions.checkNotNull(this.mediaData);
		if (paramMediaProto.hasMediaKey()) {
			byte[] arrayOfByte = paramMediaProto.sidecar.c();
			if (arrayOfByte != null && arrayOfByte.length > 0) {
				getSidecar().setData(arrayOfByte);
			}
		}

		MediaUtils.applyMediaInfo(localMediaData, paramMediaProto.mediaInfo);
		paramIncomingMessage.register(this);
  }
  
 
  /**
   * Clone constructor: a sidecar the source has loaded is copied through setData, which marks it
   * pending. A sidecar that is not loaded is only logged.
   */
  private VideoMessage(VideoMessage imageMessage, MessageKey messageKey, long paramLong, MediaData localMediaData, boolean paramBoolean)
  {
	    super(imageMessage, messageKey, paramLong, localMediaData, paramBoolean);
	    if (Sidecar.isSidecarType(this.type)) {
	      Sidecar sidecar1 = imageMessage.getSidecar();
	      boolean loaded;
	      // Reads the loaded flag under the sidecar's own monitor, the same lock its setters use.
	      synchronized (sidecar1) {
		loaded = sidecar1.loaded;
	      } 
	      if (loaded) {
		  Preconditions.checkNotNull(getSidecar()).setData(sidecar1.getData());
	      } else {
		  String str = "FMessageVideo/Cloned message should have sidecar, but original message doesn't have it: sidecar=";
		  Log.e(str + sidecar1);
	      } 
	    } 
  }
  
  
  public VideoMessage(MessageKey key, long paramLong)
  {
    super(key, paramLong, (byte)3);
  }
  
  
  /**
   * A copy made for new media drops contextInfo and passes false where create passes true.
   */
  public final MediaMessage copyWithMedia(Message2.MessageKey key, long paramLong, MediaData mediaData)
  {
    Preconditions.checkNotNull(mediaData);
    VideoMessage localVideoMessage = new VideoMessage(this, key, paramLong, mediaData, false);
    localVideoMessage.contextInfo = null;
    return ((MediaMessage)localVideoMessage);
  }
  
  

/**
 * Copies with this message's own timestamp and MediaData.
 */
public Message2 create(MessageKey key) {

    VideoMessage ret = new VideoMessage(this, key, timestamp, mediaData, true);
    return ret;
}
  
  
  /**
   * The checks repeat those in buildEncryptedMessage, and a null builder is also refused. The
   * sidecar is attached only when its data is not null.
   */
  public final void send(Context context, AppConfig2 appConfig, SendContext sendContext, boolean paramBoolean1, boolean paramBoolean2)
  {
	 MediaProto.MediaProtoBuilder localMediaProtoBuilder = buildEncryptedMessage(context, appConfig, sendContext, paramBoolean1, paramBoolean2);
    
    MediaData localMediaData = this.mediaData;
    if ((localMediaData == null) || ((!paramBoolean1) && (localMediaData.mediaKey == null)) || (localMediaProtoBuilder == null)) {
      Log.w("FMessageVideo/unable to send encrypted media message due to missing mediaKey; message.key=" + this.key + "; media_wa_type=" + this.type);
    } else {
      if (getSidecar().getData() != null)
        localMediaProtoBuilder.setStreamingSidecar(com.google.c.e.a(getSidecar().getData()));
      sendContext.addMedia(localMediaProtoBuilder);
    } 
  }
  
  
  /**
   * Created lazily under this object's lock, so only one sidecar exists per message.
   */
  public final synchronized Sidecar getSidecar() {
    if (this.sidecar == null)
      this.sidecar = new Sidecar(this); 
    return this.sidecar;
  }
}
