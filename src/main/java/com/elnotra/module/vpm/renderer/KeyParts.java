package com.elnotra.module.vpm.renderer;

/**
 * Holder of the token key parts VideoTokens joins after its first part. The parts are the
 * placeholders BaseVideoRenderer.keyPart1..9 hold; the real parts are not in this tree.
 */
public class KeyParts {
    public static byte[] secondPart = BaseVideoRenderer.keyPart1;
    public static byte[] thirdPart = BaseVideoRenderer.keyPart2;
    public static byte[] fourthPart = BaseVideoRenderer.keyPart3;
    public static byte[] fifthPart = BaseVideoRenderer.keyPart4;
    public static byte[] sixthPart = BaseVideoRenderer.keyPart5;
    public static byte[] seventhPart = BaseVideoRenderer.keyPart6;
    public static byte[] eighthPart = BaseVideoRenderer.keyPart7;
    public static byte[] ninthPart = BaseVideoRenderer.keyPart8;
    public static byte[] tenthPart = BaseVideoRenderer.keyPart9;

    private KeyParts() {
    }
}
