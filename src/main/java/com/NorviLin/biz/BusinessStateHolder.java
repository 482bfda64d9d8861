/*
 * Holds an initially empty set of objects along with the app config, message channel and contact
 * store passed to the constructor, plus a public static instance slot. Fields are assigned only in
 * the constructor.
 */
package com.NorviLin.biz;

import com.NorviLin.AppConfig2;
import com.NorviLin.data.ContactStore;
import com.NorviLin.messaging.MessageChannel;

import java.util.HashSet;
import java.util.Set;

public class BusinessStateHolder {
    /**
     * Volatile, so a value written by one thread is seen by other threads that read it without
     * locking; nothing shown here assigns it.
     */
    public static volatile BusinessStateHolder instance;

    public final Set<Object> items;
    
    private final AppConfig2 appConfig;
    private final MessageChannel messageQueue;
    private final ContactStore dataStore; 

    
    @Deprecated
    public final void iterateItems() {
        for (Object item : this.items) {
        }
    }
    
    
    public BusinessStateHolder(AppConfig2 appConfig, MessageChannel messageQueue,
            ContactStore dataStore) {
        this.items = new HashSet<>();
        
        this.appConfig = appConfig;
        this.messageQueue = messageQueue;
        this.dataStore = dataStore;
    }
}
