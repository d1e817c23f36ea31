/*
 * Records microphone audio, mu-law encodes it and streams it through a Transport, all on a single
 * process-wide HandlerThread. The intended order is to call init (context and auth token) first,
 * then startUpload, which stores the url, credentials and listeners and posts MSG_START.
 * UploadHandler then runs recordTask on this thread's looper. That task opens an AudioRecord,
 * picks a SECURE transport when the auth token is non-empty and DIRECT otherwise, and loops
 * reading and writing while sending is true. stopUpload clears sending, so the loop ends, reports
 * UPLOADED and disconnects.
 */
package com.elnotra.module.vpm.audio;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elnotra.module.vpm.utils.MuLawEncoder;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces.AudioErrorCode;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces.AudioErrorListener;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces.AudioStatusCode;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces.AudioStatusListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.ByteBuffer;

/**
 * The Audio uploader.
 */
public final class AudioUploader extends HandlerThread {
  private final static String TAG = "com.elnotra.module.vpm.a.e";
  private final static int MSG_START = 0;
  /**
   * Static and created only by start(). It is bound to this thread's looper, so every task it
   * posts runs on the upload thread.
   */
  private static Handler handler;
  private static final int CONNECT_TIMEOUT_MS = 2000;
  /**
   * Volatile so the double-checked locking in getInstance never hands out a partly constructed
   * instance.
   */
  private static volatile AudioUploader instance = null;
  private String url;
  private String password;
  private String userName;
  private String videoToken;
  /**
   * Read by the record loop on the upload thread and cleared from caller threads by stopUpload.
   * Being volatile lets the loop see the change on its next pass.
   */
  private volatile boolean sending = false;
  private boolean debug = true;
  private AudioStatusListener statusListener = null;
  private AudioErrorListener errorListener = null;
  /**
   * sessionActive stays true from the start of run until its finally block, so a MSG_START
   * arriving during a session is rejected.
   */
  private volatile boolean sessionActive = false, downsample = false;
  private Context context = null;
  private String authToken = null;

  /**
   * The task copies the url and listeners when it starts. Later calls to startUpload or
   * clearListeners therefore do not change the listeners of a session already running.
   */
  private Runnable recordTask = new Runnable() {
    private String url;
    private AudioStatusListener statusListener;
    private AudioErrorListener errorListener;

    /**
     * The Upload audio.
     */
    private void recordLoop(AudioRecord audioRecorder, Transport transport) {
      int numBytes = 0;
      int size = AudioCapture.bufferSize;
      short[] sData = new short[size];
      // sData holds one capture buffer of bufferSize samples; decimated is half that length.
      short[] decimated = new short[size / 2];

      byte bData[] = null;

      try {
        if (debug) Log.i(TAG, "===>connecting.");
        transport.connect();
        if (debug) Log.i(TAG, "===>connected.");
        if (debug) Log.d(TAG, "===>Packet destination: " + url.toString());
        while (sending) { //record loop
          int r = audioRecorder.read(sData, 0, size);
          if (downsample) {  //downsample:
            // In downsample mode each pass sends the half-length buffer, so numBytes grows by
            // size/2 per pass.
            numBytes += decimated.length;
            bData = encodeSamples(decimated);  //bData = MuLaw encoded
            transport.write(ByteBuffer.wrap(bData));
          } else {
            if (debug) Log.d(TAG, "===>AudioUploader ");
            if (r > 0) {
              if (debug)
                Log.d(TAG, "===>  Bytes length sent: to: " + url + " " + size);
              // encodeSamples emits one byte per sample, so numBytes, which grows by r, counts
              // bytes sent; for example, 320 samples read adds 320.
              bData = encodeSamples(sData);  //bData = MuLaw encoded
              transport.write(ByteBuffer.wrap(bData));
              numBytes += r;
            }
          }

          if (debug) Log.d(TAG, "===> Total bytes sent: to: " + url + " " + numBytes);
        }
        // UPLOADED is reported only when the loop exits because sending was cleared. An
        // IOException from connect or write reports CONNECTION_FAIL instead.
        if (statusListener != null) {
          statusListener.onStatusChange(AudioStatusCode.UPLOADED);
        }
      } catch (IOException e) {
        Log.e(TAG, "===>IOException: " + e.toString());
        if (errorListener != null) {
          errorListener.onError(AudioErrorCode.CONNECTION_FAIL);
        }
      } finally {
        // Whether the loop ended or failed, sending is reset, the transport is disconnected and
        // this session's listeners are dropped.
        if (transport != null) {
          synchronized (this) {
            sending = false;
          }
          if (debug) Log.i(TAG, "===>AudioUploader disconnecting.");
          transport.disconnect();
        }
        errorListener = null;
        statusListener = null;
      }
    }

    /**
     * Returns true when the average amplitude of the samples is below 25.
     */
    public boolean isTalking(short[] audioData, int size) {
      // Sums absolute values from index 1 up to size-1 and divides by size using integer division.
      // For example, {0,10,20,30} with size 4 gives 60/4 = 15, so the method returns true.
      int total = 0;
      for (int i = 1; i < size; i++) {  //skip first sample
        total += Math.abs(audioData[i]);
      }

      float average = 0;
      if (size > 0) average = (total / size);
      Log.d(TAG, "Average Volume " + Float.toString(average));

      return (average < 25.0f);

    }

    @Override
    public void run() {
      if (debug) Log.i(TAG, "===>AudioUploader instantiating.");
      // A run that starts while an earlier session is active reports CONNECTION_FAIL to the
      // current listener and leaves that session running.
      if (sessionActive) {
        Log.w(TAG, "===>Unable to start SPEAK thread since a previous session has not terminated");
        AudioUploader.this.errorListener.onError(AudioErrorCode.CONNECTION_FAIL);
        return;
      }
      sessionActive = true;
      sending = true;

      url = AudioUploader.this.url;
      statusListener = AudioUploader.this.statusListener;
      errorListener = AudioUploader.this.errorListener;
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

      AudioCapture audioCapture = null;
      AudioRecord audioRecorder = null;
      try {
        audioCapture = new AudioCapture();

        audioRecorder = audioCapture.getAudioRecord();

        if (debug) {
          if (audioRecorder != null)
            Log.d(TAG, "===>audio recorder state = : " + audioRecorder.getState());
        }

        if (audioRecorder != null && audioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
          if (statusListener != null) {
            statusListener.onStatusChange(AudioStatusCode.MIC_INITIALIZED);
          }
          String uploadUrl = url;
          // The video token is appended with "&" only in secure mode, so the url is expected to
          // already carry a query string.
          if (isSecure()) {
            uploadUrl = uploadUrl + "&X-videoToken=" + URLEncoder.encode(videoToken, "utf-8");
          }
          TransportFactory.Mode mode = isSecure() ? TransportFactory.Mode.SECURE : TransportFactory.Mode.DIRECT;
          // Both modes receive the same credentials and listeners plus a 2000 ms connect timeout.
          Transport transport = TransportFactory.create(context, mode,
              uploadUrl, userName, password, videoToken,
              CONNECT_TIMEOUT_MS, statusListener, errorListener);
          recordLoop(audioRecorder, transport);
        } else {
          Log.e(TAG, "===>Audio Recorder not initialized!");
          if (errorListener != null) {
            errorListener.onError(AudioErrorCode.MIC_INIT_ERROR);
          }

        }

      } catch (IOException e) {
        Log.e(TAG, "===>IO Exception: " + e.toString());
        if (errorListener != null) {
          errorListener.onError(AudioErrorCode.CONNECTION_FAIL);
        }
      } finally {
        // The recorder and capture are released only if the recorder got past STATE_UNINITIALIZED.
        // sessionActive is cleared in every case, so the next MSG_START can run.
        if (audioRecorder != null && audioRecorder.getState() > AudioRecord.STATE_UNINITIALIZED) {
          audioRecorder.stop();
          audioRecorder.release();
          audioCapture.release();
        }
        sessionActive = false;
      }

    }
  };

  private AudioUploader() {
    // Starting the thread in the constructor creates the handler, so startUpload can post
    // immediately after getInstance.
    super(TAG);
    start();
  }

  /**
   * Gets instance.
   *
   * @return the instance
   */
  public static AudioUploader getInstance() {
    if (instance == null) {
      synchronized (AudioUploader.class) {
        if (instance == null) {
          instance = new AudioUploader();
        }
      }
    }
    return instance;
  }

  private void checkConnectionTimeout(int r) {
    // Values above 30000 either report CONNECTION_FAIL while a session is active or clear sending
    // when none is.
    if (r > 30 * 1000) {
      if (sessionActive) {
        errorListener.onError(AudioErrorCode.CONNECTION_FAIL);
      } else {
        sending = false;
      }
    }
  }

  /**
   * Init.
   *
   * @param context   the context
   * @param authToken the auth token
   */
  public void init(Context context, String authToken) {
    this.context = context;
    this.authToken = authToken;
  }

  /**
   * Start upload.
   *
   * @param url            the url
   * @param userName       the user name
   * @param password       the password
   * @param videoToken     the video token
   * @param statusListener the status listener
   * @param errorListener  the error listener
   */
  public void startUpload(String url,
                          String userName,
                          String password,
                          String videoToken,
                          AudioStatusListener statusListener,
                          AudioErrorListener errorListener) {

    this.userName = userName;
    this.password = password;
    this.videoToken = videoToken;
    this.url = url;
    this.statusListener = statusListener;
    this.errorListener = errorListener;
    // run sets sending back to true once the task actually starts.
    sending = false;
    handler.sendEmptyMessage(MSG_START);
  }

  /**
   * Downsample.
   *
   * @param downsample the downsample
   */
  public void setDownsample(boolean downsample) {
    this.downsample = downsample;
  }

  /**
   * Returns whether downsampling enabled
   *
   * @return true if downsampling enabled
   */
  public boolean isDownsample() {
    return downsample;
  }

  /**
   * Stop upload.
   */
  public void stopUpload() {
    // Removing both the pending message and the pending task keeps a queued session from starting.
    // Clearing sending ends a running loop after its current read.
    handler.removeMessages(MSG_START);
    handler.removeCallbacks(recordTask);
    sending = false;
  }

  /**
   * Clear listeners.
   */
  public void clearListeners() {
    if (handler != null) {
      handler.removeCallbacks(null);
    }
    errorListener = null;
    statusListener = null;
  }

  @Override
  public void start() {
    super.start();
    // Because the handler is static, an existing one only has its pending record runs dropped.
    // Otherwise it is created on this thread's looper, which getLooper provides once the thread
    // has started.
    if (handler != null) {
      handler.removeCallbacks(recordTask);
    } else {
      handler = new UploadHandler(recordTask, getLooper());
    }
  }

  private boolean isSecure() {
    // A null or empty auth token selects DIRECT mode.
    return !TextUtils.isEmpty(authToken);
  }

  static class UploadHandler extends Handler {
    /**
     * The task is also held strongly by the singleton's recordTask field, so in practice this
     * reference stays valid.
     */
    WeakReference<Runnable> taskRef;

    UploadHandler(Runnable task, Looper looper) {
      super(looper);
      this.taskRef = new WeakReference<Runnable>(task);
    }

    @Override
    public void handleMessage(Message msg) {
      if (msg.what == MSG_START) {
        // post queues the task behind any pending messages on the same looper, so the task runs on
        // the upload thread.
        post(taskRef.get());
      }
    }
  }

  /**
   * Each 16-bit sample becomes one mu-law byte, so 160 samples yield a 160-byte array.
   */
  private byte[] encodeSamples(short[] samples) {
    int l = samples.length;
    byte[] b = new byte[l];
    for (int i = 0; i < l; i++) {
      b[i] = MuLawEncoder.encode(samples[i]);
    }
    return b;
  }
}
