/*
 * Names 24 kinds of party, from users and panel roles to automatic sources, each mapped to a
 * camel-case string; fromValue finds the constant by exact string equality.
 */
package com.elnotra.data;

public enum CauseType
{
  /**
   * The 24 strings are all distinct, so declaration order never changes which constant fromValue
   * returns.
   */
  UNKNOWN("unknown"),  USER("user"),  INSTALLER("installer"),  ADMIN("admin"),  GATEWAY("gateway"),  PANEL_USER("panelUser"),  PANEL_DURESS("panelDuress"),  PANEL_MASTER("panelMaster"),  PANEL_INSTALLER("panelInstaller"),  PANEL_DEALER("panelDealer"),  PANEL_GUEST("panelGuest"),  PANEL_ARM_ONLY("panelArmOnly"),  KEYFOB("keyfob"),  PANEL_PARTITION_MASTER("panelPartitionMaster"),  ALERT("alert"),  AUTOMATION("automation"),  SCHEDULE("schedule"),  SERVER("server"),  DEVICE_USER("deviceUser"),  AUTOMATIC("automatic"),  KEY("key"),  MANUAL("manual"),  RULE("rule"),  INTERNAL("internal");
  private final String value;
  
  private CauseType(String value)
  {
    this.value = value;
  }
  
  public static CauseType fromValue(String value)
  {
    CauseType[] types = values();
    int j = types.length;
    for (int i = 0; i < j; i++)
    {
      CauseType type = types[i];
      if (type.value.equals(value)) {
        return type;
      }
    }
    // For example "panel_user" fails here; only "panelUser" maps to PANEL_USER.
    throw new IllegalArgumentException(value);
  }
  
  public final String value()
  {
    return this.value;
  }
}
