/*
 * Gives the app a static logging facade shaped like android.util.Log, with the calling class in
 * place of a tag. Every logging method has an empty body and isDebugEnabled returns false, so
 * these calls produce nothing. Only getStackTraceString hands its work to Log.
 */
package de.ralbevan.sesam.utils;

import android.util.Log;

/**
 * Die Anwendungsklasse für simple Logausgaben.
 * <p>
 * In diesem Build sind alle Logausgaben deaktiviert.
 */

public class Logger {
  /**
   * These re-export Log's priority values so callers can pass them to println without importing
   * Log.
   */
  public static final int VERBOSE = Log.VERBOSE;
  public static final int DEBUG = Log.DEBUG;
  public static final int INFO = Log.INFO;
  public static final int WARN = Log.WARN;
  public static final int ERROR = Log.ERROR;
  public static final int ASSERT = Log.ASSERT;

  /**
   * Callers can check this before building costly debug text; since it returns false here, that
   * text is never built.
   */
  public static boolean isDebugEnabled() {
    return false;
  }

  public static void dToString(Class<?> c, Object o) {
  }

  public static void d(Class<?> clazz, String message) {
  }

  public static void d(Class<?> clazz, String message, Throwable t) {
  }

  public static void e(Class<?> clazz, String message) {
  }

  public static void e(Class<?> clazz, String message, Throwable t) {
  }

  public static void e(Class<?> clazz, Throwable t) {
  }

  public static void i(Class<?> clazz, String message) {
  }

  public static void i(Class<?> clazz, String message, Throwable t) {
  }

  public static void v(Class<?> clazz, String message) {
  }

  public static void v(Class<?> clazz, String message, Throwable t) {
  }

  public static void w(Class<?> clazz, String message) {
  }

  public static void w(Class<?> clazz, String message, Throwable t) {
  }

  public static void wtf(Class<?> clazz, String message) {
  }

  public static void wtf(Class<?> clazz, String message, Throwable t) {
  }

  /**
   * This still returns real stack trace text, so callers can use it for purposes other than
   * logging.
   */
  public static String getStackTraceString(Throwable t) {
    return Log.getStackTraceString(t);
  }

  /**
   * The priority is meant to be one of the constants above; here it is ignored.
   */
  public static void println(Class<?> clazz, int priority, String message) {
  }
}
