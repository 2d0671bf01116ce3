package com.accenture.plugin.util;

import timber.log.Timber;

/**
 * Extended {@link Timber.DebugTree} to add caller info (from which the log is
 * made for) internally.
 */
public class TimberDebugTree extends Timber.DebugTree {
  private static final String CALLER_INFO_FORMAT = " [ at %s(%s:%s) ]";

  @Override protected void log(int priority, String tag, String message,
      Throwable t) {
    // The Throwable is created here, so index 5 of its trace is the caller only while the Timber
    // call depth stays unchanged.
    super.log(priority, tag,
        message + getCallerInfo(new Throwable().getStackTrace()), t);
  }

  /**
   * Get caller info from the given stack trace.
   *
   * @param stackTrace stack trace from which caller is retrieved.
   * @return caller info or empty string if info cannot be retrieved.
   */
  private static String getCallerInfo(StackTraceElement[] stackTrace) {
    // index 5 has caller info
    if (null != stackTrace && stackTrace.length > 5) {
      StackTraceElement element = stackTrace[5];
      String fileName = element.getFileName();
      int lineNumber = element.getLineNumber();
      String fullClassName = element.getClassName();
      // Prints the package, not the class: "a.b.C" gives "a.b".
      return String.format(CALLER_INFO_FORMAT,
          fullClassName.substring(0, fullClassName.lastIndexOf(".")), fileName,
          lineNumber);
    }
    return "";
  }
}
