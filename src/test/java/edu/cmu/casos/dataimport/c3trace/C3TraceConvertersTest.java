/*
 * Round-trips the C3Trace workbook format through the main program. The workbook helper writes
 * `.xls` sheets with Apache POI, and model and modelWithBlankRows build their fixtures on it. The
 * import tests feed those files to GraphImporterC3Trace and check node titles and links in the
 * first result. The export test goes the other way: it writes a meta-network with
 * DataExportController in C3TRACE format and reads the Communications sheet back with POI.
 */
package edu.cmu.casos.dataimport.c3trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import edu.cmu.casos.dataimport.parsers.GraphImporterC3Trace;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.dataexport.DataExportController;
import edu.cmu.casos.ora.gui.dataexport.DataExportFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.EnumSet;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The C3Trace model import (import wizard) and export (export dialog) of the main program. */
public class C3TraceConvertersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A workbook with one sheet per name; each sheet's rows, the first being the header; a null row is left blank. */
	static File workbook(File file, String[] names, String[][]... sheets) throws Exception {
		// Sheets are paired with names by index, so sheets must hold at least names.length row
		// arrays.
		HSSFWorkbook wb = new HSSFWorkbook();
		for (int s = 0; s < names.length; s++) {
			HSSFSheet sheet = wb.createSheet(names[s]);
			for (int r = 0; r < sheets[s].length; r++) {
				// Skipping createRow leaves no row object at index r. A reader then meets a
				// missing row rather than an empty one, which is the case modelWithBlankRows
				// needs.
				if (sheets[s][r] == null) continue;
				HSSFRow row = sheet.createRow(r);
				// Every cell is written as a string, including IDs such as "1_1" and "2".
				for (int c = 0; c < sheets[s][r].length; c++) row.createCell(c).setCellValue(sheets[s][r][c]);
			}
		}
		// HSSFWorkbook writes the binary `.xls` format; try-with-resources closes the stream even
		// if the write fails.
		try (FileOutputStream out = new FileOutputStream(file)) { wb.write(out); }
		return file;
	}

	/** A C3Trace model: a function with two chained tasks, a section with two operators, one communication. */
	public static File model(File file) throws Exception {
		return workbook(file, new String[] {"Task Network", "Operators", "Communications"},
				new String[][] {{"ObjectType", "Name", "ID", "Parent", "Paths", "PrimaryOperatorID"},
						{"C3Function", "Function 1", "1", "", "", ""},
						{"C3Task", "Send", "1_1", "2", "4", "1_1"},
						{"C3Task", "Drive", "1_2", "2", "", "1_2"}},
				new String[][] {{"ObjectType", "ID", "Name"}, {"Section", "1", ""}, {"Operator", "1_1", "Radio"}, {"Operator", "1_2", "Driver"}},
				new String[][] {{"ObjectType", "Name", "Triggers"}, {"Communication", "Status", "1_2"}});
	}

	@Test
	public void importWizardReadsAC3TraceModel() throws Exception {
		GraphImporterC3Trace importer = new GraphImporterC3Trace();
		importer.read(model(tmp.newFile("model.xls")).getPath());
		MetaMatrix mm = importer.getFirstResult().getMetaMatrix();

		Nodeset tasks = mm.getNodeset("Task"), operators = mm.getNodeset("Operator");
		// The importer assigns its own node ids rather than using the sheet's ID column. Titles
		// combine Name and ID, for example "Send" with "1_1" becomes "Send (1_1)".
		assertEquals("Send (1_1)", tasks.getNode("3").getTitle());
		assertEquals("Driver (1_2)", operators.getNode("4").getTitle());
		assertNotNull(mm.getGraph("Task chains").getLink(tasks.getNode("3"), tasks.getNode("4")));
		assertNotNull(mm.getGraph("Task to functions").getLink(tasks.getNode("4"), mm.getNodeset("Function").getNode("2")));
		// The expected links pair each task with the operator whose ID matches its
		// PrimaryOperatorID: Radio 1_1 with Send, and Driver 1_2 with Drive.
		assertNotNull(mm.getGraph("Operator x Task").getLink(operators.getNode("3"), tasks.getNode("3")));
		assertNotNull(mm.getGraph("Operator x Task").getLink(operators.getNode("4"), tasks.getNode("4")));
		assertEquals("Status", mm.getNodeset("Communication").getNode("2").getTitle());
		// The communication "Status" triggers "1_2", and the check expects it linked to the task
		// Drive with ID 1_2.
		assertNotNull(mm.getGraph("Communication x Task").getLink(mm.getNodeset("Communication").getNode("2"), tasks.getNode("4")));
	}

	@Test
	public void readsATaskRowThatEndsBeforeTheLastColumn() throws Exception {
		File model = workbook(tmp.newFile("short.xls"), new String[] {"Task Network"},
				new String[][] {{"ObjectType", "Name", "ID", "Parent", "Paths"}, {"C3Task", "Send", "1_1"}});
		GraphImporterC3Trace importer = new GraphImporterC3Trace();
		importer.read(model.getPath());
		assertEquals("Send (1_1)", importer.getFirstResult().getMetaMatrix().getNodeset("Task").getNode("2").getTitle());
	}

	/** A C3Trace model with a blank row between the data rows of each sheet. */
	public static File modelWithBlankRows(File file) throws Exception {
		return workbook(file, new String[] {"Task Network", "Operators", "Communications"},
				new String[][] {{"ObjectType", "Name", "ID"}, null, {"C3Task", "Send", "1_1"}},
				new String[][] {{"ObjectType", "ID", "Name"}, null, {"Operator", "1_1", "Radio"}},
				new String[][] {{"ObjectType", "Name", "Triggers"}, null, {"Communication", "Status", "1_1"}});
	}

	@Test
	public void readsSheetsWithABlankRow() throws Exception {
		GraphImporterC3Trace importer = new GraphImporterC3Trace();
		importer.read(modelWithBlankRows(tmp.newFile("blank.xls")).getPath());
		MetaMatrix mm = importer.getFirstResult().getMetaMatrix();
		// Each sheet has its header at row 0, nothing at row 1 and data at row 2; every data row
		// must still become a node.
		assertEquals("Send (1_1)", mm.getNodeset("Task").getNode("3").getTitle());
		assertEquals("Radio (1_1)", mm.getNodeset("Operator").getNode("3").getTitle());
		assertEquals("Status", mm.getNodeset("Communication").getNode("3").getTitle());
	}

	@Test
	public void exportWritesTheCommunicationsOfAMetaNetwork() throws Exception {
		File input = tmp.newFile("ops.xml");
		// One task "send" and two knowledge nodes; only "codes" is linked to the task.
		Files.write(input.toPath(), ("<DynamicMetaNetwork id=\"ops\"><MetaNetwork id=\"ops\"><nodes>"
				+ "<nodeset id=\"task\" type=\"Task\"><node id=\"send\"/></nodeset>"
				+ "<nodeset id=\"knowledge\" type=\"Knowledge\"><node id=\"codes\"/><node id=\"maps\"/></nodeset></nodes><networks>"
				+ "<network id=\"knowledge x task\" source=\"knowledge\" target=\"task\" isDirected=\"true\"><link source=\"codes\" target=\"send\"/></network>"
				+ "</networks></MetaNetwork></DynamicMetaNetwork>").getBytes("UTF-8"));
		MetaMatrix mm = MetaMatrixFactory.readFile(input.getPath());
		File out = new File(tmp.getRoot(), "ops.xlsx");

		// No export options are set, and every nodeset and graph of the network is passed in.
		new DataExportController().export(mm, mm.getNodesets(), mm.getGraphs(), DataExportFormat.C3TRACE,
				EnumSet.noneOf(DataExportController.Option.class), out.getPath());

		try (FileInputStream in = new FileInputStream(out)) {
			HSSFSheet sheet = new HSSFWorkbook(in).getSheet("Communications");
			// getLastRowNum is zero-based. A value of 2 means the header plus one Communication
			// row per knowledge node, including "maps", which has no link.
			assertEquals(2, sheet.getLastRowNum());
			assertEquals("Communication", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals("codes", sheet.getRow(1).getCell(1).getStringCellValue());
			assertEquals("maps", sheet.getRow(2).getCell(1).getStringCellValue());
		}
	}
}
