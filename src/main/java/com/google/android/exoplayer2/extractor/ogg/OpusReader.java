/*
 * Reads Opus audio from Ogg packets. verifyBitstreamType checks for the OpusHead magic, and the
 * first packet given to the setup method becomes an audio/opus Format at 48000 Hz, with the header
 * plus two codec delays as initialization data. getPacketSamples derives a packet's frame count
 * times frame duration from its first bytes. The headerWritten flag gates setup, and the override
 * taking a seek flag clears it so setup runs again.
 */
package com.google.android.exoplayer2.extractor.ogg;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class OpusReader extends StreamReader {
  /** Opus streams are always decoded at 48000 Hz. */
  private static final int sampleRate = 48000;

  /**
   * 3840 samples at 48000 Hz become 80,000,000 ns in appendCodecDelayNs.
   */
  private static final int seekPreRollSamples = 3840;

  private static final int opusTag = Util.getIntegerCodeForString("Opus");

  private static final byte[] opusHeadMagic = {'O', 'p', 'u', 's', 'H', 'e', 'a', 'd'};

  private boolean headerWritten;

  public static boolean verifyBitstreamType(ParsableByteArray data) {
    if (data.b() < opusHeadMagic.length) {
      return false;
    }
    byte[] header = new byte[opusHeadMagic.length];
    data.a(header, 0, opusHeadMagic.length);
    return Arrays.equals(header, opusHeadMagic);
  }

  @Override
  protected final void a(boolean seek) {
    super.a(seek);
    if (seek) {
      headerWritten = false;
    }
  }

  @Override
  protected final long a(ParsableByteArray data) {
    return b(getPacketSamples(data.a));
  }

  @Override
  protected final boolean a(ParsableByteArray packet, long position, SetupData setupData) {
    if (!headerWritten) {
      byte[] headerBytes = Arrays.copyOf(packet.a, packet.c);
      // Byte 9 holds the channel count and bytes 10–11 the little-endian pre-skip; for example
      // 0x38 then 0x01 give 0x0138 = 312 samples.
      int channelCount = headerBytes[9] & 0xFF;
      int preSkipSamples = ((headerBytes[11] & 0xFF) << 8) | (headerBytes[10] & 0xFF);
      List<byte[]> initializationData = new ArrayList<>(3);
      initializationData.add(headerBytes);
      appendCodecDelayNs(initializationData, preSkipSamples);
      appendCodecDelayNs(initializationData, seekPreRollSamples);
      setupData.a =
          Format.createAudioSampleFormat(
              null,
              "audio/opus",
              null,
              -1,
              -1,
              channelCount,
              sampleRate,
              initializationData,
              null,
              0,
              null);
      headerWritten = true;
      return true;
    }

    // After setup, a packet counts as a header packet only when the int from packet.i() equals the
    // code of "Opus".
    boolean headerPacket = packet.i() == opusTag;
    packet.c(0);
    return headerPacket;
  }

  private static void appendCodecDelayNs(List<byte[]> headers, int samples) {
    final long NANOS_IN_SECOND = 1_000_000_000L;
    // The long constant keeps the product in long; 312 samples give 312e9 / 48000 = 6,500,000 ns.
    long codecDelayNanos = (samples * NANOS_IN_SECOND) / sampleRate;

    byte[] codecDelayNanosBytes = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(codecDelayNanos).array();
    headers.add(codecDelayNanosBytes);
  }

  private static long getPacketSamples(byte[] packet) {
    int firstByte = packet[0] & 0xFF;
    int frameCount;
    // The low two bits choose the frame count: 0 gives one frame, 1 or 2 give two, and 3 reads the
    // low six bits of byte 1, so that case needs a second byte.
    switch (firstByte & 0b11) {
      case 0b00:
        frameCount = 1;
        break;
      case 0b01:
      case 0b10:
        frameCount = 2;
        break;
      default:
        frameCount = packet[1] & 0b111111;
        break;
    }
    int modeIndex = firstByte >> 3;
    int durationFrameIndex = modeIndex & 0b11;

    long durationUs;
    // For example, first byte 0xF8 gives mode 31 and index 3, so 2500 << 3 = 20000, times one
    // frame.
    if (modeIndex >= 16) {
      durationUs = 2500 << durationFrameIndex;
    }
    else if (modeIndex >= 12) {
      durationUs = 10_000 << (durationFrameIndex & 1);
    }
    else {
      durationUs = durationFrameIndex == 0b11 ? 60_000 : 10_000 << durationFrameIndex;
    }

    return durationUs * frameCount;
  }

}
