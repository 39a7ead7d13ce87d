package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.TableResultsExcel;
import edu.cmu.casos.metamatrix.parsers.UnicodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility class for reading a changelist file into a {@link ChangeList} object.
 */
public class ChangelistFileReader {

  /**
   * Identifies the format of the changelist file:
   * @see #getFormat
   */
  public static enum Format {
    CHANGELIST,
    DEPRECATED_CHANGELIST,
    AUTOMAP_THESAURUS;

    /**
     * Chooses a format only by counting header columns, not by their names, so two formats with
     * the same column count would be indistinguishable and the first check listed wins. Returns
     * null when no count matches.
     */
    public static Format parseFormat(String[] headers) {
      if (headers.length == ChangeListColumn.values().length) {
        return Format.CHANGELIST;
      }
      if (headers.length == ChangeListLineDeprecated.Column.values().length) {
        return Format.DEPRECATED_CHANGELIST;
      }
      if (headers.length == ChangeListLineThesaurus.Column.values().length) {
        return Format.AUTOMAP_THESAURUS;
      }
      return null;
    }
  }

  /**
   * A problem in the input file, identified by the line number and a brief description.
   */
  public static class Problem {
    public int line;
    public String description;

    Problem(int line, String description) {
      this.line = line;
      this.description = description;
    }

    @Override
    public String toString() {
      return line + ": " + description;
    }
  }

  final List<Problem> problemList = new ArrayList<Problem>();

  /**
   * If true, the read methods add each line to the ChangeList in normalized form.
   */
  private boolean addNormalized = false;

  /**
   * If true, then reading the file is terminated.
   */
  private boolean canceled = false;

  public boolean isAddNormalized() {
    return addNormalized;
  }

  public void setAddNormalized(boolean addNormalized) {
    this.addNormalized = addNormalized;
  }

  public boolean isCanceled() {
    return canceled;
  }

  public void setCanceled(boolean canceled) {
    this.canceled = canceled;
  }

  public List<Problem> getProblemList() {
    return problemList;
  }

  /**
   * Return the format of the given changelist file (see {@link Format}).
   * 
   * @param file
   * @return
   * @throws Exception
   *           if the file contains unrecognized headers.
   */
  public Format getFormat(File file) throws Exception {
    // Opens and reads the file once only for its headers; the read methods open it again, so each
    // file is opened twice per read.
    String[] headers = getHeaders(file);
    Format result = Format.parseFormat(headers);
    if (result == null) {
      throw new Exception("Could not determine the changelist format from the column headers: " + Arrays.toString(headers));
    }

    return result;
  }

  private String[] getHeaders(File file) throws Exception {
    String[] result = null;
    // Only names ending in "xlsx" take the spreadsheet path; every other name, including DyNetML
    // files, is parsed as UTF-8 CSV here.
    if (isExcelFilenameExtension(file.getName())) {
      TableResultsExcel excel = null;
      try {
        excel = new TableResultsExcel();
        excel.initialize(file.getAbsolutePath());
        result = excel.getHeadersAndAdvanceToFirstDataRow();
      } finally {
        if (excel != null) {
          excel.close();
        }
      }
    } else {

      CSVReader reader = null;

      try {
        reader = new CSVReader(new UnicodeReader(new FileInputStream(file), "UTF-8"), ',');
        // An empty file gives a null header row, and parseFormat would then throw on
        // headers.length.
        result = reader.readNext();
      } finally {
        if (reader != null) {
          reader.close();
        }
      }
    }

    return result;
  }
  
  /**
   * Read the contents of the changelist file into a new ChangeList.
   * 
   * @param path
   * @return
   * @throws Exception
   */
  public ChangeList read(String path) throws Exception {
    return read(path, new ChangeList(), createChangelistLine(path));
  }

  /**
   * Read the contents of the changelist file into the given (presumably empty) ChangeList.
   * 
   * @param path
   * @return
   * @throws Exception
   */
  public ChangeList readInto(ChangeList newChangelist, String path) throws Exception {
    return read(path, newChangelist, createChangelistLine(path));
  }

  /**
   * Throws from getFormat when no header count matches, so this never falls through with a null
   * format.
   */
  private ChangeListLine createChangelistLine(String path) throws Exception {
    // DyNetML files are loaded whole by the ChangeList and have no column headers.
    if (isDynetmlFilenameExtension(path)) {
      return new ChangeListLine();
    }
    // Get the format, which tells us what type of ChangeListLine object to return.
    Format format = getFormat(new File(path));
    switch (format) {
      case CHANGELIST:
        return new ChangeListLine();

      case DEPRECATED_CHANGELIST:
        return new ChangeListLineDeprecated();

      case AUTOMAP_THESAURUS:
        return new ChangeListLineThesaurus();
    }

    throw new Exception("Unrecognized changelist line format: " + format);
  }

  private boolean isExcelFilenameExtension(String filename) {
    // The match is case-sensitive and has no leading dot, so "DATA.XLSX" is treated as CSV.
    return filename.endsWith("xlsx");
  }

  private boolean isDynetmlFilenameExtension(String filename) {
    boolean result = false;
    String[] extensions = OraFileFormats.DYNETML_FORMAT.getExtensions();
    for (String element : extensions) {
      if (filename.endsWith(element)) {
        result = true;
        break;
      }
    }

    return result;
  }
  /**
   * Read the contents of the changelist file into the given (presumably empty) ChangeList.
   * 
   * @param path
   * @param newChangelist
   * @param line
   * @return
   * @throws Exception
   */
  private ChangeList read(String path, ChangeList newChangelist, ChangeListLine line) throws Exception {
    // Problems describe only the latest read; earlier ones are discarded.
    problemList.clear();
    // DyNetML files are loaded whole by the ChangeList, so line handling, normalization,
    // cancellation and the problem list do not apply to them.
    if (isDynetmlFilenameExtension(path)) {
      File file = new File(path);
      newChangelist.loadFromDynetml(file);
    } else if (isExcelFilenameExtension(path)) {
      return readExcel(path, newChangelist, line);
    } else {
      return readCSV(path, newChangelist, line);
    }
    return newChangelist;
  }

  /**
   * Line numbers are one-based file lines: the header is line 1, so the first data row is reported
   * as line 2.
   */
  private ChangeList readCSV(String path, ChangeList newChangelist, ChangeListLine line) throws Exception {
    // The first line is the headers, which we don't need here
    int lineNum = 1;

    CSVReader reader = null;

    try {
      UnicodeReader unicodeReader = new UnicodeReader(new FileInputStream(new File(path)), "UTF-8");
      reader = new CSVReader(unicodeReader, ',');
      
      // Compare number of columns in the header with the expected line length
      String[] headerLine = reader.readNext();
      // Extra columns are accepted; only a short header is rejected. The message always quotes the
      // current-format column count, even when the line object expects another format.
      if (headerLine.length < line.getExpectedLineLength()) {
        throw new Exception("Changelist header file has too few columns: " + headerLine.length + " columns (expected " + ChangeListColumn.values().length + ")");
      }
      lineNum++;

      // Read once, so changing the flag mid-read has no effect; cancel, by contrast, is checked
      // before every row.
      boolean isAddNormalized = isAddNormalized();

      // Read the first data line
      String[] contents = reader.readNext();

      while (contents != null && ! isCanceled()) {
        // A bad row is logged and recorded as a Problem and reading continues, so one malformed
        // row never aborts the file.
        try {
          // Skip blank lines
          if (! isBlankLine(contents)) {
            // Read the next changelist line.
            line.initialize(contents);

            // Optionally add a normalized version of the original line to the ChangeList.
            if (isAddNormalized) {
              newChangelist.addNormalized(line);
            } else {
              newChangelist.add(line);
            }
          }

        } catch (Exception e) {
          String error = "Error in line " + lineNum + ": " + e.getMessage();
          System.err.println(error);
          problemList.add(new Problem(lineNum, e.getMessage()));
        }
        contents = reader.readNext();
        // Incremented for blank and failing rows too, so reported numbers stay aligned with the
        // file.
        lineNum++;
      }

    } finally {
      if (reader != null) {
        reader.close();
      }
    }

    return newChangelist;
  }

  /**
   * Return true if all elements in the line are empty.
   * @param line
   * @return
   */
  private boolean isBlankLine(String[] line) {
    // A zero-length row counts as blank, and null cells count as empty.
    boolean result = true;
    for (int i = 0; i < line.length; i++) {
      if (line[i] != null && ! line[i].isEmpty()) {
        result = false;
        break;
      }
    }

    return result;
  }

  private ChangeList readExcel(String path, ChangeList newChangelist, ChangeListLine line) throws Exception {

    TableResultsExcel excel = null;
    try {
      excel = new TableResultsExcel();
      excel.initialize(path);

      // Compare number of columns in the header with the expected line length
      String[] headerLine = excel.getHeadersAndAdvanceToFirstDataRow();
      if (headerLine.length < line.getExpectedLineLength()) {
        throw new Exception("Changelist header file has too few columns: " + headerLine.length + " columns (expected " + ChangeListColumn.values().length + ")");
      }

      boolean isAddNormalized = isAddNormalized();

      // Read each data line
      while (excel.advance() && ! isCanceled()) {
        String[] contents = excel.getRow();
        try {
          // Skip blank lines
          if (! isBlankLine(contents)) {
            // Read the next changelist line.
            line.initialize(contents);

            // Optionally add a normalized version of the original line to the ChangeList.
            if (isAddNormalized) {
              newChangelist.addNormalized(line);
            } else {
              newChangelist.add(line);
            }
          }

        } catch (Exception e) {
          // The row number comes from the spreadsheet reader's own count, not a local counter as
          // in the CSV path.
          String error = "Error in line " + excel.getRowCount() + ": " + e.getMessage();
          System.err.println(error);
          problemList.add(new Problem(excel.getRowCount(), e.getMessage()));
        }
      }

    } finally {
      if (excel != null) {
        excel.close();
      }
    }

    return newChangelist;
  }

}
