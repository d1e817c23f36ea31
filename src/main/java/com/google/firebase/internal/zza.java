/*
 * Implements FirebaseApp.zzb with an a() method whose body is empty.
 */
package com.google.firebase.internal;

import com.google.firebase.FirebaseApp;

public final class zza
  implements FirebaseApp.zzb
{
  @Override
  public final void a() {}
}
