/*
 * Parses and builds the protocol form of a media message with a key, hashes, size, dimensions,
 * duration and thumbnail. The parsing constructor copies each MediaProto field into the message
 * and a new MediaData, throwing MediaUtils.MediaException with a distinct code for a missing key
 * or a bad length, hash or mime type; when acceptNoMediaIntegrityProofs is true, absent fields are
 * skipped instead of demanded. buildEncryptedMessage runs the reverse path, filling a MediaProto
 * builder for a subclass's send to finish. getThumbnail narrows the parent's thumbnail to a
 * checked value.
 */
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

public abstract class VideoMessageBase extends MediaMessage
                                implements MessageCreator, EncryptedSender
{
	  
  VideoMessageBase(IncomingMessage incomingMsg, MediaProto mediaProto, boolean acceptNoMediaIntegrityProofs, boolean embedThumbnail, byte mediaType)
    throws MediaUtils.MediaException
  {
    this(incomingMsg.key, incomingMsg.timestamp.longValue(), mediaType);
    // Assigned before any check, so the key and fields below go into this fresh MediaData.
    MediaData mediaData = new MediaData();
    this.mediaData = mediaData;
    // A missing media key is an error, code 16, only when proofs are demanded; otherwise parsing
    // goes on without one.
    if (mediaProto.hasMediaKey()) {
      MediaUtils.applyMediaKey(this, mediaData, mediaProto.mediaKey.c());
    } else if (!acceptNoMediaIntegrityProofs) {
      Log.w("FMessageVideoBase/missing media key; message.key=" + this.key);
      throw new MediaUtils.MediaException(16);
    }

    // The proto gives seconds and the field keeps milliseconds: 5 becomes 5000.
    // buildEncryptedMessage divides by 1000 to send it back.
    if (mediaProto.hasMediaKeyTimestamp())
      mediaData.mediaKeyTimestampMs = (mediaProto.mediaKeyTimestamp * 1000L);
    byte[] arrayOfByte = mediaProto.thumbnail.c();
    // An empty thumbnail leaves thumbnailType and the Thumbnail untouched; a non-empty one sets
    // type 1, the raw-bytes form, and is stored embedded only when embedThumbnail is true,
    // otherwise pending.
    if (arrayOfByte.length > 0) {
      this.thumbnailType = 1;
      getThumbnail().storeThumbnail(arrayOfByte, embedThumbnail);
    } 
    // The pattern repeats below: when proofs are demanded the field is read and checked even if
    // the proto lacks it; when not, only a present field is read. A length of 0 or less fails with
    // code 13.
    if ((!acceptNoMediaIntegrityProofs) || (mediaProto.hasFileLength())) {
      if (mediaProto.fileLength <= 0L) {
        Log.w("FMessageVideoBase/bogus media size received; file_length=" + mediaProto.fileLength + "; message.key=" + this.key);
        throw new MediaUtils.MediaException(13);
      }
      this.fileSize = mediaProto.fileLength;
    }
    // Width and height are taken as a pair; with proofs optional, both must be present.
    if ((!acceptNoMediaIntegrityProofs) || ((mediaProto.hasWidth()) && (mediaProto.hasHeight()))) {
      mediaData.width = mediaProto.width;
      mediaData.height = mediaProto.height;
    } 
    if ((!acceptNoMediaIntegrityProofs) || (mediaProto.hasFileSha256())) {
      arrayOfByte = mediaProto.fileSha256.c();
      // A SHA-256 digest is 32 bytes; any other length fails with code 14, and the digest is kept
      // as Base64 without line breaks (flag 2, NO_WRAP).
      if (arrayOfByte.length != 32) {
        Log.w("FMessageVideoBase/bogus sha-256 hash received; length=" + arrayOfByte.length + "; message.key=" + this.key);
        throw new MediaUtils.MediaException(14);
      }
      this.fileSha256 = Base64.encodeToString(arrayOfByte, 2);
    } 
    // The encrypted-file hash is optional in both modes but checked the same way when present.
    if (mediaProto.hasFileEncSha256()) {
      arrayOfByte = mediaProto.fileEncSha256.c();
      if (arrayOfByte.length != 32) {
        Log.w("FMessageVideoBase/bogus sha-256 hash received; length=" + arrayOfByte.length + "; message.key=" + this.key);
        throw new MediaUtils.MediaException(14);
      }
      this.fileEncSha256 = Base64.encodeToString(arrayOfByte, 2);
    } 
    if ((!acceptNoMediaIntegrityProofs) || (mediaProto.hasMimeType())) {
      // A mime type MimeTypes doesn't recognise fails with code 17.
      if (MimeTypes.lookupMimeType(mediaProto.mimeType, true) == null) {
        Log.w("FMessageVideoBase/unrecognized video mime type; mimeType=" + mediaProto.mimeType + "; message.key=" + this.key);
        throw new MediaUtils.MediaException(17);
      }
      this.mimeType = mediaProto.mimeType;
    } 
    if ((!acceptNoMediaIntegrityProofs) || (mediaProto.hasFileHash())) {
      // A hash that validateFileHash rejects fails with code 15.
      if (!MediaUtils.validateFileHash(mediaProto.fileHash, this.key))
      	
        throw new MediaUtils.MediaException(15);
      this.fileHash = mediaProto.fileHash;
    } 
    // Context info is decoded only when non-empty, with a bound of 65536.
    if (!TextUtils.isEmpty(mediaProto.contextInfo))
      this.contextInfo = StringCodec.decodeBounded(mediaProto.contextInfo, 65536); 
    if ((!acceptNoMediaIntegrityProofs) || (mediaProto.hasDirectPath()))
      mediaData.directPath = mediaProto.directPath;
    // Duration is copied in both modes without a presence check.
    this.duration = mediaProto.duration;
    
    MediaUtils.applyMediaInfo(mediaData, mediaProto.mediaInfo);
  }
   
  
  /**
   * Bare constructor, used by the parsing one and by subclasses that build a message without a
   * proto.
   */
  VideoMessageBase(MessageKey key, long timestamp, byte mediaType)
  {
    super(key, timestamp, mediaType);
  }
  

  
  VideoMessageBase(MediaMessage imageMessage, MessageKey messageKey, long timestamp, MediaData mediaData, boolean sameFile)
  {
    super(imageMessage, messageKey, timestamp, mediaData, sameFile);
    
  }

final MediaProto.MediaProtoBuilder buildEncryptedMessage(Context context, AppConfig2 appConfig, SendContext sendContext, boolean cancellable, boolean skipThumbnail)
  {
    MediaData mediaData = this.mediaData;
    Thumbnail thumbnail = getThumbnail();
    // Without a media key a non-cancellable message can't be built: the call logs and returns
    // null, which VideoMessage.send treats as a reason to skip.
    if ((mediaData == null) || ((!cancellable) && (mediaData.mediaKey == null))) {
      Log.w("FMessageVideoBase/unable to send encrypted media message due to missing mediaKey; message.key=" + this.key + "; media_wa_type=" + this.type);
    } else {
	      
    	MediaProto.MediaProtoBuilder builder =  sendContext.getBuilder().createMediaProto();
    	
    	
      // Without cancellable each field is written even when empty or zero; with it, only fields
      // holding a value. fileEncSha256 and contextInfo are written only when present in both
      // modes.
      if ((!cancellable) || (!TextUtils.isEmpty(this.fileHash)))
        builder.setFileHash(this.fileHash);
      if ((!cancellable) || (!TextUtils.isEmpty(this.mimeType)))
        builder.setMimeType(this.mimeType);
      if ((!cancellable) || (!TextUtils.isEmpty(this.fileSha256)))
        builder.setFileSha256(com.google.c.e.a(Base64.decode(this.fileSha256, 0)));
      if (!TextUtils.isEmpty(this.fileEncSha256))
        builder.setFileEncSha256(com.google.c.e.a(Base64.decode(this.fileEncSha256, 0)));
      if ((!cancellable) || (this.fileSize > 0L))
        builder.setFileLength(this.fileSize);
      if ((!cancellable) || (this.duration > 0))
        builder.setDuration(this.duration);
      if (this.contextInfo != null)
        builder.setContextInfo(this.contextInfo);
      // When cancellable is false the key was already checked non-null above, so it is always
      // sent; when true it is sent only if present.
      if ((!cancellable) || (mediaData.mediaKey != null))
        builder.setMediaKey(com.google.c.e.a(mediaData.mediaKey));
      // Milliseconds back to seconds: 5000 becomes 5; zero omits the field.
      if (mediaData.mediaKeyTimestampMs > 0L)
        builder.setMediaKeyTimestamp(mediaData.mediaKeyTimestampMs / 1000L);
      // getThumbnail throws IllegalStateException when the thumbnail was never stored or restored,
      // so that state must hold unless skipThumbnail is true. The warning is logged whenever no
      // thumbnail is set, including when skipThumbnail asked for that.
      if ((!skipThumbnail) && (thumbnail.getThumbnail() != null))
        builder.setThumbnail(com.google.c.e.a(thumbnail.getThumbnail()));
      else
        Log.w("FMessageVideoBase/buildE2eMessage/video thumbnail missing; message.key=" + this.key);
      // The attachment is added only for messages MediaUtils.isEncryptable accepts.
      if (MediaUtils.isEncryptable(this))
        builder.setAttachment(MediaUtils.buildAttachment(context, appConfig, this));
     
      // Dimensions go out only as a pair and only when both are positive, whatever cancellable is.
      if ((mediaData.height > 0) && (mediaData.width > 0)) {
        builder.setHeight(mediaData.height);
        builder.setWidth(mediaData.width);
      } 
      if (!TextUtils.isEmpty(mediaData.directPath))
        builder.setDirectPath(mediaData.directPath);
      
        // Media key info is set on every builder that is returned.
        builder.setMediaKeyInfo(MediaUtils.buildMediaKeyInfo(mediaData));
        return builder;
      
    } 
    return null;
  }

  
  /**
   * Wraps the parent's thumbnail in checkNotNull so the callers here use it without a null check.
   */
  public final synchronized Thumbnail getThumbnail()
  {
    return Preconditions.checkNotNull(super.getThumbnail());
  }
}
