package com.NorviLin.protocol.invite;

import com.NorviLin.MessageWorker;
import com.NorviLin.messaging.MessageChannel;
import com.NorviLin.protocol.ErrorParser;
import com.NorviLin.protocol.MessageCallback;
import com.NorviLin.protocol.ProtocolException2;
import com.NorviLin.protocol.ProtocolNode;

import java.lang.ref.WeakReference;

/**
 * Callback for an invite request. Every outcome reaches the listener through client.post rather
 * than on the calling thread.
 */
public final class InviteRequestHandler implements MessageCallback {

	/**
	 * The listener is held weakly, so a result arriving after the listener has been collected is
	 * dropped without notice.
	 */
	private final WeakReference<Listener> listenerRef;
	private final MessageWorker client;
	/**
	 * This value is handed back unchanged to the listener with every result.
	 */
	public final boolean flag;
  
  
  public InviteRequestHandler(MessageWorker client, MessageChannel message, Listener paramListener, boolean paramBoolean)
  {
    this.client = client;
    this.message = message;
    this.listenerRef = new WeakReference(paramListener);
    this.flag = paramBoolean;
  }
  

  @Override
  public final void onFailure(String paramString)
  {
    // A failure is reported as a null code with status 0, the same status a success carries.
    notifyListener(null, 0);
  }
  
  private void notifyListener(String paramString, int paramInt) {
	    Listener localListener = this.listenerRef.get();
	    if (localListener != null) {
	      InviteNotifyTask localInviteNotifyTask = new InviteNotifyTask(this, localListener, paramString, paramInt);
	      this.client.post(localInviteNotifyTask);
	    } 
	  }
  /**
   * The first child must be tagged "invite", or requireTag throws. A missing code attribute is
   * passed on as null with status 0.
   */
  @Override
  public final void onSuccess(String paramString, ProtocolNode paramProtocolNode)
			    throws ProtocolException2
  {
      ProtocolNode inviteNode = paramProtocolNode.getChild(0);
      ProtocolNode.requireTag(inviteNode, "invite");
      String code = inviteNode.getAttribute("code", null);
      notifyListener(code, 0);
    }
   
  @Override
  public final void onError(String paramString, ProtocolNode paramProtocolNode) {
	    
	    // An error gives a null code together with the status read from the error node.
	    int paramInt = ErrorParser.parse(paramProtocolNode);
	    notifyListener(null, paramInt);
	  }
  
  
  
  
  
  
  
  /**
   * Receives the invite code or null, a status, and the handler's flag.
   */
  public static abstract interface Listener {
    public abstract void onInviteResult(String paramString, int paramInt, boolean paramBoolean);
  }

public final MessageChannel message;
}
