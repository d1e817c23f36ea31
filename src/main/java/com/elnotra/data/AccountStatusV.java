/*
 * Lists ten account statuses, each paired with a camel-case string; fromValue scans values() in
 * declaration order and returns the constant whose string equals the input exactly.
 */
package com.elnotra.data;

public enum AccountStatusV
{
  NEW("new"), CREATED("created"), READY_FOR_ACTIVATION("readyForActivation"), ACTIVATION_A_STARTED("activationAStarted"), ACTIVATION_A_END("activationAEnd"), ACTIVATION_B_STARTED("activationBStarted"), ACTIVATION_B_USERNAME_SET("activationBUsernameSet"), ACTIVATION_B_ALERT_STARTED("activationBAlertStarted"), ACTIVATION_B_ALERT_END("activationBAlertEnd"), ACTIVATED("activated");
  private final String value;

  private AccountStatusV(String value)
  {
    this.value = value;
  }

  public static AccountStatusV fromValue(String value)
  {
    AccountStatusV[] statuses = values();
    int j = statuses.length;
    for (int i = 0; i < j; i++)
    {
      AccountStatusV status = statuses[i];
      if (status.value.equals(value)) {
        return status;
      }
    }
    // Matching is case-sensitive, so "Activated" or a null input falls through to this exception,
    // with the input as the message.
    throw new IllegalArgumentException(value);
  }

  public final String value()
  {
    return this.value;
  }
}
