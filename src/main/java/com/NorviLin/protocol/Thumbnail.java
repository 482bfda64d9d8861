/*
 * Holds the thumbnail bytes of one message whose type allows a thumbnail, with loaded and pending
 * flags guarded by the object's lock. storeThumbnail and setThumbnail write new bytes, record the
 * height-to-width ratio in the message's MediaData and decide whether the bytes are also embedded
 * in the message; restoreThumbnail fills bytes only before the first load. getThumbnail refuses to
 * read before any load, while getData does not check. resolveThumbnail reads what the message
 * itself carries, as Base64 text or raw bytes, and hasThumbnail adds the image type and stored
 * ratio to that.
 */
package com.NorviLin.protocol;

import android.graphics.BitmapFactory;
import android.util.Base64;

import com.NorviLin.protocol.media.ImageMessage;
import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.MediaData;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class Thumbnail {
	  /**
	   * Reset to null on every store and compared in equals.
	   */
	  public Float aspectRatio;
	  public final Message2 message;
	  /**
	   * True after a non-embedded store, false after an embedded one or clearPending.
	   */
	  public boolean pending;
	  
	  /**
	   * Set by any store or restore; getThumbnail throws while it is false.
	   */
	  boolean loaded;
	  private byte[] thumbnail;
	  
	  /**
	   * Throws for any type isThumbnailType rejects.
	   */
	  Thumbnail(Message2 message) {
		    if (!isThumbnailType(message.type)) {
		      throw new IllegalStateException("this message should not have a thumbnail");
		    }
		    this.message = message;
		  }
	  
	  
	  /**
	   * Stores the same bytes, not embedded, into each thumbnail in list order, so every one ends
	   * up pending.
	   */
	  public static void applyToAll(List<Thumbnail> thumbnails, byte[] bytes) {
		    Iterator<Thumbnail> iterator = thumbnails.iterator();
		    while (iterator.hasNext())
		      iterator.next().setThumbnail(bytes); 
		  }
	  /**
	   * Shorthand for a non-embedded store, so the message's own thumbnail bytes are cleared.
	   */
	  public final synchronized void setThumbnail(byte[] bytes)
	  {
	    storeThumbnail(bytes, false);
	  }
	  
	  /**
	   * When embedded is true, the bytes are also written into the message and the thumbnail
	   * is not pending. When it is false, the message bytes are cleared and the thumbnail is
	   * marked pending. The local thumbnail field keeps the bytes in both cases.
	   */
	  public final synchronized void storeThumbnail(byte[] bytes, boolean embedded)
	  {
	    Object mediaData;
	    // Only a MediaMessage with MediaData gets a ratio; null bytes record -1, the same value
	    // computeAspectRatio gives for bytes it can't decode.
	    if ((this.message instanceof MediaMessage) && (mediaData = ((MediaMessage)this.message).mediaData) != null)
	    {
	    	
	    		
	    	if (bytes != null) {
	           ((MediaData)mediaData).thumbnailHeightWidthRatio = computeAspectRatio(bytes);
	        } else {
	          ((MediaData)mediaData).thumbnailHeightWidthRatio = -1.0F;
	        }
	    }
	    
	    if (embedded) {
	      this.message.setThumbnailBytes(bytes);
	      this.pending = false;
	    } else {
	      this.message.setThumbnailBytes(null);
	      this.pending = true;
	    } 
	    // Every store clears aspectRatio, whatever the bytes.
	    this.aspectRatio = null;
	    this.loaded = true;
	    this.thumbnail = bytes;
	  }
	  
	  /** The bytes as stored so far, without the loaded check of getThumbnail. */
	  public final synchronized byte[] getData() {
	      return this.thumbnail;
	  }

	  public final synchronized boolean isLoaded() {
	      return this.loaded;
	    }
	  
	  /**
	   * Fills bytes only while nothing was loaded, so it never overwrites a store; unlike
	   * storeThumbnail it leaves the message, ratio and pending flag alone. Null bytes still count
	   * as loaded.
	   */
	  public final synchronized void restoreThumbnail(byte[] bytes) {
	      if (!this.loaded) {
	        this.thumbnail = bytes;
	        this.loaded = true;
	      } 
	    }
	  
	  public final synchronized byte[] getThumbnail() {
	      if (!this.loaded) {
	        String prefix = "thumbnail not loaded, key=";
	        // The message key is put in the error to identify which message was read too early.
	        throw new IllegalStateException(prefix + this.message.key);
	      } 
	      return this.thumbnail;
	    }
	  
	  /**
	   * Decodes only the image bounds, not the pixels, and returns height divided by width: a 640
	   * by 480 image gives 480 / 640 = 0.75. If either side is not positive, as when the bytes are
	   * not an image, it returns -1. storeThumbnail checks for null before calling, since null
	   * bytes fail at bytes.length.
	   */
	  public static float computeAspectRatio(byte[] bytes) {
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		    return (options.outWidth > 0 && options.outHeight > 0) ? ((float) options.outHeight / options.outWidth) : -1.0F;
		  }
	  
	  
	  
		  /**
		   * Reads from the message, not from this object: for thumbnailType 0 it decodes the
		   * Base64 text with flag 0, returning null when the text is malformed; for type 1 it
		   * returns the raw bytes. Empty text or bytes, and any other type, give null.
		   */
		  public final byte[] resolveThumbnail() {
			    if (this.message.thumbnailType == 0) {
			      String thumbnailText = this.message.getThumbnailText();
			      if (thumbnailText != null && thumbnailText.length() > 0) {
				try {
				  return Base64.decode(this.message.getThumbnailText(), 0);
				} catch (IllegalArgumentException illegalArgumentException) {
				  return null;
				} 
			      }
			    } 
			    if (this.message.thumbnailType == 1) {
			      byte[] thumbnailBytes = this.message.getThumbnailBytes();
			      if (thumbnailBytes != null && thumbnailBytes.length > 0)
			        return thumbnailBytes; 
			    } 
			    return null;
			  }
		  
		  
		  /**
		   * Tries in order: non-empty text with type 0, non-empty message bytes of any type, an
		   * ImageMessage whose imageType is 2, then a positive MediaData ratio. An ImageMessage is
		   * settled by the imageType test alone, and a ratio of -1 counts as no thumbnail.
		   */
		  public final synchronized boolean hasThumbnail() {
			    if (this.message.thumbnailType == 0 && this.message.getThumbnailText() != null && this.message.getThumbnailText().length() > 0)
			      return true; 
			    if (this.message.getThumbnailBytes() != null && this.message.getThumbnailBytes().length > 0)
			      return true; 
			    if (this.message instanceof ImageMessage) {
			      ImageMessage image = (ImageMessage)this.message;
			      return (image.imageType == 2);
			    } 
			    if (this.message instanceof MediaMessage) {
			      MediaMessage mediaMessage = (MediaMessage)this.message;
			      return (mediaMessage.mediaData != null) ? ((mediaMessage.mediaData.thumbnailHeightWidthRatio > 0.0F)) : false;
			    } 
			    return false;
			  }

		  
		  
		  /**
		   * Equal when both messages have equal keys and the stored bytes and aspectRatio match by
		   * content; loaded and pending are not compared.
		   */
		  @Override
		  public final boolean equals(Object obj) {
		    if (this == obj)
		      return true; 
		    if (obj == null || getClass() != obj.getClass())
		      return false; 
		    Thumbnail other = (Thumbnail)obj;
		    if (!this.message.key.equals(other.message.key))
		      return false; 
		    if (this.thumbnail == null ? (other.thumbnail != null) : !Arrays.equals(this.thumbnail, other.thumbnail))
		      return false; 
		    if (this.aspectRatio == null ? (other.aspectRatio != null) : !this.aspectRatio.equals(other.aspectRatio))
		      return false; 
		    return true;
		  }
		  
		  public final synchronized void clearPending() {
			    this.pending = false;
			  }
		  
		  
		  /**
		   * True for exactly types 1, 3, 5, 9, 13, 16 and 23; the constructor uses it to reject
		   * every other message.
		   */
		  public static boolean isThumbnailType(byte type) {
			    return !(type != 1 && type != 3 && type != 13 && type != 9 && type != 5 && type != 16 && type != 23);
			  }
}
