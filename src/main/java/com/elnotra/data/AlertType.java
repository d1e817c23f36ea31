/*
 * Nine alert categories, each with a lowercase string; fromValue returns the constant whose string
 * equals the input exactly and throws IllegalArgumentException otherwise.
 */
package com.elnotra.data;

public enum AlertType
{
  /**
   * SYSTEM_TROUBLE's string uses an underscore while the other multi-word strings use hyphens, and
   * fromValue needs the exact form.
   */
  VARIABLE("variable"),  PROGRAMMED("programmed"),  EXCEPTION("exception"),  MODE_CHANGE("mode-change"),  SYSCONFIG_CHANGE("sysconfig-change"),  DEVICE_TAMPER("device-tamper"),  SYSTEM_TROUBLE("system_trouble"),  CONNECTION_LOST("connection-lost"),  SECURITY_PANEL_ALARM("security-panel-alarm");
  private final String value;
  
  private AlertType(String value)
  {
    this.value = value;
  }
  
  public static AlertType fromValue(String value)
  {
    AlertType[] types = values();
    int j = types.length;
    for (int i = 0; i < j; i++)
    {
      AlertType type = types[i];
      if (type.value.equals(value)) {
        return type;
      }
    }
    throw new IllegalArgumentException(value);
  }
  
  public final String value()
  {
    return this.value;
  }
}
