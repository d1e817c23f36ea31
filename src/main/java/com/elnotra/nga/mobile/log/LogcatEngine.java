package com.elnotra.nga.mobile.log;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.elnotra.nga.mobile.SharedPrefsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log engine that sends the log messages using <code>logcat</code>.
 */
class LogcatEngine implements LogEngine {

  /**
   * Values passed to logcat's -v option. The constructor picks TIME.
   */
  public enum OUTPUT_FORMAT {
    BRIEF("brief"), PROCESS("process"), TAG("tag"), RAW("raw"), TIME("time"), THREADTIME(
        "threadtime"), LONG("long");

    private final String format;

    private OUTPUT_FORMAT(String format) {
      this.format = format;
    }

    public final String getFormat() {
      return this.format;
    }

  }

  private static final String TAG = "LogcatEngine";
  private static final String LINE_SEPARATOR = "\r\n";
  /**
   * Second resolution, so two reports within the same second produce the same file names.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
      "yyyyMMdd-HHmmss");

  private OUTPUT_FORMAT format;

  /**
   * Adds the environment data file to the files list to attach.
   * 
   * @param context
   * @param fileUris
   *          This is where the created URI will be added. If no URI is generated, nothing is added here
   * @param date
   *          Date for the file (do not <code>null</code>)
   * @param data
   *          File data (as a string). Can be <code>null</code>, in which case no file is added
   */
  private void addEnvironmentDataFile(Context context,
      ArrayList<Uri> fileUris, Date date, String data) {
    String logcatFileName = "ngaandroid_environment_" + DATE_FORMAT.format(date)
        + ".txt";
    try {
      // The file named by the previous report is deleted first, so only one environment file stays
      // in the cache. This also frees a same-second name, since createCachedFile never overwrites.
      File oldFile = new File(context.getCacheDir() + File.separator
          + SharedPrefsManager
              .getInstance(context)
              .getString(NgaLog.KEY_ENVIRONMENT_LOG_FILE, ""));
      oldFile.delete();

      // With null data nothing is created, and the stored name still points at the file just
      // deleted.
      if (createCachedFile(context, logcatFileName, data)) {
        String logcatURIStr = generateFolderUri(context,
            CachedFileProvider.LOG_DIRECTORY)
            + logcatFileName;
        fileUris.add(Uri.parse(logcatURIStr));
        // The name is stored only after the file was created, so the next report deletes exactly
        // this file.
        SharedPrefsManager.getInstance(context).putString(
            NgaLog.KEY_ENVIRONMENT_LOG_FILE, logcatFileName);
      }
    }
    catch (IOException e) {
      NgaLog.w(TAG,
          "Could create log file locally: " + e,
          e);
    }
  }

  /**
   * Adds the log file to the files list to attach.
   * 
   * @param context
   * @param fileUris
   *          This is where the created URI will be added. If no URI is generated, nothing is added here
   * 
   * @param date
   *          Date for the file (do not <code>null</code>)
   */
  private void addLogcatFile(Context context, ArrayList<Uri> fileUris,
      Date date) {
    String logcatFileName = "ngaandroid_logcat_" + DATE_FORMAT.format(date)
        + ".txt";
    File oldFile;
    try {
      // Same rotation as the environment file: one logcat file in the cache at a time.
      oldFile = new File(context.getCacheDir() + File.separator
          + SharedPrefsManager.getInstance(context).getString(
              NgaLog.KEY_LOGCAT_FILE_NAME, ""));
      oldFile.delete();

      // getLog never returns null, so this file is created unless the name is already taken.
      if (createCachedFile(context, logcatFileName, getLog())) {
        String logcatURIStr = generateFolderUri(context,
            CachedFileProvider.LOG_DIRECTORY)
            + logcatFileName;
        fileUris.add(Uri.parse(logcatURIStr));
        SharedPrefsManager.getInstance(context).putString(
            NgaLog.KEY_LOGCAT_FILE_NAME, logcatFileName);
      }
    }
    catch (IOException e) {
      NgaLog.w(TAG,
          "Could create log file locally: " + e,
          e);
    }
  }

  /**
   * Creates a file in the cache directory and writes data to it. If the file already exists, nothing is written.
   * 
   * @param filepath
   *          Name of the file inside the cache directory. (do not <code>null</code>)
   * @param data
   *          String containing the data to be written in the file
   * @return <code>true</code> if the file was created, <code>false</code> otherwise
   * @throws IOException
   */
  private static boolean createCachedFile(Context context, String filepath,
      String data) throws IOException {
    // Returns false both for null data and for an existing file, and existing content is never
    // overwritten.
    if (null == data) {
      return false;
    }

    File privateFile = new File(context.getCacheDir() + File.separator
        + filepath);
    boolean createdNewFile = privateFile.createNewFile();

    if (createdNewFile) {
      FileOutputStream fos = new FileOutputStream(privateFile);
      OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF8");
      PrintWriter pw = new PrintWriter(osw);
      // println appends a line terminator after the data.
      pw.println(data);
      pw.flush();
      pw.close();
    }
    return createdNewFile;
  }

  public LogcatEngine() {
    this.format = OUTPUT_FORMAT.TIME;
  }

  /**
   * Delete a file.
   * 
   * @param context
   *          A valid Context. (do not <code>null</code>)
   * @param filePath
   *          The path to the file from the cache directory
   * @return <code>true</code> if success, <code>false</code> otherwise.
   */
  private boolean deleteOldFile(Context context, String filePath) {
    File oldFile = new File(context.getCacheDir() + File.separator + filePath);
    return oldFile.delete();
  }

  /**
   * Generate an Uri folder from package name of the current application.
   * 
   * @param folderName
   * @return
   */
  private String generateFolderUri(Context context, String folderName) {
    return ContentResolver.SCHEME_CONTENT + "://"
        + CachedFileProvider.getAuthority(context) + "/" + folderName + "/";
  }

  @Override
  public void clearLog() {
    try {
      // Empties the logcat buffer, so a later getLog only sees lines written after this call.
      Runtime.getRuntime().exec("logcat -c");
    }
    catch (Exception e) {
      NgaLog.w(TAG,
          "Could not clear logcat: " + e,
          e);
    }
  }

  /**
   * This engine drops debug, info and verbose messages even when NgaLog lets them through.
   */
  @Override
  public void d(String tag, String message) {
    // Debug messages are not written
  }

  @Override
  public void e(String tag, String message) {
    Log.e(tag,
        message);

  }

  @Override
  public void e(String tag, String message, Throwable t) {
    Log.e(tag,
        message,
        t);
  }

  @Override
  public String getLog() {

    StringBuilder log = new StringBuilder("");
    Process process = null;
    BufferedReader bufferedReader = null;
    try {

      // -t 2000 prints the latest 2000 lines and exits, so the read loop below ends instead of
      // waiting for new lines.
      String command = "logcat " + "-t 2000" + " -v " + format.getFormat();

      process = Runtime.getRuntime().exec(command);

      bufferedReader = new BufferedReader(
          new InputStreamReader(process.getInputStream()));

      String line;

      while ((line = bufferedReader.readLine()) != null) {
        log.append(line + LINE_SEPARATOR);
      }
    }
    catch (IOException e) {
      NgaLog.w(TAG,
          "Could read logcat: " + e,
          e);
    }
    finally {
      if (bufferedReader != null) {
        try {
          bufferedReader.close();
        }
        catch (IOException e) {
          NgaLog.w(TAG,
              "Could not close logcat reader: " + e,
              e);
        }
      }
      if (process != null) {
        process.destroy();
      }
    }

    // On a read error the lines read so far are returned, possibly none. The result is never null.
    return log.toString();

  }

  @Override
  public void i(String tag, String message) {
    // Info messages are not written
  }

  /**
   * Builds a chooser for a multi-attachment send. The attached files are reached through
   * CachedFileProvider URIs.
   */
  @Override
  public Intent reportLog(Context context, JSONObject email,
      boolean includeLogcat) {
    // One timestamp for both files, so their names share it.
    Date date = Calendar.getInstance().getTime();

    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
    emailIntent.setType("message/rfc822");
    if (email != null) {
      // getString throws on the first missing key, so the extras after it in this block are not
      // set.
      try {
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
            new String[] { email.getString("emailAddress") });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
            email.getString("emailSubject"));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
            email.getString("emailMessage"));
      }
      catch (JSONException e1) {
        NgaLog.w(TAG,
            "Could not parse email: " + e1,
            e1);
      }
    }

    String environmentData = null;
    if (email != null) {
      try {
        // A missing "Data" object leaves environmentData null, so no environment file is attached.
        environmentData = email.getJSONObject("Data").toString(4);
      }
      catch (JSONException e) {
        NgaLog.w(TAG,
            "Could not parse log data: " + e,
            e);
      }
    }

    ArrayList<Uri> filesUri = new ArrayList<Uri>();
    if (includeLogcat) {
      addLogcatFile(context, filesUri, date);
    }
    addEnvironmentDataFile(context, filesUri, date, environmentData);

    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
        filesUri);

    Intent choose = Intent.createChooser(emailIntent, null);

    // Must run after addLogcatFile has read the log. Clearing earlier would attach an empty logcat
    // file.
    clearLog();
    return choose;
  }

  @Override
  public void v(String tag, String message) {
    // Verbose messages are not written
  }

  @Override
  public void w(String tag, String message) {
    Log.w(tag,
        message);
  }

  @Override
  public void w(String tag, String message, Throwable t) {
    Log.w(tag,
        message,
        t);
  }

  @Override
  public void w(String tag, Throwable t) {
    Log.w(tag, t);
  }
}
