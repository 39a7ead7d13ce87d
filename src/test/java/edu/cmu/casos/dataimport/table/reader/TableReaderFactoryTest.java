/*
 * Checks the readers made by TableReaderFactory on temporary CSV and XLSX files, and the code that
 * builds headers, trails and edges from them. Every test drives a reader in the same order:
 * getHeadersAndAdvanceToFirstDataRow once, then advance before each getRow until advance returns
 * false. The cases cover delimiter detection, header models that are emptied by an unreadable
 * file, ego trails built from rows, a short row in the ego-transition reader, picking a worksheet
 * with a path:sheet suffix, and an empty row in a worksheet.
 */
package edu.cmu.casos.dataimport.table.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.cmu.casos.dataimport.egotransition.EgoDimensionReader;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.trails.DateMode;
import edu.cmu.casos.dataimport.trails.EgoNodesetTrail;
import edu.cmu.casos.dataimport.trails.EgoTrailsDataset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class TableReaderFactoryTest {

	/**
	 * Writes the text as UTF-8 to a new temp .csv file that is deleted when the JVM exits, and
	 * returns that file.
	 */
	private static File write(String text) throws Exception {
		File file = File.createTempFile("table", ".csv");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void readsDelimitedTableWithHeaders() throws Exception {
		File file = write("Agent;Location\nAlex;Pittsburgh\nTom;Boston\n");
		// Only semicolons separate the fields here, so the delimiter found must be ';'.
		assertEquals(';', TableReaderFactory.findDelimiter(file.getPath()));
		try (ITableReader reader = TableReaderFactory.create(file)) {
			assertArrayEquals(new String[] {"Agent", "Location"}, reader.getHeadersAndAdvanceToFirstDataRow());
			// There are two data rows, so advance succeeds twice and the third call returns false.
			assertTrue(reader.advance());
			assertArrayEquals(new String[] {"Alex", "Pittsburgh"}, reader.getRow());
			assertTrue(reader.advance());
			assertFalse(reader.advance());
		}
		HeaderListModel model = new HeaderListModel();
		// The header model reads the same file itself. Ordinals are zero-based, so Location, the
		// second column, is 1.
		model.create(file.getPath());
		assertEquals(2, model.getSize());
		assertEquals(1, (int) model.getHeader("Location").getOrdinal());
	}

	@Test
	public void headersOfAFileThatCannotBeReadReplaceTheEarlierFilesHeaders() throws Exception {
		String good = write("Agent;Location\nAlex;Pittsburgh\n").getPath();
		String missing = new File(good + ".missing").getPath();
		HeaderListModel model = new HeaderListModel();
		model.create(good);
		// A create on a path that does not exist, made after a good one, is expected to leave zero
		// headers rather than the two read before.
		model.create(missing);
		assertEquals(0, model.getSize());
		// The same-named model in the OraUI package must behave the same, and its delimiter must
		// also go back to 0.
		edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel older = new edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel();
		older.create(good);
		older.create(missing);
		assertEquals(0, older.getSize());
		assertEquals(0, older.getDelimiter());
	}

	@Test
	public void buildsTrailsFromTableRows() throws Exception {
		// Three data rows for two distinct egos: the first ego visits two places and the second
		// visits one.
		File file = write("Ego,Place\nAlex,Home\nAlex,Work\nTom,Home\n");
		EgoTrailsDataset trails = new EgoTrailsDataset(new NodesetInfo("Agent", NodesetType.Agent));
		EgoNodesetTrail trail = trails.getOrCreateEgoNodesetTrail(
				trails.getOrCreateTargetNodeset(new NodesetInfo("Location", NodesetType.Location)), "Places", DateMode.ORDINAL);
		try (ITableReader reader = TableReaderFactory.create(file.getPath())) {
			reader.getHeadersAndAdvanceToFirstDataRow();
			while (reader.advance()) {
				// Column 0 is the ego and column 1 is the target place of each step.
				trails.append(trail, reader.getRow()[0], reader.getRow()[1]);
			}
		}
		// Worked through: the ego nodeset holds 2 names. The first ego's trail, at index 0, holds
		// Home then Work, so target index 1 maps to "Work". Two stops give one transition.
		assertEquals(2, trails.getEgoNodeset().size());
		assertEquals(2, trail.get(trails.getEgoIndex("Alex")).size());
		assertEquals("Work", trail.getTargetNodeset().getNodeId(trail.get(0).getTargetIndex(1)));
		assertEquals(1, trail.get(0).transitionCount(null));
	}

	@Test
	public void egoTransitionReadFailsOnAShortRowRatherThanEndingThere() throws Exception {
		// The third line has only one field, so a reader of column 1 cannot index into that row.
		File file = write("Ego,Place\nHome,Work\nShop\nHome,Park\n");
		EgoDimensionReader.TableSchema schema = new EgoDimensionReader.TableSchema();
		schema.egoColumnIndex = 0;
		schema.alterColumnIndex = 1;
		try {
			// Column 0 is the ego and column 1 the alter. The callback ignores every edge, because
			// the test only checks that an ArrayIndexOutOfBoundsException comes out of the short
			// row instead of iteration ending quietly.
			EgoDimensionReader.iterate(TableReaderFactory.create(file.getPath()), schema, 1, (from, to, date) -> {});
			fail("the edges after the short row were dropped as if the data had ended");
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void readsExcelWorksheet() throws Exception {
		File file = File.createTempFile("table", ".xlsx");
		file.deleteOnExit();
		try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			// A first sheet called Notes makes sure the reader picks Trips by name rather than by
			// position.
			workbook.createSheet("Notes").createRow(0).createCell(0).setCellValue("ignore");
			Sheet trips = workbook.createSheet("Trips");
			String[][] rows = {{"Agent", "Trips"}, {"Alex", "2"}};
			for (int r = 0; r < rows.length; r++) {
				Row row = trips.createRow(r);
				row.createCell(0).setCellValue(rows[r][0]);
				row.createCell(1).setCellValue(rows[r][1]);
			}
			workbook.write(out);
		}
		assertArrayEquals(new String[] {"Notes", "Trips"}, TableReaderExcel.getWorksheets(file.getPath()));
		// The ":Trips" suffix after the file path selects the worksheet to read.
		try (ITableReader reader = TableReaderFactory.create(file.getPath() + ":Trips")) {
			assertArrayEquals(new String[] {"Agent", "Trips"}, reader.getHeadersAndAdvanceToFirstDataRow());
			assertTrue(reader.advance());
			// The "2" was written as a text cell, so it comes back as the string "2".
			assertArrayEquals(new String[] {"Alex", "2"}, reader.getRow());
			assertFalse(reader.advance());
		}
	}

	@Test
	public void readsExcelRowAfterEmptyRow() throws Exception {
		File file = File.createTempFile("table", ".xlsx");
		file.deleteOnExit();
		try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			Sheet sheet = workbook.createSheet("Trips");
			sheet.createRow(0).createCell(0).setCellValue("Agent");
			sheet.createRow(1).createCell(0).setCellValue("Alex");
			// Row 2 is never created, which leaves a gap between Alex and Tom in the sheet.
			sheet.createRow(3).createCell(0).setCellValue("Tom");
			workbook.write(out);
		}
		try (ITableReader reader = TableReaderFactory.create(file.getPath())) {
			reader.getHeadersAndAdvanceToFirstDataRow();
			// Three advances pass over Alex, the missing row and Tom, so the gap counts as a row
			// and does not end the data early.
			assertTrue(reader.advance());
			assertTrue(reader.advance());
			assertTrue(reader.advance());
			assertArrayEquals(new String[] {"Tom"}, reader.getRow());
			assertFalse(reader.advance());
		}
	}
}
