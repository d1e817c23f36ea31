package com.elnotra.nga.mobile.log;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Back end of NgaLog: writes the messages NgaLog lets through and builds the error report.
 */
public interface LogEngine {

  void d(String tag, String message);

  void e(String tag, String message);

  void e(String tag, String message, Throwable t);

  void i(String tag, String message);

  void v(String tag, String message);

  void w(String tag, String message);

  void w(String tag, String message, Throwable t);

  void w(String tag, Throwable t);

  /**
   * The recent log as text, never null.
   */
  String getLog();

  void clearLog();

  /**
   * Writes the report files and returns the intent that sends them; email holds emailAddress,
   * emailSubject, emailMessage and the environment Data.
   */
  Intent reportLog(Context context, JSONObject email, boolean includeLogcat);
}
