/*
 * Pairs the inherited command with a params holder naming a device; the holder stays null until
 * setParams is called.
 */
package com.elnotra.ui.rest.nga.data;

public class UnRegisterPushNotificationCommand extends Command {
  protected UnRegisterPushNotificationCommandParams params;
  
  public UnRegisterPushNotificationCommandParams getParams() {
      return params;
  }

  public void setParams(UnRegisterPushNotificationCommandParams value) {
	  this.params = value;
  }
  
}
