/*
 * Lazily creates one shared InstanceHolder, where compareAndSet installs a new object only while
 * the reference is still null, so concurrent callers all receive the same instance.
 */
package com.google.firebase.instance;

import java.util.concurrent.atomic.AtomicReference;

public final class InstanceHolder {
  private InstanceHolder() {}

  private static final AtomicReference<InstanceHolder> instance = new AtomicReference<InstanceHolder>();

  public static InstanceHolder getInstance() {
    instance.compareAndSet(null, new InstanceHolder());
    return instance.get();
  }
}
