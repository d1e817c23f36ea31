/*
 * Enumerates the two account sources, each tied to a fixed lowercase string; fromValue maps a
 * string back to its constant by exact, case-sensitive match.
 */
package com.elnotra.data;

public enum AccountSource
{
  INTERNAL("internal"),  EXTERNAL("external");
  private final String value;

  private AccountSource(String value)
  {
    this.value = value;
  }

  public static AccountSource fromValue(String value)
  {
    AccountSource[] sources = values();
    int j = sources.length;
    for (int i = 0; i < j; i++)
    {
      AccountSource source = sources[i];
      if (source.value.equals(value)) {
        return source;
      }
    }
    // A null or unmatched input reaches this throw, with the input as the message.
    throw new IllegalArgumentException(value);
  }

  public final String value()
  {
    return this.value;
  }
}
