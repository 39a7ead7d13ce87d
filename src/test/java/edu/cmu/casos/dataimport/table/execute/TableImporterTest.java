package edu.cmu.casos.dataimport.table.execute;

import static org.junit.Assert.assertEquals;

import edu.cmu.casos.dataimport.table.data.TableImportReaderDelimited;
import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.dataimport.table.script.TableImportScriptParser;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Checks the table importer in two ways. The first test builds a TableImportScript by hand (node
 * columns, a weight column and one output graph), runs it over a CSV file, then checks the network
 * and the column type guesses. The second test parses an XML script in which the meta-network
 * query gives only an output and checks which schema that query ends up with.
 */
public class TableImporterTest {

	/**
	 * Builds a node column at the given header position, using the same string as both nodeset id
	 * and nodeset type.
	 */
	private static TableImportScript.NodeColumn nodeColumn(int ordinal, String name, String nodeset) {
		TableImportScript.NodeColumn column = new TableImportScript.NodeColumn(new Header(ordinal, name));
		column.nodesetId = nodeset;
		column.nodesetType = nodeset;
		return column;
	}

	@Test
	public void importsCsvTableIntoMetaNetwork() throws Exception {
		File file = File.createTempFile("table", ".csv");
		file.deleteOnExit();
		// Alex appears in two rows, so there are 2 distinct agents and 2 distinct cities across
		// the 3 data rows.
		Files.write(file.toPath(), "Person,City,Trips\nAlex,Pittsburgh,2\nTom,Boston,1\nAlex,Boston,3\n".getBytes("UTF-8"));

		TableImportScript.Query query = new TableImportScript.Query();
		// The query string is the path of the CSV file, which the delimited reader opens.
		query.queryString = file.getPath();
		TableImportScript.NodeColumn person = nodeColumn(0, "Person", "Agent");
		TableImportScript.NodeColumn city = nodeColumn(1, "City", "Location");
		TableImportScript.AttributeValueColumn trips = new TableImportScript.AttributeValueColumn(new Header(2, "Trips"));
		query.schema.add(person);
		query.schema.add(city);
		query.schema.add(trips);
		TableImportScript.ParsedGraph graph = new TableImportScript.ParsedGraph();
		graph.id = "Travel";
		graph.fromColumn = person;
		graph.toColumn = city;
		// Trips is the link weight, so each link's value is expected to equal that row's Trips
		// cell.
		graph.weightColumn = trips;
		query.outputGraphs.add(graph);
		TableImportScript.MetaMatrixScript metaMatrixScript = new TableImportScript.MetaMatrixScript();
		metaMatrixScript.id = "Meta Network";
		metaMatrixScript.queries.add(query);
		TableImportScript script = new TableImportScript();
		// The script holds one meta-network, whose query lists the three columns and one graph.
		script.addMetaMatrixScript(metaMatrixScript);

		TableImporter importer = new TableImporter();
		importer.setTableScript(script);
		TableImportReaderDelimited reader = new TableImportReaderDelimited();
		// The delimiter has to match the comma-separated file.
		reader.setDelimiter(',');
		importer.execute(reader);

		// Errors go to the message log instead of being thrown, so the test asserts that the log
		// holds none.
		assertEquals(0, importer.getMessageLog().getErrorCount());
		MetaMatrix metaNetwork = importer.getOutputDynamicMetaNetworkList().get(0).getMetaMatrix();
		assertEquals(2, metaNetwork.getNodeset("Agent").getSize());
		assertEquals(2, metaNetwork.getNodeset("Location").getSize());
		Graph travel = metaNetwork.getGraph("Travel");
		assertEquals(2f, travel.getLinkValue("Alex", "Pittsburgh"), 0f);
		// Alex to Boston is expected as 3, the Trips value of the third data row.
		assertEquals(3f, travel.getLinkValue("Alex", "Boston"), 0f);
		assertEquals(1f, travel.getLinkValue("Tom", "Boston"), 0f);

		HeaderListModel headers = new HeaderListModel();
		headers.create(file.getPath());
		// Only the Trips column holds digits in every row, so it is the only one expected to be
		// guessed as NUMBER.
		assertEquals(Arrays.asList(Type.TEXT, Type.TEXT, Type.NUMBER), headers.getHeaderDataTypeGuessList());
	}

	@Test
	public void readsScriptQueryThatOnlyOverridesForeachOutputs() throws Exception {
		File file = File.createTempFile("script", ".xml");
		file.deleteOnExit();
		// The foreach element holds the query's input and schema; the metaMatrix query holds only
		// an empty output.
		Files.write(file.toPath(), ("<queryScript><foreach><query><input>people.csv</input><schema>"
				+ "<column type=\"node\" index=\"0\" label=\"Person\" nodesetId=\"Agent\" nodesetType=\"Agent\"/>"
				+ "</schema></query></foreach><metaMatrix id=\"Meta Network\"><query><output/></query></metaMatrix></queryScript>").getBytes("UTF-8"));

		// Only the script is parsed here; people.csv is never opened.
		TableImportScript script = new TableImportScriptParser().read(file.getPath());

		TableImportScript.Query query = script.getMetaMatrixScripts().get(0).queries.get(0);
		// The meta-network query, which gave no schema of its own, is expected to carry the Person
		// column from the foreach query.
		assertEquals("Person", query.schema.get(0).getName());
	}
}
