/*
 * Stand-in for the push SDK's com.urbanairship.util.NotificationIdGenerator: increasing ids.
 */
package com.urbanairship.util;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationIdGenerator {

  private static final AtomicInteger nextId = new AtomicInteger(1000);

  public static int nextID() {
    return nextId.getAndIncrement();
  }
}
