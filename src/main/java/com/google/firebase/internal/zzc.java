/*
 * Holds a single nullable string and bases equals, hashCode and toString on that one value.
 */
package com.google.firebase.internal;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.zzbg;

import java.util.Arrays;

public final class zzc
{
  private String a;

  private zzc(@Nullable String a)
  {
    this.a = a;
  }

  @Nullable
  private String a()
  {
    return this.a;
  }

  @Override
  public final boolean equals(Object o)
  {
    if (!(o instanceof zzc)) {
      return false;
    }
    zzc other = (zzc)o;
    return zzbg.equal(this.a, other.a);
  }

  @Override
  public final int hashCode()
  {
    return Arrays.hashCode(new Object[] { this.a });
  }

  @Override
  public final String toString()
  {
    return zzbg.zzx(this).zzg("token", this.a).toString();
  }
}
