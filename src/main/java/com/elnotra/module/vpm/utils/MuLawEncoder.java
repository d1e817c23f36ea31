package com.elnotra.module.vpm.utils;

/**
 * G.711 mu-law encoder: one 16-bit linear PCM sample in, one 8-bit mu-law byte out. It is the
 * inverse of the table G711AudioRenderer.decodeG711 uses.
 */
public class MuLawEncoder {

    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    private MuLawEncoder() {
    }

    public static byte encode(short pcm) {
        int sample = pcm;
        int sign = (sample >> 8) & 0x80;
        if (sign != 0) {
            sample = -sample;
        }
        if (sample > CLIP) {
            sample = CLIP;
        }
        sample += BIAS;
        // The segment is the position of the highest set bit among bits 7..14.
        int exponent = 7;
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (sample >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }
}
