/*
 * Checks that an XLSX survey export is read according to a schema. The test first writes the
 * workbook with Apache POI and checks how many questions are found in it. It then maps one
 * question to a trust network, a ranking question to a weighted Likes network and a numeric
 * question to a respondent attribute, reads the file and inspects the resulting network.
 */
package edu.cmu.casos.dataimport.surveymonkey;

import static org.junit.Assert.assertEquals;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/** A saved survey export (XLS+ form: one header row, "question - choice" columns) read into respondents, answers and attributes. */
public class SurveyMonkeyImporterTest {

	@Test
	public void importsXlsPlusResponses() throws Exception {
		// The first row is the header: nine respondent columns, then the questions. "Rank the
		// fruits" is split into one column for each choice.
		String[][] rows = {
				{"RespondentID", "CollectorID", "StartDate", "EndDate", "IP Address", "Email Address", "First Name", "LastName", "Custom Data",
						"Who do you trust?", "Rank the fruits - Apple", "Rank the fruits - Pear", "Age"},
				{"r1", "c", "", "", "", "", "", "", "", "tom", "1", "2", "30"},
				{"r2", "c", "", "", "", "", "", "", "", "ann", "2", "1", "40"}};
		File file = File.createTempFile("survey", ".xlsx");
		file.deleteOnExit();
		try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			Sheet sheet = workbook.createSheet("Sheet1");
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					// Every cell, numbers included, is written as a text cell.
					row.createCell(c).setCellValue(rows[r][c]);
				}
			}
			workbook.write(out);
		}
		// Of the 13 header cells, 12 are expected back as questions.
		assertEquals(12, SurveyMonkeyImporter.getQuestions(file.getPath()).size());

		// The schema must be complete before read, because the importer reads it when parsing.
		QuestionResponseSchema schema = new QuestionResponseSchema();
		schema.setRespondentNodesetInfo(new NodesetInfo("Respondent", NodesetType.Agent));
		schema.addNetworkResponse(new Question("Who do you trust?"), "Agent", NodesetType.Agent, "Trust");
		Question fruits = new Question("Rank the fruits");
		// The value type is set before the network response is added for the same question.
		schema.setResponseValueType(fruits, ResponseValueType.RANKING);
		// The choice after " - " in each column header (Apple, Pear) is expected to become a Fruit
		// node.
		schema.addNetworkResponse(fruits, "Fruit", NodesetType.Resource, "Likes");
		schema.addAttributeResponse(new Question("Age"), "age", IPropertyIdentity.Type.NUMBER);
		SurveyMonkeyImporter importer = new SurveyMonkeyImporter();
		importer.setSchema(schema);
		importer.read(file.getPath());

		MetaMatrix metaNetwork = importer.getFirstResult().getMetaMatrix();
		assertEquals(2, metaNetwork.getNodeset("Respondent").getSize());
		assertEquals(1f, metaNetwork.getGraph("Trust").getLinkValue("r1", "tom"), 0f);
		// Respondent r1 ranked Apple 1 and Pear 2, and the expected weights are 1 and 0.5.
		assertEquals(1f, metaNetwork.getGraph("Likes").getLinkValue("r1", "Apple"), 0f);
		assertEquals(0.5f, metaNetwork.getGraph("Likes").getLinkValue("r1", "Pear"), 0f);
		// The age attribute is declared NUMBER, yet the property value is expected back as the
		// text "40".
		assertEquals("40", metaNetwork.getNodeset("Respondent").getNodePropertyValue("r2", "age"));
	}
}
