package com.NorviLin.protocol.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.NorviLin.AppConfig2;
import com.NorviLin.localizedtext.ActionMessage.CallProto.MediaProto;
import com.NorviLin.localizedtext.ActionMessage.CallProto.SendContext;
import com.NorviLin.protocol.IncomingMessage;
import com.NorviLin.protocol.Thumbnail;
import com.lanvedor.MediaData;
import com.lanvedor.util.Log;
import com.lanvedor.util.MediaUtils;
import com.lanvedor.util.MimeTypes;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.StringCodec;

/**
 * Shared parsing and building for video media protos. When acceptNoMediaIntegrityProofs is false,
 * every integrity field is required and checked. When it is true, only the fields that are present
 * are checked.
 */
public abstract class VideoMessageBase extends MediaMessage
                                implements MessageCreator, EncryptedSender
{
	  
  VideoMessageBase(IncomingMessage incomingMsg, MediaProto paramMediaProto, boolean acceptNoMediaIntegrityProofs, boolean embedThumbnail, byte paramByte)
    throws MediaUtils.MediaException
  {
    // Key and timestamp come from the incoming message. incomingMsg.timestamp must not be null, or
    // unboxing throws.
    this(incomingMsg.key, incomingMsg.timestamp.longValue(), paramByte);
    MediaData localMediaData = new MediaData();
    this.mediaData = localMediaData;
    if (paramMediaProto.hasMediaKey()) {
      // Without a media key, the message is rejected with code 16 unless missing integrity proofs
      // are accepted.
      MediaUtils.applyMediaKey(this, localMediaData, paramMediaProto.mediaKey.c());
    } else if (!acceptNoMediaIntegrityProofs) {
      Log.w("FMessageVideoBase/missing media key; message.key=" + this.key);
      throw new MediaUtils.MediaException(16);
    }

    if (paramMediaProto.hasMediaKeyTimestamp())
      localMediaData.mediaKeyTimestampMs = (paramMediaProto.mediaKeyTimestamp * 1000L);
    byte[] arrayOfByte = paramMediaProto.thumbnail.c();
    // Only a non-empty thumbnail sets type 1 and is stored; embedThumbnail decides whether it is
    // also written into the message.
    if (arrayOfByte.length > 0) {
      this.thumbnailType = 1;
      getThumbnail().storeThumbnail(arrayOfByte, embedThumbnail);
    } 
    if ((!acceptNoMediaIntegrityProofs) || (paramMediaProto.hasFileLength())) {
      // A length of zero or less is rejected with code 13.
      if (paramMediaProto.fileLength <= 0L) {
        Log.w("FMessageVideoBase/bogus media size received; file_length=" + paramMediaProto.fileLength + "; message.key=" + this.key);
        throw new MediaUtils.MediaException(13);
      }
      this.fileSize = paramMediaProto.fileLength;
    }
    // Width and height are taken together. When required, they are copied even if unset, and no
    // range check is done.
    if ((!acceptNoMediaIntegrityProofs) || ((paramMediaProto.hasWidth()) && (paramMediaProto.hasHeight()))) {
      localMediaData.width = paramMediaProto.width;
      localMediaData.height = paramMediaProto.height;
    } 
    if ((!acceptNoMediaIntegrityProofs) || (paramMediaProto.hasFileSha256())) {
      arrayOfByte = paramMediaProto.fileSha256.c();
      // A SHA-256 digest must be exactly 32 bytes. It is kept as Base64 with flag 2, so no line
      // breaks appear.
      if (arrayOfByte.length != 32) {
        Log.w("FMessageVideoBase/bogus sha-256 hash received; length=" + arrayOfByte.length + "; message.key=" + this.key);
        throw new MediaUtils.MediaException(14);
      }
      this.fileSha256 = Base64.encodeToString(arrayOfByte, 2);
    } 
    // The encrypted hash is only checked when present, even in strict mode.
    if (paramMediaProto.hasFileEncSha256()) {
      arrayOfByte = paramMediaProto.fileEncSha256.c();
      if (arrayOfByte.length != 32) {
        Log.w("FMessageVideoBase/bogus sha-256 hash received; length=" + arrayOfByte.length + "; message.key=" + this.key);
        throw new MediaUtils.MediaException(14);
      }
      this.fileEncSha256 = Base64.encodeToString(arrayOfByte, 2);
    } 
    if ((!acceptNoMediaIntegrityProofs) || (paramMediaProto.hasMimeType())) {
      // A mime type that MimeTypes does not recognise is rejected with code 17.
      if (MimeTypes.lookupMimeType(paramMediaProto.mimeType, true) == null) {
        Log.w("FMessageVideoBase/unrecognized video mime type; mimeType=" + paramMediaProto.mimeType + "; message.key=" + this.key);
        throw new MediaUtils.MediaException(17);
      }
      this.mimeType = paramMediaProto.mimeType;
    } 
    if ((!acceptNoMediaIntegrityProofs) || (paramMediaProto.hasFileHash())) {
      // File hash validation failure is reported with code 15.
      if (!MediaUtils.validateFileHash(paramMediaProto.fileHash, this.key))
      	
        throw new MediaUtils.MediaException(15);
      this.fileHash = paramMediaProto.fileHash;
    } 
    if (!TextUtils.isEmpty(paramMediaProto.contextInfo))
      this.contextInfo = StringCodec.decodeBounded(paramMediaProto.contextInfo, 65536); 
    if ((!acceptNoMediaIntegrityProofs) || (paramMediaProto.hasDirectPath()))
      localMediaData.directPath = paramMediaProto.directPath;
    // duration is copied as it is, with no validation.
    this.duration = paramMediaProto.duration;
    
    MediaUtils.applyMediaInfo(localMediaData, paramMediaProto.mediaInfo);
  }
   
  
  VideoMessageBase(MessageKey key, long paramLong, byte paramByte)
  {
    super(key, paramLong, paramByte);
  }
  

  
  VideoMessageBase(MediaMessage imageMessage, MessageKey messageKey, long paramLong, MediaData mediaData, boolean paramBoolean)
  {
    super(imageMessage, messageKey, paramLong, mediaData, paramBoolean);
    
  }

/**
 * Builds the outgoing proto, or returns null when MediaData is missing, or when the media key is
 * missing and cancellable is false. With cancellable false, every field is written even if empty.
 * With it true, empty fields are skipped.
 */
final MediaProto.MediaProtoBuilder buildEncryptedMessage(Context context, AppConfig2 appConfig, SendContext sendContext, boolean cancellable, boolean skipThumbnail)
  {
    MediaData mediaData = this.mediaData;
    Thumbnail thumbnail = getThumbnail();
    if ((mediaData == null) || ((!cancellable) && (mediaData.mediaKey == null))) {
      Log.w("FMessageVideoBase/unable to send encrypted media message due to missing mediaKey; message.key=" + this.key + "; media_wa_type=" + this.type);
    } else {
	      
    	MediaProto.MediaProtoBuilder localMediaProtoBuilder =  sendContext.getBuilder().createMediaProto();
    	
    	
      if ((!cancellable) || (!TextUtils.isEmpty(this.fileHash)))
        localMediaProtoBuilder.setFileHash(this.fileHash);
      if ((!cancellable) || (!TextUtils.isEmpty(this.mimeType)))
        localMediaProtoBuilder.setMimeType(this.mimeType);
      if ((!cancellable) || (!TextUtils.isEmpty(this.fileSha256)))
        localMediaProtoBuilder.setFileSha256(com.google.c.e.a(Base64.decode(this.fileSha256, 0)));
      if (!TextUtils.isEmpty(this.fileEncSha256))
        localMediaProtoBuilder.setFileEncSha256(com.google.c.e.a(Base64.decode(this.fileEncSha256, 0)));
      if ((!cancellable) || (this.fileSize > 0L))
        localMediaProtoBuilder.setFileLength(this.fileSize);
      if ((!cancellable) || (this.duration > 0))
        localMediaProtoBuilder.setDuration(this.duration);
      if (this.contextInfo != null)
        localMediaProtoBuilder.setContextInfo(this.contextInfo);
      if ((!cancellable) || (mediaData.mediaKey != null))
        localMediaProtoBuilder.setMediaKey(com.google.c.e.a(mediaData.mediaKey));
      if (mediaData.mediaKeyTimestampMs > 0L)
        localMediaProtoBuilder.setMediaKeyTimestamp(mediaData.mediaKeyTimestampMs / 1000L);
      // getThumbnail throws when no thumbnail has been loaded. Skipping the thumbnail still logs
      // it as missing.
      if ((!skipThumbnail) && (thumbnail.getThumbnail() != null))
        localMediaProtoBuilder.setThumbnail(com.google.c.e.a(thumbnail.getThumbnail()));
      else
        Log.w("FMessageVideoBase/buildE2eMessage/video thumbnail missing; message.key=" + this.key);
      if (MediaUtils.isEncryptable(this))
        localMediaProtoBuilder.setAttachment(MediaUtils.buildAttachment(context, appConfig, this));
     
      // Dimensions are sent only when both are positive.
      if ((mediaData.height > 0) && (mediaData.width > 0)) {
        localMediaProtoBuilder.setHeight(mediaData.height);
        localMediaProtoBuilder.setWidth(mediaData.width);
      } 
      if (!TextUtils.isEmpty(mediaData.directPath))
        localMediaProtoBuilder.setDirectPath(mediaData.directPath);
      
        localMediaProtoBuilder.setMediaKeyInfo(MediaUtils.buildMediaKeyInfo(mediaData));
        return localMediaProtoBuilder;
      
    } 
    return null;
  }

  
  /**
   * Throws when the superclass has no thumbnail, so callers never get null.
   */
  public final synchronized Thumbnail getThumbnail()
  {
    return Preconditions.checkNotNull(super.getThumbnail());
  }
}
