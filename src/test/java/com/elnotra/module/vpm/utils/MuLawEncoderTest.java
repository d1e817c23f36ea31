package com.elnotra.module.vpm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnotra.module.vpm.audio2.G711AudioRenderer;

import org.junit.Test;

/**
 * The microphone's mu-law encoder against the G.711 table the speaker path decodes with.
 */
public class MuLawEncoderTest {

    private static int decode(byte code) {
        // decodeG711 writes each sample low byte first, as AudioTrack takes 16-bit PCM.
        byte[] out = G711AudioRenderer.decodeG711(new byte[]{code}, new byte[2]);
        return (short) ((out[0] & 0xFF) | (out[1] << 8));
    }

    @Test
    public void encodesG711ReferencePoints() {
        assertEquals((byte) 0xFF, MuLawEncoder.encode((short) 0));
        assertEquals((byte) 0x80, MuLawEncoder.encode(Short.MAX_VALUE));
        assertEquals((byte) 0x00, MuLawEncoder.encode(Short.MIN_VALUE));
        assertEquals((byte) 0xF2, MuLawEncoder.encode((short) 100));
        assertEquals((byte) 0x72, MuLawEncoder.encode((short) -100));
    }

    @Test
    public void decodingGivesBackTheSampleWithinItsSegmentStep() {
        for (int pcm = -32768; pcm <= 32767; pcm += 7) {
            int back = decode(MuLawEncoder.encode((short) pcm));
            int clipped = Math.max(-32635, Math.min(32635, pcm));
            // The step doubles with each segment: 8 in the first, 1024 in the last.
            int step = Math.max(8, Integer.highestOneBit(Math.abs(clipped) + 0x84) >> 4);
            assertTrue(pcm + " -> " + back, Math.abs(back - clipped) <= step);
        }
    }
}
