/*
 * Runnable that InviteRequestHandler passes to its client's post method to deliver one invite
 * result to a listener.
 */
package com.NorviLin.protocol.invite;

final class InviteNotifyTask implements Runnable {

  private final InviteRequestHandler handler;

  private final String code;
  private final InviteRequestHandler.Listener listener;
  private final int status;
  
  InviteNotifyTask(InviteRequestHandler handler, InviteRequestHandler.Listener listener, String code, int status)
  {
    this.handler = handler;
    this.listener = listener;
    this.code = code;
    this.status = status;
  }
  
  
  public final void run()
  {
	  InviteRequestHandler requestHandler = this.handler;
	    // The handler's flag is read when the task runs and passed as the third argument.
	    this.listener.onInviteResult(this.code, this.status, requestHandler.flag);
  }
  
  
  
}
