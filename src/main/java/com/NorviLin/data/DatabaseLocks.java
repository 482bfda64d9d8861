/*
 * Holds one shared database helper and one read-write lock for the message store. getInstance
 * builds both on first use with double-checked locking. The four helper fields point to one
 * object, and the two lock fields point to one lock, so code that locks through either name
 * contends on the same lock.
 */
package com.NorviLin.data;

import com.NorviLin.core.AppComponent;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The msgstore helper and the lock that guards it: readers of the store take the read lock,
 * work that replaces the database file takes the write lock.
 */
public final class DatabaseLocks {
    /**
     * Volatile so that a thread seeing a non-null value also sees the fields the constructor set.
     */
    private static volatile DatabaseLocks instance;
    public final DatabaseHelper databaseHelper;
    public final DatabaseHelper database;
    public final DatabaseHelper db;
    public final DatabaseHelper helper;
    public final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    public final ReentrantReadWriteLock lock = this.readWriteLock;

    private DatabaseLocks(DatabaseHelper helper) {
        this.databaseHelper = this.database = this.db = this.helper = helper;
    }

    public static DatabaseLocks getInstance() {
        if (instance == null) {
            synchronized (DatabaseLocks.class) {
                if (instance == null) {
                    // AppComponent.instance must be set before the first call, because its context
                    // builds the helper.
                    instance = new DatabaseLocks(new DatabaseHelper(AppComponent.instance.context));
                }
            }
        }
        return instance;
    }
}
