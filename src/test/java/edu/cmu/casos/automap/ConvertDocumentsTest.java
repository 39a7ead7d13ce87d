/*
 * Runs two conversion tools through Tools.run on files in a temporary folder and checks the text
 * each writes. ConvertTextEncoding rewrites a plain text that holds an accented letter, and
 * Office2010Converter turns one sheet of a workbook built in the test into tab-separated text.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Convert documents: text encoding. */
public class ConvertDocumentsTest {
	/**
	 * JUnit makes a new test instance per test, so each test gets its own empty root and both can
	 * name their folders in and out.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertsEncoding() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		Tools.write(in, "a.txt", "Caf\u00e9 text\n");
		Tools.run("edu.cmu.casos.automap.ConvertTextEncoding", in.getPath(), out.getPath(), "UTF-8");
		assertEquals("Caf\u00e9 text", Tools.read(out, "a.txt").trim());
	}

	@Test
	public void convertsSpreadsheetWithNumberAfterEmptyCell() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		XSSFWorkbook wb = new XSSFWorkbook();
		Row row = wb.createSheet("s").createRow(0);
		row.createCell(0).setCellValue("cats");
		// Column 1 gets no cell, so the expected line has two tabs between the text and the
		// number, and the number 3 must be written without a decimal part.
		row.createCell(2).setCellValue(3);
		try (FileOutputStream f = new FileOutputStream(new File(in, "a.xlsx"))) {
			wb.write(f);
		}
		Tools.run("edu.cmu.casos.automap.Office2010Converter", in.getPath(), out.getPath(), "xlsx");
		// The expected name uses Sheet1 although the sheet was created as s.
		assertEquals("cats\t\t3", Tools.read(out, "a_Sheet1.txt").trim());
	}
}
