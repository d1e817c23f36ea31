/*
 * Stand-in for Google Analytics v4 com.google.android.gms.analytics.StandardExceptionParser:
 * describes an exception by its root cause's class, the first stack frame and the thread.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

  public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
  }

  public String getDescription(String threadName, Throwable t) {
    Throwable cause = t;
    while (cause.getCause() != null) {
      cause = cause.getCause();
    }
    StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
    StackTraceElement[] trace = cause.getStackTrace();
    if (trace != null && trace.length > 0) {
      StackTraceElement element = trace[0];
      description.append(" (@").append(element.getClassName()).append(':')
          .append(element.getMethodName()).append(':').append(element.getLineNumber()).append(')');
    }
    if (threadName != null) {
      description.append(" {").append(threadName).append('}');
    }
    return description.toString();
  }
}
