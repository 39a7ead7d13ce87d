/*
 * Drives each editor of the text tool through the Gui helpers. A test starts the editor's main,
 * finds its frame by title and clicks menu items, then fills in the file chooser and answers the
 * message boxes, and finally checks the table model or the file that was written. Menu clicks are
 * queued on the event thread without waiting, so the dialogs they open are found and answered
 * afterwards, in the order the editor shows them. Before each test Vars.workSpace and Vars.cwd
 * point at a fresh temp folder. After each test every window is disposed and standard out and err
 * are restored. The location tool runs in a JVM of its own, and the Tools-menu test checks the
 * processes recorded in Vars.process.
 */
package edu.cmu.casos.editors;

import static edu.cmu.casos.editors.Gui.answer;
import static edu.cmu.casos.editors.Gui.choose;
import static edu.cmu.casos.editors.Gui.find;
import static edu.cmu.casos.editors.Gui.frame;
import static edu.cmu.casos.editors.Gui.menu;
import static edu.cmu.casos.editors.Gui.onEdt;
import static edu.cmu.casos.editors.Gui.read;
import static edu.cmu.casos.editors.Gui.waitFor;
import static edu.cmu.casos.editors.Gui.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import edu.cmu.casos.gui.MainWindow;
import edu.cmu.casos.gui.Vars;

/**
 * Each editor of the text tool opens from its main, loads a file made here, edits it and saves it;
 * and each opens from the Tools menu of the text-tool window.
 */
public class EditorsTest {
	/**
	 * Three concepts with frequencies 3, 1 and 2, under an eight-column header.
	 */
	private static final String CONCEPTS = "concept,frequency,relative_frequency-within_text,gram_type,number_of_texts,Evaluation,Potency,Action\n"
			+ "war,3,1.0,single,1,,,\npeace,1,0.33333334,single,1,,,\nnew york,2,0.6666667,single,1,,,\n";
	/**
	 * The streams are saved when the test is constructed, so tearDown can put them back if an
	 * editor redirected them.
	 */
	private PrintStream out = System.out, err = System.err;
	private File dir;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own temp folder, and the editors' working and current folders point
		// there.
		dir = Files.createTempDirectory("editors").toFile();
		Vars.workSpace = dir.getPath();
		Vars.cwd = dir.getPath();
	}

	@After
	public void tearDown() throws Exception {
		Gui.disposeAll();
		System.setOut(out);
		System.setErr(err);
	}

	@Test
	public void conceptListViewerSelectsComparesAndSavesDeleteList() throws Exception {
		ConceptTableGUI.main(new String[] { write(dir, "concepts.csv", CONCEPTS).getPath() });
		JFrame f = frame("Concept List Viewer");
		TableModel model = (TableModel) find(f, JTable.class).getModel();
		assertEquals(3, model.getRowCount());
		assertEquals(6, TableModel.numConcepts);
		menu(f, "Edit", "Select Minimum Threshold");
		// The input box for the minimum threshold is answered with 2.
		answer("2");
		menu(f, "Edit", "Compare File");
		// The file to compare raises peace's frequency from 1 to 4 and adds a treaty row.
		choose(write(dir, "other.csv", CONCEPTS.replace("peace,1,", "peace,4,") + "treaty,1,0.25,single,1,,,\n"));
		assertEquals("Concept List Comparison Anaylysis completed.", answer(JOptionPane.OK_OPTION));
		// After the comparison there are 4 rows. Peace (row 1) has its frequency cell marked
		// yellow, with the other file's 4 as its alternate value, and the added treaty row (row 3)
		// is marked green.
		assertEquals(4, model.getRowCount());
		assertEquals(Color.YELLOW, model.getColorAt(1, 2));
		assertEquals("4", model.getAltValueAt(1, 2));
		assertEquals(Color.GREEN, model.getColorAt(3, 1));
		File saved = new File(dir, "delete.csv");
		menu(f, "File", "Save As Delete List");
		choose(saved);
		assertEquals("Delete List File Generation Complete", answer(JOptionPane.OK_OPTION));
		// Only war (3) and new york (2) are saved. These are the entries whose frequency in
		// concepts.csv reaches the threshold of 2. The conceptTo of new york has its space
		// replaced by an underscore, and every field is quoted.
		assertEquals("\"conceptFrom\",\"conceptTo\",\"metaOntology\",\"metaName\"\n\"war\",\"war\",\"#\",\"\"\n"
				+ "\"new york\",\"new_york\",\"#\",\"\"\n", read(saved));
	}

	@Test
	public void deleteListEditorAddsAWordAndSaves() throws Exception {
		// This header puts conceptTo before conceptFrom.
		File list = write(dir, "delete.csv", "conceptTo,conceptFrom,metaOntology,metaName\nthe,the,#,\nof,of,#,\n");
		DeleteTableGUI.main(new String[] { dir.getPath(), dir.getPath() });
		JFrame f = frame("Delete List Editor");
		menu(f, "File", "Open File");
		choose(list);
		JTable table = find(f, JTable.class);
		// The file loads after the chooser closes, so the test waits for both rows to appear.
		waitFor(() -> table.getRowCount() == 2);
		// The word is typed and the button clicked on the event thread, as Swing components
		// require.
		onEdt(() -> {
			find(f, JTextField.class).setText("and");
			find(f, JButton.class, b -> b.getText().equals("Add Word")).doClick();
			return null;
		});
		assertEquals(3, table.getRowCount());
		menu(f, "File", "Save");
		// Saving shows two boxes in turn, and each is answered with OK.
		assertEquals("File saved successfully.", answer(JOptionPane.OK_OPTION));
		assertEquals("Delete List File Generation Complete", answer(JOptionPane.OK_OPTION));
		// The new word is appended last, with "and" in both concept columns, "#" as ontology and
		// an empty name.
		assertTrue(read(list).endsWith("\"and\",\"and\",\"#\",\"\"\n"));
	}

	@Test
	public void deleteListEditorPorterStemsAllWords() throws Exception {
		File list = write(dir, "delete.csv", "conceptFrom,conceptTo,metaOntology,metaName\nwalking,walking,#,\n");
		File stemmed = new File(dir, "stemmed.txt");
		DeleteTableGUI.main(new String[] { dir.getPath(), dir.getPath() });
		JFrame f = frame("Delete List Editor");
		menu(f, "Procedures", "Apply Stemming to Delete List File");
		// The stemming dialogs are answered in the order asked: the method, the language, yes to a
		// confirm box, and the scope of words to stem.
		answer("Porter Stemming");
		answer("English");
		answer(JOptionPane.YES_OPTION);
		answer("Stem all words");
		// (the editor asks for the output in the same chooser)
		JFileChooser fc = find(null, JFileChooser.class);
		onEdt(() -> {
			fc.setSelectedFile(list);
			fc.approveSelection();
			return null;
		});
		// Approving the first chooser gives the input list. The same chooser then shows again as a
		// save dialog, so the test waits for that before picking the output.
		waitFor(() -> fc.isShowing() && fc.getDialogType() == JFileChooser.SAVE_DIALOG);
		choose(stemmed);
		assertEquals("Delete List Stemming Completed.", answer(JOptionPane.OK_OPTION));
		// The file text itself serves as the failure message. The stemmed form "walk" is expected
		// before the original "walking".
		assertTrue(read(stemmed), read(stemmed).contains("walk,walking"));
	}

	@Test
	public void deleteListStemmingChangesTheTableOnTheEventThread() throws Exception {
		DLTableModel model = new DLTableModel();
		model.addRow("cats");
		boolean[] offEdt = new boolean[1];
		// The OR assignment keeps the flag true once any change event arrives on a thread other
		// than the event thread.
		model.addTableModelListener(e -> offEdt[0] |= !SwingUtilities.isEventDispatchThread());
		// The stemming task starts here, and the test waits until the model reports it is done.
		model.kStem(null, false);
		waitFor(model::isTaskDone);
		// Two rows are expected after stemming the single word, with the count read on the event
		// thread.
		assertEquals(2, (int) onEdt(model::getRowCount));
		assertFalse("the stemming task changed the table off the event thread", offEdt[0]);
	}

	@Test
	public void thesauriEditorAppliesAChangeListAndSaves() throws Exception {
		// The thesaurus carries a fifth column, frequency, with values 3 and 1.
		File thesaurus = write(dir, "thesaurus.csv", "conceptFrom,conceptTo,metaOntology,metaName,frequency\n"
				+ "usa,united_states,location,,3\nnyc,new_york,location,,1\n");
		GeneralizationViewerGUI.main(new String[] { dir.getPath(), dir.getPath() });
		JFrame f = frame("Thesauri Editor");
		menu(f, "File", "Open File");
		choose(thesaurus);
		answer(JOptionPane.YES_OPTION);
		TETableModel model = (TETableModel) find(f, JTable.class).getModel();
		// Loading is over once the model has both rows and six columns and the first menu is
		// enabled again.
		waitFor(() -> model.getRowCount() == 2 && model.getColumnCount() == 6 && f.getJMenuBar().getMenu(0).isEnabled());
		menu(f, "Edit", "Apply Change List");
		// The change list gives nyc a new target and adds la, which the thesaurus lacks.
		choose(write(dir, "changes.csv", "conceptFrom,conceptTo,metaOntology,metaName\nnyc,new_york_city,location,\nla,los_angeles,location,\n"));
		waitFor(() -> model.getRowCount() == 3 && f.getJMenuBar().getMenu(1).isEnabled());
		// Row 1 now shows new_york_city in yellow, with the old new_york as its alternate value.
		// The added la row (row 2) is marked green.
		assertEquals("new_york_city", model.getValueAt(1, 2));
		assertEquals(Color.YELLOW, model.getColorAt(1, 2));
		assertEquals("new_york", model.getAltValueAt(1, 2));
		assertEquals(Color.GREEN, model.getColorAt(2, 1));
		menu(f, "File", "Save");
		// The question asked on save is answered No, and the result is then written back to
		// thesaurus.csv itself.
		answer(JOptionPane.NO_OPTION);
		assertEquals("File Generation Complete", answer(JOptionPane.OK_OPTION));
		// The added la row has no frequency, so its last field is empty.
		assertEquals("\"conceptFrom\",\"conceptTo\",\"metaOntology\",\"metaName\",\"frequency\"\n"
				+ "\"usa\",\"united_states\",\"location\",\"\",\"3\"\n\"nyc\",\"new_york_city\",\"location\",\"\",\"1\"\n"
				+ "\"la\",\"los_angeles\",\"location\",\"\",\"\"\n", read(thesaurus));
	}

	@Test
	public void taggedTextViewerSavesACheckedWord() throws Exception {
		// Each token is written as word/tag.
		ColorCoder.main(new String[] { write(dir, "tagged.txt", "The/DT cat/NN sat/VBD on/IN the/DT mat/NN").getPath() });
		JFrame f = frame("Tagged Text Viewer");
		JEditorPane text = find(f, JEditorPane.class, p -> p.getText().contains("href=\"cat "));
		// Pulls the value of the link whose href begins with "cat ", and the next line needs that
		// link to exist.
		Matcher link = Pattern.compile("href=\"(cat [^\"]+)\"").matcher(text.getText());
		assertTrue(link.find());
		onEdt(() -> {
			// An ACTIVATED hyperlink event carrying that href as its description acts as a click
			// on the word. Its URL is null.
			text.fireHyperlinkUpdate(new HyperlinkEvent(text, HyperlinkEvent.EventType.ACTIVATED, null, link.group(1)));
			return null;
		});
		// Clicking the link is expected to show a checkbox for cat, which is then checked.
		find(f, JCheckBox.class, b -> b.getText().contains("cat")).doClick();
		File saved = new File(dir, "checked.txt");
		menu(f, "File", "Save Checked Words To File");
		choose(saved);
		assertEquals("File Generation Complete", answer(JOptionPane.OK_OPTION));
		assertEquals("cat", read(saved).trim());
	}

	/** Eighteen tags take more colours than the grid holds with a red part, so some begin with zeros. */
	@Test
	public void taggedTextColorsAreSixDigitCodes() throws Exception {
		ColorSort sort = new ColorSort("The/DT old/JJ man/NN and/CC his/PRP$ dogs/NNS quickly/RB walked/VBD to/TO London/NNP "
				+ "which/WDT he/PRP likes/VBZ , walking/VBG three/CD miles/NNS he/PRP can/MD still/RB go/VB there/EX", false);
		for (String color : sort.getColorMap().values()) {
			// Every colour must be "#" followed by exactly six lowercase hex digits. The colour
			// itself is the failure message.
			assertTrue(color, color.matches("#[0-9a-f]{6}"));
		}
	}

	@Test
	public void xmlViewerShowsTheDocumentTree() throws Exception {
		viewXML.main(new String[] { write(dir, "net.xml", "<MetaMatrix><nodes><nodeset id=\"agent\"/></nodes></MetaMatrix>").getPath() });
		JTree tree = find(frame("XML Viewer - MetaMatrix"), JTree.class);
		// The tree is expected to show three rows, and row 2 holds the nodeset element.
		assertEquals(3, (int) onEdt(tree::getRowCount));
		// The renderer's label for that row shows the element name with its attribute.
		assertEquals("nodeset id=\"agent\"", onEdt(() -> ((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree,
				tree.getPathForRow(2).getLastPathComponent(), false, false, true, 2, false)).getText()));
	}

	@Test
	public void pileSortEditsACellAndSaves() throws Exception {
		PileSortGUI.main(new String[0]);
		JFrame f = frame("Pile Sort");
		menu(f, "File", "Open");
		choose(write(dir, "concepts.csv", CONCEPTS));
		JTable table = find(f, JTable.class);
		// Loading is over once the three concepts are shown and the first menu is enabled again.
		waitFor(() -> table.getRowCount() == 3 && f.getJMenuBar().getMenu(0).isEnabled());
		onEdt(() -> {
			// Row 1 is peace, and column 3 is set to "similar".
			table.setValueAt("similar", 1, 3);
			return null;
		});
		File saved = new File(dir, "piles.csv");
		menu(f, "File", "Save As...");
		choose(saved);
		assertEquals("File was saved successfully.", answer(JOptionPane.OK_OPTION));
		// The saved row keeps peace's frequency and relative frequency, followed by the edited
		// cell.
		assertTrue(read(saved).contains("\"peace\",\"1\",\"0.33333334\",\"similar\""));
	}

	/** geoGUI reads etc/ of the folder it starts in and ends the program when done: it runs in a JVM of its own. */
	@Test
	public void locationDistillationWritesTheCountrysLocations() throws Exception {
		new File(dir, "etc").mkdir();
		write(dir, "etc/countryInfo.txt", "#ISO\tISO3\tISO-Numeric\tfips\tCountry\tCapital\nKE\tKEN\t404\tKE\tKenya\tNairobi\n"
				+ "TZ\tTZA\t834\tTZ\tTanzania\tDodoma\n");
		// Two Kenyan places and 200 copies of a Tanzanian one, in tab-separated columns. The tool
		// reads these under etc/ of the folder it starts in.
		write(dir, "etc/allCountries.txt", "184745\tNairobi\tNairobi\t\t-1.28333\t36.81667\tP\tPPLC\tKE\t\t05\t\t\t\t2750547\t\t1691\tAfrica/Nairobi\t2020-01-01\n"
				+ "178838\tMount Kenya\tMount Kenya\t\t-0.15\t37.3\tT\tMT\tKE\t\t\t\t\t\t0\t5199\t5010\tAfrica/Nairobi\t2020-01-01\n"
				// (the progress it shows counts on a dump of more than a hundred lines)
				+ String.join("", Collections.nCopies(200, "160196\tDodoma\tDodoma\t\t-6.17\t35.74\tP\tPPLC\tTZ\t\t03\t\t\t\t180541\t\t1120\tAfrica/Dar_es_Salaam\t2020-01-01\n")));
		// The child uses the same java and class path and starts in the temp folder, so its
		// relative etc/ path resolves. inheritIO shows its output in the test log.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), GeoDriver.class.getName(), dir.getPath()).directory(dir).inheritIO().start();
		assertTrue(p.waitFor(90, TimeUnit.SECONDS));
		// GeoDriver exits with status 1 after its wait or on an error, so status 0 means the tool
		// ended the program itself.
		assertEquals(0, p.exitValue());
		// Only the Kenya rows appear. The Population column comes from the fifteenth field of each
		// dump line and Elevation from the sixteenth, which is empty for Nairobi and 5199 for
		// Mount Kenya. The space in Mount Kenya's conceptTo becomes an underscore.
		assertEquals("conceptFrom,conceptTo,metaOntology,metaName,Latitude,Longitude,Population,Elevation,Timezone\n"
				+ "Nairobi,Nairobi,location,,-1.28333,36.81667,2750547,,Africa/Nairobi\n"
				+ "Mount Kenya,Mount_Kenya,location,,-0.15,37.3,0,5199,Africa/Nairobi\n", read(new File(dir, "kenya.csv")));
	}

	/** Fills in the distillation window (Kenya, output folder args[0], file kenya) and starts it. */
	public static class GeoDriver {
		public static void main(String[] args) {
			try {
				geoGUI.main(new String[0]);
				JFrame f = frame("Location Distillation Tool");
				JComboBox<?> country = find(f, JComboBox.class);
				JTextField folder = find(f, JTextField.class);
				// The file name field is the one showing text field other than the folder field.
				JTextField name = find(f, JTextField.class, t -> t != folder);
				JButton distill = find(f, JButton.class, b -> b.getText().equals("Distill"));
				// The fields are filled and Distill clicked on the event thread.
				onEdt(() -> {
					country.setSelectedItem("Kenya");
					folder.setText(args[0]);
					name.setText("kenya");
					distill.doClick();
					return null;
				});
				// This waits for the tool to finish and exit. The exit below is only reached if
				// the tool did not exit or an error was thrown.
				Thread.sleep(60000);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			System.exit(1);
		}
	}

	@Test
	public void toolsMenuOpensEachEditor() throws Exception {
		// The main window is built on the event thread and set as parent frame for the items it
		// opens.
		MainWindow window = onEdt(MainWindow::new);
		Vars.parentFrame = window;
		for (String item : new String[] { "Delete List Editor", "Thesauri Editor", "Attribute Editor", "Concept List Viewer",
				"Table Viewer", "XML Viewer", "Tagged Text Viewer", "Location Distillation" }) {
			// Clearing the process first lets the wait below see only the process started by this
			// item.
			Vars.process = null;
			menu(window, "Tools", item);
			waitFor(() -> Vars.process != null);
			Process p = Vars.process;
			// A process still alive after four seconds shows the editor stayed open. It is then
			// destroyed and waited for before the next item.
			Thread.sleep(4000);
			assertTrue(item + " is open", p.isAlive());
			p.destroy();
			p.waitFor();
		}
		// Vars.process still holds the last item's process, which must have ended.
		assertFalse(Vars.process.isAlive());
	}
}
