/*
 * Message holding a list of call entries and an optional audio or video media type, with its
 * status fixed at 6. setCalls keeps the list sorted by CallOrder, and getCalls adds one entry from
 * the subclass's createCall when the list is empty but a media type was set.
 */
package com.NorviLin.protocol.media;

import android.text.TextUtils;

import com.NorviLin.protocol.Message2;
import com.lanvedor.util.Preconditions;
import com.lanvedor.voipcalling.CallEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CallMessage extends Message2 {
	  protected boolean video;
	  public final List<CallEntry> calls = new ArrayList();
	  public boolean mediaTypeSet = false;

	  CallMessage(com.NorviLin.protocol.Message2.MessageKey key, long timestamp, byte mediaType) {
		    super(key, timestamp, mediaType);
		    // Goes through the overriding setStatus, which accepts only 6.
		    setStatus(6);
		  }
	  
	  
	  public final void setCalls(List<CallEntry> callEntries) {
		    this.calls.clear();
		    this.calls.addAll(callEntries);
		    Collections.sort(this.calls, CallOrder.INSTANCE);
		  } 

	  
	  /**
	   * Status 6 is the only value accepted; any other is reported through Preconditions.fail.
	   */
	  public final void setStatus(int status) {
		    if (status != 6) {
		      Preconditions.fail("Cannot change status calls message type");
		    } 
		    super.setStatus(status);
		  }
		  
	  /**
	   * Empty or null input leaves the type unset; "video" sets video, and any other text, such as
	   * "voice", reads back as "audio".
	   */
	  public final void setMediaType(String mediaType) {
		    if (!TextUtils.isEmpty(mediaType)) {
		      this.video = "video".equals(mediaType);
		      this.mediaTypeSet = true;
		    } 
		  }
	  public final void rejectStatusChange() {
		    Preconditions.fail("Cannot change status for calls message type");
		  }
	  public final String getMediaType() {
		    return this.mediaTypeSet ? (this.video ? "video" : "audio") : null;
		  }
	  /**
	   * The added entry stays in the list, so later calls don't create another; callers get a copy
	   * they can change freely.
	   */
	  public final List<CallEntry> getCalls(){
		    if (this.calls.isEmpty() && this.mediaTypeSet)
		      this.calls.add(createCall()); 
		    return new ArrayList(this.calls);
		  }
	  
	  public abstract CallEntry createCall();
}
