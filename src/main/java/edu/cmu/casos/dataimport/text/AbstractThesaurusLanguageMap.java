/*
 * Keeps one concept set per TextParserLanguage, filled from tables whose header row names a
 * language for each column. Both load paths first map the headers to languages through
 * initializeLanguageHeaders, then pass each row to addThesaurusLine. That method adds each
 * non-empty cell to the set for its column's language, creating the set through the subclass's
 * allocateConceptSet. Each load replaces the column mapping, so later files may order their
 * columns differently. An optional mask limits which languages are kept.
 */
package edu.cmu.casos.dataimport.text;

import edu.cmu.casos.automap.IConceptSet;
import edu.cmu.casos.automap.conceptmap.AbstractLineFileReader;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;

import gnu.trove.map.hash.THashMap;

import java.io.File;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractThesaurusLanguageMap<T extends IConceptSet> {

  private final Map<TextParserLanguage, T> map = new THashMap<TextParserLanguage, T>();
  /**
   * Null accepts every non-null language.
   */
  private EnumSet<TextParserLanguage> languageMask = null;
  /**
   * Per column language from the most recent header row; cells in columns whose entry is null are
   * skipped.
   */
  private TextParserLanguage[] languageHeaders;

  protected abstract T allocateConceptSet();

  public void setLanguageMask(EnumSet<TextParserLanguage> languageMask) {
    this.languageMask = languageMask;
  }

  public void set(TextParserLanguage language, T conceptSet) {
    map.put(language, conceptSet);
  }

  public T get(TextParserLanguage language) {
    return language == null ? null : map.get(language);
  }

  /**
   * Builds a new set on each call; a language set whose copy throws is printed and left out, and
   * the other sets are still merged.
   */
  public T getUnionConceptSet() {
    T all = allocateConceptSet();
    for (IConceptSet cs : map.values()) {
      try {
        all.addAll(cs.getConcepts());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return all;
  }

  public boolean containsKey(TextParserLanguage language) {
    return map.containsKey(language);
  }

  public void clear() {
    map.clear();
  }

  /**
   * Append the thesaurus entries from the given file path.
   *
   * @param thesauraus_file_path
   * @throws Exception
   */
  public void appendLanguageFile(String thesauraus_file_path) throws Exception {
    try (ITableReader tr = TableReaderFactory.create(new File(thesauraus_file_path));) {
      tr.setHasHeaderRow(true);
      this.initializeLanguageHeaders(tr.getHeadersAndAdvanceToFirstDataRow());
      while (tr.advance()) {
        this.addThesaurusLine(tr.getRow());
      }
    }
  }

  /**
   * Subclass hook; returning null makes addThesaurusLine drop the line.
   */
  protected String[] applyLineFilter(String[] line) {
    return line;
  }

  /**
   * Reads the tab-separated buffer from the registry entry, with its header row going to
   * initializeLanguageHeaders and each data row to addThesaurusLine, the same path as
   * appendLanguageFile.
   */
  public void appendEncryptedLanguageFile(ThesaurusFileRegistry encrypted_file) throws Exception {
    AbstractLineFileReader reader = new AbstractLineFileReader() {
      protected void validateColumnHeaders(String[] line) throws Exception {
        initializeLanguageHeaders(line);
      }

      protected void cleanLine(String[] line) throws Exception {
      }

      protected void validateLine(String[] line) throws Exception {
      }

      protected void addLine(String[] line) throws Exception {
        addThesaurusLine(line);
      }
    };

    // reader is used to read the embedded files
    reader.processBuffer(encrypted_file.getEncryptedFileString(), "\t", true);
  }

  public Map<TextParserLanguage, Integer> getSizes() {
    Map<TextParserLanguage, Integer> result = new HashMap<TextParserLanguage, Integer>();
    for (Map.Entry<TextParserLanguage, T> entry : map.entrySet()) {
      // A set stored as null through set() is reported with size 0.
      result.put(entry.getKey(), entry.getValue() == null ? 0 : entry.getValue().size());
    }
    return result;
  }

  private void initializeLanguageHeaders(String[] line) {
    languageHeaders = new TextParserLanguage[line.length];
    for (int x = 0; x < line.length; ++x) {
      languageHeaders[x] = TextParserLanguage.parse(line[x]);
    }
  }

  protected void addThesaurusLine(String[] line) throws Exception {
    // A row with more cells than headers is dropped whole; for example, headers for two languages
    // and a three-cell row. Shorter rows are kept, using only the cells they have.
    if (line.length > languageHeaders.length) {
      // ignore lines with more columns than headers
      return;
    }
    String[] fixedLine = applyLineFilter(line);
    if (fixedLine == null) {
      return;
    }
    for (int x = 0; x < line.length; ++x) {
      if (StringUtils.isEmpty(line[x])) {
        continue;
      }
      TextParserLanguage language = languageHeaders[x];
      if (isValidLanguage(language)) {
        getOrCreate(language).add(line[x]);
      }
    }
  }

  private boolean isValidLanguage(TextParserLanguage language) {
    return (language != null) && (languageMask == null || languageMask.contains(language));
  }

  /**
   * Creates the language's set on first use, so languages with no accepted cell have no entry in
   * the map.
   */
  private T getOrCreate(TextParserLanguage language) {
    T conceptSet = map.get(language);
    if (conceptSet == null) {
      conceptSet = allocateConceptSet();
      map.put(language, conceptSet);
    }
    return conceptSet;
  }
}
