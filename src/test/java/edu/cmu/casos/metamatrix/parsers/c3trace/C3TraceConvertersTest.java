/*
 * The importer tests read an .xls C3Trace model written by the model helpers of the same-named
 * test class in edu.cmu.casos.dataimport.c3trace. Those helpers are called by full name because
 * the two class names clash. The export test goes the other way: it reads a small meta-network
 * XML, exports it in the C3TRACE format and opens the workbook with POI to check the
 * Communications sheet.
 */
package edu.cmu.casos.metamatrix.parsers.c3trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import edu.cmu.casos.OraUI.exportdatawizard.controller.DataExportController;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.parsers.GraphImporterC3Trace;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The C3Trace model import (older import wizard) and export (older export wizard). */
public class C3TraceConvertersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void importWizardReadsAC3TraceModel() throws Exception {
		File model = edu.cmu.casos.dataimport.c3trace.C3TraceConvertersTest.model(tmp.newFile("model.xls"));
		GraphImporterC3Trace importer = new GraphImporterC3Trace();
		importer.read(model.getPath());
		MetaMatrix mm = importer.getFirstResult().getMetaMatrix();

		Nodeset tasks = mm.getNodeset("Task"), operators = mm.getNodeset("Operator");
		// Task nodes are keyed by their numeric row ids as strings, and their titles keep the
		// model's label, here "Send (1_1)".
		assertEquals("Send (1_1)", tasks.getNode("3").getTitle());
		assertNotNull(mm.getGraph("Task chains").getLink(tasks.getNode("3"), tasks.getNode("4")));
		assertNotNull(mm.getGraph("Operator x Task").getLink(operators.getNode("4"), tasks.getNode("4")));
		assertNotNull(mm.getGraph("Communication x Task").getLink(mm.getNodeset("Communication").getNode("2"), tasks.getNode("4")));
	}

	@Test
	public void readsSheetsWithABlankRow() throws Exception {
		GraphImporterC3Trace importer = new GraphImporterC3Trace();
		// The same model, but with blank rows in its sheets. The import must still reach the rows
		// after the gap, such as Communication 3.
		importer.read(edu.cmu.casos.dataimport.c3trace.C3TraceConvertersTest.modelWithBlankRows(tmp.newFile("blank.xls")).getPath());
		MetaMatrix mm = importer.getFirstResult().getMetaMatrix();
		assertEquals("Send (1_1)", mm.getNodeset("Task").getNode("3").getTitle());
		assertNotNull(mm.getNodeset("Communication").getNode("3"));
	}

	@Test
	public void exportWritesTheCommunicationsOfAMetaNetwork() throws Exception {
		File input = tmp.newFile("ops.xml");
		// The smallest input that gives one communication: a single knowledge-to-task link from
		// codes to send.
		Files.write(input.toPath(), ("<DynamicMetaNetwork id=\"ops\"><MetaNetwork id=\"ops\"><nodes>"
				+ "<nodeset id=\"task\" type=\"Task\"><node id=\"send\"/></nodeset>"
				+ "<nodeset id=\"knowledge\" type=\"Knowledge\"><node id=\"codes\"/></nodeset></nodes><networks>"
				+ "<network id=\"knowledge x task\" source=\"knowledge\" target=\"task\" isDirected=\"true\"><link source=\"codes\" target=\"send\"/></network>"
				+ "</networks></MetaNetwork></DynamicMetaNetwork>").getBytes("UTF-8"));
		File out = new File(tmp.getRoot(), "ops.xls");

		new DataExportController().export(MetaMatrixFactory.readFile(input.getPath()), DataExportController.Format.C3TRACE, out.getPath());

		try (FileInputStream in = new FileInputStream(out)) {
			HSSFSheet sheet = new HSSFWorkbook(in).getSheet("Communications");
			// getLastRowNum is zero-based, so 1 means a header row plus one data row, which is the
			// one link.
			assertEquals(1, sheet.getLastRowNum());
			// Column 1 of that data row holds the knowledge node id.
			assertEquals("codes", sheet.getRow(1).getCell(1).getStringCellValue());
		}
	}
}
