/*
 * isAvailable always returns false, so any caller checking it sees this mapper as absent.
 */
package edu.cmu.casos.dataimport.email;

public class EmailNetMapper {
  public static boolean isAvailable() {
    return false;
  }
}
