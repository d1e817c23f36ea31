/*
 * Holds the app's custom permission names as string constants in a nested permission class, so
 * code refers to each permission without retyping its string.
 */
package com.elnotra.nga.app.mobile;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.elnotra.telguard.permission.C2D_MESSAGE";
    public static final String RECEIVE_ADM_MESSAGE="com.elnotra.telguard.permission.RECEIVE_ADM_MESSAGE";
    public static final String UA_DATA="com.elnotra.telguard.permission.UA_DATA";
    public static final String Access="com.elnotra.telguard.services.permission.Access";
  }
}
