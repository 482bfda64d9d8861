package com.NorviLin.protocol;

import com.NorviLin.AppConfig2;
import com.NorviLin.core.Clock;
import com.NorviLin.jid.Jid;
import com.NorviLin.jid.JidResolver;
import com.NorviLin.jid.JidUtils;
import com.NorviLin.protocol.media.MessageCreator;
import com.NorviLin.protocol.media.PaymentStatusMessage;
import com.NorviLin.protocol.media.RawMessage;
import com.NorviLin.protocol.message.SystemMessage;

/**
 * Process-wide factory for message keys; obtain it through getInstance, since the constructor is
 * private.
 */
public class MessageFactory {

	private final Clock store;
    private final AppConfig2 config;
    private static volatile MessageFactory getInstance;
  
  
  private MessageFactory(Clock clock, AppConfig2 config)
  {
    this.store = clock;
    this.config = config;
  }
  
  public final Message2.MessageKey create(Jid jid, boolean fromMe) {
	    return MessageKeyGenerator.generate(this.store, this.config, jid, fromMe);
	  } 

  public final Message2.MessageKey createMessageKey(Jid jid, boolean fromMe) {
    return create(jid, fromMe);
  }
  
  
  /** A system event of this user's in the chat, e.g. action 19, the encryption marker. */
  public final SystemMessage create(String rawJid, long timestamp, int action) {
    return new SystemMessage(create(JidResolver.getInstance().resolve(rawJid), true), timestamp, action);
  }

  /** A system event in chat made here now, e.g. action 37, a payment's status change; in a group author is its participant. */
  public final PaymentStatusMessage createMessage(Jid chat, Jid author, int action) {
    PaymentStatusMessage message = new PaymentStatusMessage(create(chat, true), store.currentTimeMillis(), action);
    if (JidUtils.isGroup(chat) && author != null) {
      message.remoteResource = author.raw;
    }
    return message;
  }

  /** Stands for a message whose content is not known here. */
  public static Message2 createPlaceholder(Message2.MessageKey key, long timestamp, byte type) {
    return new RawMessage(key, timestamp, type);
  }

  public static Message2 create(Message2.MessageKey key, long timestamp, byte type) {
    return createPlaceholder(key, timestamp, type);
  }

  /** Quotes the stored original instead of the copy the sender put in the message. */
  public final void attachQuoted(Message2 message, Message2 original) {
    if (original instanceof MessageCreator) {
      message.quoted = ((MessageCreator) original).create(original.key);
    }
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
