/*
 * String form is the constant name; fromValue uses valueOf, so unknown names throw.
 */
package com.elnotra.data;

public enum Channel
{
  B,  C,  P,  S;
  
  private Channel() {}
  
  public static Channel fromValue(String value)
  {
    return valueOf(value);
  }
  
  public final String value()
  {
    return name();
  }
}
