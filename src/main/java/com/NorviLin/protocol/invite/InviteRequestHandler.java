/*
 * Turns the reply to an invite request into one Listener callback. Success reads the code
 * attribute of the first child, which must be tagged invite; an error reply gives a status from
 * ErrorParser with a null code; a failure gives null code and status 0. Each result is wrapped in
 * an InviteNotifyTask and posted to the client.
 */
package com.NorviLin.protocol.invite;

import com.NorviLin.MessageWorker;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.ErrorParser;
import com.NorviLin.protocol.MessageCallback;
import com.NorviLin.protocol.ProtocolException2;
import com.NorviLin.protocol.ProtocolNode;

import java.lang.ref.WeakReference;

public final class InviteRequestHandler implements MessageCallback {

	/**
	 * Held weakly; a result for a collected listener is dropped in notifyListener.
	 */
	private final WeakReference<Listener> listenerRef;
	private final MessageWorker client;
	public final boolean flag;
  
  
  public InviteRequestHandler(MessageWorker client, MessageChannel message, Listener listener, boolean flag)
  {
    this.client = client;
    this.message = message;
    this.listenerRef = new WeakReference(listener);
    this.flag = flag;
  }
  

  /**
   * Reports the same null code and status 0 that a success without a code attribute gives, so the
   * listener can't tell them apart.
   */
  @Override
  public final void onFailure(String id)
  {
    notifyListener(null, 0);
  }
  
  private void notifyListener(String code, int status) {
	    Listener listener = this.listenerRef.get();
	    if (listener != null) {
	      InviteNotifyTask task = new InviteNotifyTask(this, listener, code, status);
	      this.client.post(task);
	    } 
	  }
  @Override
  public final void onSuccess(String id, ProtocolNode node)
			    throws ProtocolException2
  {
      // The tag check runs before the code attribute is read, which defaults to null.
      ProtocolNode inviteNode = node.getChild(0);
      ProtocolNode.requireTag(inviteNode, "invite");
      String code = inviteNode.getAttribute("code", null);
      notifyListener(code, 0);
    }
   
  @Override
  public final void onError(String id, ProtocolNode node) {
	    
	    int status = ErrorParser.parse(node);
	    notifyListener(null, status);
	  }
  
  
  
  
  
  
  
  public static abstract interface Listener {
    public abstract void onInviteResult(String code, int status, boolean flag);
  }

public final MessageChannel message;
}
