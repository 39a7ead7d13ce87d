/*
 * Writes a new thesaurus CSV (UTF-8) that is an input thesaurus with a change list applied. run
 * loads the change list, opens the writer and processes the input. The header step builds an
 * output column set from four fixed columns plus the input and change-list headers, and writes it
 * as the header row. Each input line is recorded by conceptFrom, dropped if marked for deletion,
 * and otherwise copied by column name and overlaid with any change line matched by conceptFrom and
 * then by conceptTo. Afterwards, change lines whose conceptFrom never appeared in the input are
 * appended as new rows. csvWriter, outputString and thesaurusChangeList are set during run, so run
 * is the entry point.
 */
package edu.cmu.casos.automap.thesaurus;

import com.opencsv.CSVWriter;

import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.ColumnIndexMap;
import edu.cmu.casos.metamatrix.AsciiLowercase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.fife.io.UnicodeWriter;

public class ApplyThesaurusChange extends AbstractThesaurusFileReader {

	/**
	 * The comparator ignores ASCII case, so "Paris" and "paris" count as the same seen concept
	 * when change lines are checked for novelty.
	 */
	private Set<String> universalConceptFromSet = new TreeSet<String>(
			AsciiLowercase.createStringComparator());
	private ColumnIndexMap outputStringIndexMap = new ColumnIndexMap();
	/**
	 * A single row buffer sized to the output columns is reused for every row and null-filled
	 * before each one, so columns that a source lacks stay null.
	 */
	private String[] outputString;
	private CSVWriter csvWriter = null;
	private ThesaurusChangeList thesaurusChangeList;

	protected void validateFormat(String[] headers) throws Exception {
		if (null == ThesaurusFormat.parseFormat(headers)) {
			throw new Exception(
					"The file has column headers that do not indicate a Thesaurus file.");
		}
	}

	protected void validateColumnHeaders(String[] headers) throws Exception {
		super.validateColumnHeaders(headers);
		// This header step needs thesaurusChangeList and csvWriter, which run sets before calling
		// process.
		createOutputString(headerIndexMap, thesaurusChangeList);
		outputString = outputStringIndexMap.createColumnHeader();
		csvWriter.writeNext(outputString);

	}

	public void run(String inputPath, String changeListPath, String outputPath)
			throws Exception {
		// The change list is loaded before the output file is opened, so a failure here creates no
		// output file.
		thesaurusChangeList = loadChangelist(changeListPath);
		try {
			UnicodeWriter unicodeWriter = new UnicodeWriter(new FileOutputStream(
					new File(outputPath)), "UTF-8");
			this.csvWriter = new CSVWriter(unicodeWriter, ',');
			super.process(inputPath);
			// Change lines are appended only after all input lines are processed, because novelty
			// depends on the complete set of input conceptFrom values.
			for (String[] changeLine : thesaurusChangeList.getChangeLines()) {
				final String conceptFrom = changeLine[0];
				if (!universalConceptFromSet.contains(conceptFrom)) {
					Arrays.fill(outputString, null);
					for (Map.Entry<String, Integer> entry : thesaurusChangeList
							.getColumnIndexMap().getEntrySet()) {
						final Integer index = outputStringIndexMap.getIndex(entry
								.getKey());
						if (index == null) {
							throw new Exception("Output column is not in the union.");
						}
						// Values are placed by column name, so the change list's column order does
						// not have to match the output order.
						outputString[index] = changeLine[entry.getValue()];
					}
					writeLine(outputString);
				}
			}
		} finally {
			if (this.csvWriter != null) {
				this.csvWriter.close();
			}
		}

	}

	protected void addLine(String[] cells) throws Exception {
		// Add line
		// TODO: check concepFrom existence before apply the change
		universalConceptFromSet.add(cells[0]);
		if (apply(headerIndexMap, thesaurusChangeList, cells)) {
			writeLine(outputString);
		}
	}

	private void createOutputString(ColumnIndexMap headerMap,
			ThesaurusChangeList changeList) {
		outputStringIndexMap.clear();
		try {
			// These four names come first, which puts conceptFrom at index 0 and conceptTo at
			// index 1 as writeLine expects; the input and change-list columns are merged in after
			// them.
			outputStringIndexMap.add("conceptFrom");
			outputStringIndexMap.add("conceptTo");
			outputStringIndexMap.add("metaOntology");
			outputStringIndexMap.add("nodeType");
			outputStringIndexMap.unionAll(headerMap.getKeySet());
			outputStringIndexMap.unionAll(changeList.getColumnIndexMap()
					.getKeySet());
		} catch (Exception e) {
			// Errors while building the columns are only printed, and the header and rows are
			// still written from whatever columns were added.
			e.printStackTrace();
		}
	}

	private boolean apply(ColumnIndexMap headerMap,
			ThesaurusChangeList changeList, String[] cells) throws Exception {

		// This assumes the input has conceptFrom in cell 0 and conceptTo in cell 1, as in the
		// default configuration.
		final String conceptFrom = cells[0];
		final String conceptTo = cells[1];
		if (changeList.isNodeToDelete(conceptFrom)) {
			return false;
		}
		Arrays.fill(outputString, null);
		for (Map.Entry<String, Integer> entry : headerMap.getEntrySet()) {
			final Integer index = outputStringIndexMap.getIndex(entry.getKey());
			if (index == null) {
				throw new Exception("Output column is not in the union.");
			}
			outputString[index] = cells[entry.getValue()];
		}

		// The change line keyed by conceptFrom overwrites every change-list column of the copied
		// input row.
		final String[] fromChangeLine = changeList.getFromChangeLine(conceptFrom);
		if (fromChangeLine != null) {
			if (AsciiLowercase.STRING_COMPARATOR.compare(fromChangeLine[0],
					cells[0]) != 0) {
				// Check concept from equivalence
				throw new Exception(
						"Changelist line and thesaurus line have different conceptFrom");
			}
			for (Map.Entry<String, Integer> entry : changeList.getColumnIndexMap()
					.getEntrySet()) {
				final Integer index = outputStringIndexMap.getIndex(entry.getKey());
				if (index == null) {
					throw new Exception("Output column is not in the union.");
				}
				outputString[index] = fromChangeLine[entry.getValue()];
			}
		}
		// A self-mapping or an empty conceptTo needs no second lookup, so the row is written with
		// only the conceptFrom overlay.
		if (conceptFrom.equals(conceptTo) || conceptTo.isEmpty()) {
			return true;
		}
		// A change line found by conceptTo is applied after the conceptFrom one, so its values win
		// wherever both supply a column.
		final String[] toChangeLine = changeList.getToChangeLine(conceptTo);
		if (toChangeLine != null) {
			for (Map.Entry<String, Integer> entry : changeList.getColumnIndexMap()
					.getEntrySet()) {
				final Integer index = outputStringIndexMap.getIndex(entry.getKey());
				if (index == null) {
					throw new Exception("Output column is not in the union.");
				}
				outputString[index] = toChangeLine[entry.getValue()];
			}
		}
		return true;
	}

	private void writeLine(String[] line) {
		// For example ["Paris", "paris", ...] is written with an empty conceptTo, because a
		// case-insensitive self-mapping adds nothing.
		if (line[1].equalsIgnoreCase(line[0])) {
			line[1] = AutomapConstants.EMPTY_STRING;
		}
		csvWriter.writeNext(line);
	}

	public ThesaurusChangeList loadChangelist(String path) throws Exception {
		return new ThesaurusChangeListFileReader().read(path);		
	}

	public static void applyChange(String inputPath, String changeListPath,
			String outputPath) {
		// Any exception is printed rather than thrown, and the completion message is printed only
		// when run returns normally.
		try {
			final ApplyThesaurusChange applyChange = new ApplyThesaurusChange();
			applyChange.run(inputPath, changeListPath, outputPath);
			System.out.println("Completed applying changelist " + changeListPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int testLoadChangelist(String path) throws Exception {
		int errors = 0;	
		final ThesaurusChangeListFileReader reader = new ThesaurusChangeListFileReader();
		// Only the number of errors the reader recorded is used here; the loaded list itself is
		// discarded.
		reader.read(path);
		errors = reader.getErrorList().size();
		System.out.println("Number of errors: "+errors);
		System.out.println("Completed load changelist " + path);
		return errors;
	}

	public static void main(String[] args) {

		String baseDir = "F:\\automap_files\\universal_master_thesaurus\\Universal_Domain_ and_Delete_thesauri\\";
		
		String inputPath = baseDir + "input/universal_masterThes_2014_01_15_v4.csv";
		String changeListPath = baseDir + "changes/clean8.xlsx";

		String outputPath = baseDir + "output/universal_masterThes_2014_01_15_v5.csv";
	
		try {
			// The change list is applied only when it loads with zero errors, which means the file
			// is read twice.
			int nerrors = testLoadChangelist(changeListPath);			
			if (0 == nerrors) {				
				applyChange(inputPath, changeListPath, outputPath);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
