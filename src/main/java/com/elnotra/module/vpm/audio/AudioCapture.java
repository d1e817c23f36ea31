/*
 * Opens an 8000 Hz mono 16-bit microphone recorder in the constructor, trying the candidate
 * sources in order and keeping the first that initializes and delivers sound, then attaches noise
 * suppression, echo cancellation and gain control where available. The recorder is already
 * recording when getAudioRecord returns it, and it is null if every source failed or was silent.
 * release frees only the effects, leaving the recorder to its user.
 */
package com.elnotra.module.vpm.audio;

import android.content.ContentValues;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.util.Log;

public class AudioCapture {

	/**
	 * Calculate average volume and report whether it is silent.
	 */
	public static boolean isSilent(short[] samples, int audioRead) {

		int sum = 0;
		for (int i = 1; i < audioRead; i++) {
			sum += Math.abs(samples[i]);
		}
		float averageAmount = 0;
		if (audioRead > 0) {
			averageAmount = sum / audioRead;
		}
		String str = "Average Volume " + Float.toString(averageAmount);

		return (averageAmount <= 0);
	}

	/**
	 * Static and public, so a size raised by one instance applies to all later ones.
	 */
	public static int bufferSize = 1024;

	private static final int SAMPLE_RATE = 8000;

	// Create Audio Record object.
	private AudioRecord audioRecord = null;

	public int[] sourceCandidates = { 
		MediaRecorder.AudioSource.VOICE_COMMUNICATION, 
		MediaRecorder.AudioSource.VOICE_RECOGNITION,
		MediaRecorder.AudioSource.MIC,}; 

	// Create AudioEffect object.
	private NoiseSuppressor noiseSuppressor;
	private AcousticEchoCanceler echoCanceler;
	private AutomaticGainControl gainControl;

	private boolean logEnabled = true;

	volatile private boolean recording = false;

	public AudioCapture() {

		initRecorder();

	}

	public AudioRecord openRecorder(int audioSource) {
		AudioRecord recorder = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
			short[] volumeReading = new short[bufferSize];
			recorder.startRecording();

			// Four reads let the source settle; each overwrites the same array, so only the last
			// buffer is checked for silence.
			for (int i = 0; i < 4; i++) {
				recorder.read(volumeReading, 0, bufferSize);
			}

			// a source delivering only silence is not usable
			boolean isSilent = AudioCapture.isSilent(volumeReading, bufferSize);
			if (isSilent) {
				recorder.stop();
				recorder.release();
				recorder = null;
			}
		} else {
			recorder.release();
			recorder = null;
		}
		return recorder;
	}
	
	public void initRecorder() {
		int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

		// Never lowered below 1024: a minimum of 640 leaves 1024, one of 2048 raises it to 2048,
		// and a negative error code is ignored.
		bufferSize = minBufferSize > bufferSize ? minBufferSize : bufferSize;
		
		for(int s : sourceCandidates) {
			audioRecord = openRecorder(s);
			if(audioRecord != null) {
				break;
			}
		}

		if (logEnabled && audioRecord != null) {
			new StringBuilder("===>audio recorder state = : ").append(audioRecord.getState());
		}

		if (audioRecord != null) {

			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {

				if (NoiseSuppressor.isAvailable()) {

					noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());

					if (noiseSuppressor != null) {
						if (!noiseSuppressor.getEnabled()) {
							noiseSuppressor.setEnabled(true);
						}
					}

				}

				// Echo cancellation is skipped on devices whose model string is exactly Nexus 7.
				if (AcousticEchoCanceler.isAvailable() && Build.MODEL.compareTo("Nexus 7") != 0) {

					echoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());

					if (echoCanceler != null) {

						if (!echoCanceler.getEnabled()) {
							echoCanceler.setEnabled(true);
						}

					}

				}

				if (AutomaticGainControl.isAvailable()) {

					gainControl = AutomaticGainControl.create(audioRecord.getAudioSessionId());

					if (gainControl != null) {

						if (!gainControl.getEnabled()) {
							gainControl.setEnabled(true);
						}

					}

				} else {
					Log.w(ContentValues.TAG, "AGC is not available");
				}

			}

		}

	}

	public void release() {

		if (echoCanceler != null) {
			echoCanceler.setEnabled(false);
			echoCanceler.release();
			echoCanceler = null;
		}

		if (noiseSuppressor != null) {
			noiseSuppressor.setEnabled(false);
			noiseSuppressor.release();
			noiseSuppressor = null;
		}

		if (gainControl != null) {
			gainControl.setEnabled(false);
			gainControl.release();
			gainControl = null;
		}

	}

	public AudioRecord getAudioRecord() {
		return audioRecord;
	}

}
