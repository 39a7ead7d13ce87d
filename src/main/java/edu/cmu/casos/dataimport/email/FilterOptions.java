/*
 * Holds optional received-date bounds, and a null field leaves that side open.
 */
package edu.cmu.casos.dataimport.email;

import java.util.Date;

public class FilterOptions {
  public Date beginDate;
  public Date endDate;
}
