/*
 * Holds the optional streaming sidecar bytes of one media message of type 3, the type VideoMessage
 * builds with. applySidecar stores non-empty bytes or null, mirrors their presence into the
 * message's mediaData.hasStreamingSidecar flag and marks the sidecar loaded. setData does the same
 * and also marks it pending until clearPending runs. getData logs an error, but still returns,
 * when nothing was loaded.
 */
package com.NorviLin.protocol;

import com.NorviLin.protocol.media.MediaMessage;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;

public final class Sidecar {
	  public byte[] data;
	  public boolean loaded;
	  public boolean pending;
	  
	  final MediaMessage message;
	  
	  public Sidecar(MediaMessage message) {
		    // Any other message type is rejected at construction.
		    if (!isSidecarType(message.type)) {
		      throw new IllegalStateException("this message should not have a sidecar");
		    }
		    this.message = message;
		  }
	  
	  /**
	   * Pending stays true until clearPending, whatever bytes were given.
	   */
	  public final synchronized void setData(byte[] d) {
		    applySidecar(this, d);
		    this.pending = true;
		  } 
	  
	  public final synchronized byte[] getData() {
		    if (!this.loaded) Log.e("sidecar not loaded", new Throwable()); 
		    return this.data;
		  }
	  
	  public final boolean hasStreamingSidecar() {
		    return Preconditions.checkNotNull(this.message.mediaData).hasStreamingSidecar;
		  }
		  
	  /**
	   * Locks on the sidecar itself, the same lock its synchronized methods use, so a static
	   * caller writes under the same guard.
	   */
	  public static void applySidecar(Sidecar sidecar, byte[] bytes) {
		    synchronized (sidecar) {
		      // An empty array is treated like null: the flag is cleared and data is null, yet the
		      // sidecar still counts as loaded.
		      if (bytes != null && bytes.length > 0) {
			Preconditions.checkNotNull(sidecar.message.mediaData).hasStreamingSidecar = true;
			sidecar.data = bytes;
		      } else {
			Preconditions.checkNotNull(sidecar.message.mediaData).hasStreamingSidecar = false;
			sidecar.data = null;
		      } 
		      sidecar.loaded = true;
		      return;
		    } 
		  }
		  
		  public final synchronized void clearPending() {
		    this.pending = false;
		  }		
		  
		  public static boolean isSidecarType(byte b) {
			    return (b == 3);
			  }
}
