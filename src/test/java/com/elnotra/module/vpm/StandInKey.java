package com.elnotra.module.vpm;

import com.elnotra.module.vpm.renderer.KeyParts;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A stand-in signing key for the tests. The module ships the key parts as placeholders, which are
 * too short to sign a video token; the tests put parts of a made-up test key in their place, as a
 * deployment puts the real ones, and take them out again.
 */
public final class StandInKey {

    private static final String[] TEST_PARTS = {
            "test-key-p02", "test-key-p03", "test-key-p04", "test-key-p05", "test-key-p06",
            "test-key-p07", "test-key-p08", "test-key-p09", "test-key-p10"};

    private StandInKey() {
    }

    /** VideoTokens adds (part index + byte index) to each byte before it reads the part as base64. */
    private static byte[] part(int index, String text) {
        byte[] b = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.US_ASCII);
        for (int j = 0; j < b.length; j++) {
            b[j] = (byte) (b[j] - index - j);
        }
        return b;
    }

    public static void install() {
        KeyParts.secondPart = part(1, TEST_PARTS[0]);
        KeyParts.thirdPart = part(2, TEST_PARTS[1]);
        KeyParts.fourthPart = part(3, TEST_PARTS[2]);
        KeyParts.fifthPart = part(4, TEST_PARTS[3]);
        KeyParts.sixthPart = part(5, TEST_PARTS[4]);
        KeyParts.seventhPart = part(6, TEST_PARTS[5]);
        KeyParts.eighthPart = part(7, TEST_PARTS[6]);
        KeyParts.ninthPart = part(8, TEST_PARTS[7]);
        KeyParts.tenthPart = part(9, TEST_PARTS[8]);
    }
}
