package com.NorviLin.protocol;

import com.NorviLin.AppConfig2;
import com.NorviLin.core.Clock;
import com.NorviLin.jid.Jid;

/**
 * Process-wide factory for message keys; obtain it through getInstance, since the constructor is
 * private.
 */
public class MessageFactory {

	private final Clock store;
    private final AppConfig2 config;
    private static volatile MessageFactory getInstance;
  
  
  private MessageFactory(Clock paramStore, AppConfig2 config)
  {
    this.store = paramStore;
    this.config = config;
  }
  
  public final Message2.MessageKey create(Jid paramJid, boolean paramBoolean) {
	    return MessageKeyGenerator.generate(this.store, this.config, paramJid, paramBoolean);
	  } 
  
  
  /**
   * Double-checked locking: the volatile field lets the fast path skip the lock once the instance
   * is published, and the second null check stops two threads from each building one.
   */
  public static MessageFactory getInstance() {
		
		if (getInstance == null) {
			synchronized (MessageFactory.class) {
				if (getInstance == null) {
					getInstance = new MessageFactory(Clock.getInstance(), AppConfig2.getInstance());
				}
			}
		}
		
		return getInstance;
	}
  
  
}
