/*
 * Collects statistics for one import run: how many emails were parsed, the earliest and latest
 * message dates seen, and a list of error messages. clear resets every field so one instance can
 * be reused.
 */
package edu.cmu.casos.dataimport.email;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Diagnostics {
	

  private int numberEmailsParsed;
  private Date earliestDate;
  private Date latestDate;
  
  private List<String> parsingErrors;

  public Diagnostics() {
        parsingErrors = new ArrayList<String>();
  }

  public void clear() {
  	numberEmailsParsed = 0;
    earliestDate = null;
    latestDate = null;
    parsingErrors.clear();
  }

  public void addDate(Date date) {
    if(date == null) return;

    // Null dates are ignored, and the first non-null date sets both bounds. For example, adding
    // day 5 and then day 3 leaves earliest at 3 and latest at 5.
    if(earliestDate == null || date.before(earliestDate)) {
      earliestDate = date;
    }

    if(latestDate == null || date.after(latestDate)) {
      latestDate = date;
    }
  }

  public void incrementEmailsParsed() {
    ++numberEmailsParsed;
  }

  public boolean hasParsingErrors() {
        return parsingErrors.size() > 0;
  }

  public String getParsingErrors() {
  	return null;
  }

  public int getNumberOfEmailsParsed() {
        return numberEmailsParsed;
  }

  public Object getEarliestDate() {
        return earliestDate;
  }

  public Object getLatestDate() {
        return latestDate;
  }
}
