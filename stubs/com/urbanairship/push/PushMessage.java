/*
 * Stand-in for the push SDK's com.urbanairship.push.PushMessage: a push is the Bundle of the
 * delivered intent, with the alert text under EXTRA_ALERT and the sender's extras beside it.
 */
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {

  public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

  private final Bundle pushBundle;

  public PushMessage(Bundle pushBundle) {
    this.pushBundle = pushBundle;
  }

  public String getAlert() {
    return pushBundle.getString(EXTRA_ALERT);
  }

  public Bundle getPushBundle() {
    return new Bundle(pushBundle);
  }
}
