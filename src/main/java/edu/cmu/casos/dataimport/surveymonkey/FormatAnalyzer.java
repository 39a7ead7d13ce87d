/*
 * Inspects a survey export file to decide its layout. setFile must run first: it reads the header
 * row and the row after it. The other checks examine that second row by StandardColumn position,
 * together with the file's Excel extension. Static helpers split combined headers into question
 * and choice, and guess how a question's answers should be read.
 */
package edu.cmu.casos.dataimport.surveymonkey;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.util.FileUtils;

import java.io.File;

public class FormatAnalyzer {

	private File file;
	
	private String[] header1;
	private String[] header2;
	
	private static String XLS_PLUS_HEADER_SEPARATOR = " - ";

	public void setFile(File file) {
		this.file = file;
		
		 // On any read failure the stack trace is printed and both headers keep their earlier
		 // values, which are null for a new analyzer.
		 try (ITableReader reader = TableReaderFactory.create(file.getAbsolutePath())){
			reader.setHasHeaderRow(true);
			 header1 = reader.getHeadersAndAdvanceToFirstDataRow();
			 header2 = reader.getRow();
		 } catch (Exception ex) {
			 ex.printStackTrace();
		 }
		 
		 
	}
	
	public boolean hasTwoHeaders() {
		if (header1 == null || header2 == null){
			return false;
		}
		
		// RESPONDENT_ID is the first constant, so this checks column 0. A non-empty cell there in
		// the second row counts as a second header.
		int index = StandardColumn.RESPONDENT_ID.ordinal();
		if (header2.length > index && ! StringUtils.isEmpty(header2[index])) {
			return true;
		}
		return false;
	}
	
	public boolean isXls() {
	    if (!FileUtils.isExcelFilenameExtension(file.getName())) {
            return false;
        }

        // Plain Excel form: the second row covers every standard column, and all of those cells
        // are empty.
        if (header2 != null && header2.length>=StandardColumn.values().length) {
		    for (int i=0;i<StandardColumn.values().length;i++) {
		        if (!StringUtils.isEmpty(header2[i])){
		            return false;
		        }
		    }
		    return true;
		}
		return false;
	}
	
	public boolean isXlsPlus() {
	    if (!FileUtils.isExcelFilenameExtension(file.getName())) {
            return false;
        }

	    if (header2 != null && header2.length!=0) {
            return !StringUtils.isEmpty(header2[StandardColumn.RESPONDENT_ID.ordinal()]);
	    } else {
	        return false;
	    }
	}
	public boolean isCondensedForm() {
		return false;
	}
	
	public boolean isExpandedForm() {
		return false;
	}

	public static String getXlsPlusHeaderQuestion(String header) {
		// Splits at the last separator, so "Q - part - A" gives question "Q - part". A header
		// without the separator is itself the question.
		int index = header.lastIndexOf(XLS_PLUS_HEADER_SEPARATOR);
		if (index>=0) {
			return header.substring(0, index);
		} else {
			return header;
		}
	}
	
	public static String getXlsPlusHeaderChoice(String header) {
		int index = header.lastIndexOf(XLS_PLUS_HEADER_SEPARATOR);
		// Requires index>0, so a header that starts with the separator yields a null choice, while
		// its question is empty.
		if (index>0) {
			return header.substring(index + XLS_PLUS_HEADER_SEPARATOR.length());
		} else {
			return null;
		}
	}

	public static ResponseValueType guessResponseValueType(Question question) {
		String text = question.getText().toLowerCase();
		// Matching is by substring, and rank is tested first, so "Rank on a scale" gives RANKING.
		if (text.contains("rank")) {
			return ResponseValueType.RANKING;
		}
		if (text.contains("scale")){
			return ResponseValueType.LINK_WEIGHTS;
		}
		return ResponseValueType.NODE_ID;
	}
}
