/*
 * Holds one process-wide flag recording that logging has been configured; it can be set but never
 * cleared.
 */
package edu.cmu.casos.logging;

public final class Global
{
  private static boolean isLoggingConfigured = false;
  
  private Global(){}
  
  public static boolean isLoggingConfigured()
  {
    return isLoggingConfigured;
  }
  
  public static void loggingConfigured()
  {
    isLoggingConfigured = true;
  }
}
