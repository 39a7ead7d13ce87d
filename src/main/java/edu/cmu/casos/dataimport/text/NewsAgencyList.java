/*
 * Keeps a set of news agency ids, loaded either from a list file or from the built-in news media
 * thesaurus. isNewsAgency tests membership, and save writes the set back one id per line.
 */
package edu.cmu.casos.dataimport.text;

import edu.cmu.casos.automap.conceptmap.AbstractLineFileReader;
import edu.cmu.casos.automap.conceptmap.AbstractLineFileWriter;
import edu.cmu.casos.dataimport.StringUtils;

import gnu.trove.set.hash.THashSet;

import java.util.Set;

public class NewsAgencyList {

  private final Set<String> newsAgencyIds = new THashSet<String>();

  /**
   * Adds to the current set without clearing it. Only the first cell of each line is used, and the
   * first line is taken as an id as well, so the file has no header. This is the layout save
   * writes.
   */
  public void loadFromList(String file_name) throws Exception {
    // thesaurus data file
    AbstractLineFileReader reader = new AbstractLineFileReader() {
      protected void validateColumnHeaders(String[] line) throws Exception {
        addLine(line);
      }

      protected void cleanLine(String[] line) throws Exception {
      }

      protected void validateLine(String[] line) throws Exception {
      }

      protected void addLine(String[] line) throws Exception {
        newsAgencyIds.add(line[0]);
      }
    };
    reader.process(file_name);
  }

  /**
   * Clears the set first; the header row is ignored, and the first cell of each line is cleaned
   * before it is added. Any failure is printed, and ids added before it are kept.
   */
  public void loadFromNewsMediaThesaurus() {
    newsAgencyIds.clear();
    try {
      AbstractLineFileReader reader = new AbstractLineFileReader() {
        protected void validateColumnHeaders(String[] line) throws Exception {
        }

        protected void cleanLine(String[] line) throws Exception {
        }

        protected void validateLine(String[] line) throws Exception {
          if (line.length < 1) {
            throw new Exception("Unexpected news media thesaurus line length");
          }
        }

        protected void addLine(String[] line) throws Exception {
          String noun = ThesaurusFileRegistry.cleanConceptFrom(line[0]);
          if (StringUtils.isNotEmpty(noun)) {
            newsAgencyIds.add(noun);
          }
        }
      };
      // thesaurus data embedded in executable
      reader.processBuffer(ThesaurusFileRegistry.NEWS_MEDIA.getEncryptedFileString(), "\t", true);
    } catch (Exception ex) {
      System.out.println(ex);
    }
  }

  public void clear() {
    newsAgencyIds.clear();
  }

  public boolean isNewsAgency(String news_id) {
    // Matching is exact and case-sensitive; null or empty ids are never agencies.
    if (news_id == null || news_id.isEmpty()) {
      return false;
    }
    return newsAgencyIds.contains(news_id);
  }

  /**
   * Writes no header and one id per line, in the hash set's iteration order rather than load
   * order.
   */
  public void save(String file_name) throws Exception {
    AbstractLineFileWriter writer = new AbstractLineFileWriter() {
      protected String[] getHeaderStrings() {
        return null;
      }

      protected void write(IWriteEventListener write_listener) throws Exception {
        String[] float_line = new String[1];
        for (String news_agency_id : newsAgencyIds) {
          float_line[0] = news_agency_id;
          write_listener.writeNext(float_line);
        }
      }
    };
    writer.write(file_name);
  }

  public String toString() {
    // Separates ids with CRLF, in the same order as save.
    StringBuffer out = new StringBuffer();
    for (String news_agency_id : newsAgencyIds) {
      out.append(news_agency_id);
      out.append("\r\n");
    }
    return out.toString();
  }
}
