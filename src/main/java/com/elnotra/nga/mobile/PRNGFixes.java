package com.elnotra.nga.mobile;

import android.os.Build;
import android.os.Process;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Fixes for the output of the default PRNG having low entropy on API 16 to 18 (Jelly Bean): the
 * OpenSSL PRNG is seeded from /dev/urandom mixed with device and process data before SecureRandom
 * hands out the token salt and IV. Later releases seed it correctly, so apply does nothing there.
 */
public final class PRNGFixes {

  private static final int VERSION_CODE_JELLY_BEAN = 16;
  private static final int VERSION_CODE_JELLY_BEAN_MR2 = 18;
  private static final String URANDOM = "/dev/urandom";

  private PRNGFixes() {
  }

  /**
   * Applies the fix where the platform needs it.
   *
   * @throws SecurityException if the fix is needed but could not be applied.
   */
  public static void apply() {
    if (Build.VERSION.SDK_INT < VERSION_CODE_JELLY_BEAN
        || Build.VERSION.SDK_INT > VERSION_CODE_JELLY_BEAN_MR2) {
      return;
    }
    try {
      Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto")
          .getMethod("RAND_seed", byte[].class)
          .invoke(null, (Object) generateSeed());
      int bytesRead = (Integer) Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto")
          .getMethod("RAND_load_file", String.class, long.class)
          .invoke(null, URANDOM, 1024);
      if (bytesRead != 1024) {
        throw new IOException("Unexpected number of bytes read from Linux PRNG: " + bytesRead);
      }
    } catch (Exception e) {
      throw new SecurityException("Failed to seed OpenSSL PRNG", e);
    }
  }

  /**
   * Device- and invocation-specific seed: time, process ids, build fingerprint and fresh
   * /dev/urandom bytes.
   */
  private static byte[] generateSeed() throws IOException {
    StringBuilder seed = new StringBuilder()
        .append(System.currentTimeMillis()).append(System.nanoTime())
        .append(Process.myPid()).append(Process.myUid())
        .append(Build.FINGERPRINT).append(Build.SERIAL);
    byte[] urandom = new byte[32];
    try (DataInputStream in = new DataInputStream(new java.io.FileInputStream(new File(URANDOM)))) {
      in.readFully(urandom);
    }
    byte[] seedBytes = seed.toString().getBytes("UTF-8");
    byte[] result = new byte[seedBytes.length + urandom.length];
    System.arraycopy(seedBytes, 0, result, 0, seedBytes.length);
    System.arraycopy(urandom, 0, result, seedBytes.length, urandom.length);
    return result;
  }
}
