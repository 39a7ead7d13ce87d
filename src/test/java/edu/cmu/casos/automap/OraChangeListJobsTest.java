/*
 * Exercises change lists, thesauri and merge lists, both from code and through their dialogs. Most
 * tests build the three-agent network from sample, apply changes with ChangeListApplicator or a
 * thesaurus reader, and check which nodes remain; one converts a raw folder into a prepared one.
 * The dialog tests drive Swing through the Gui helper: components are changed on the event thread,
 * and each test waits for the dialog's own sign that output is written before reading it back. The
 * apply helper is shared by the two dialog tests that press Apply.
 */
package edu.cmu.casos.automap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.automap.changelist.gui.ChangelistDialog;
import edu.cmu.casos.automap.conceptmap.AbstractLineFileWriter;
import edu.cmu.casos.automap.conceptmap.gui.ConceptMapDialog;
import edu.cmu.casos.automap.thesaurus.Thesaurus;
import edu.cmu.casos.automap.thesaurus.ThesaurusChangeListApplicator;
import edu.cmu.casos.automap.thesaurus.ThesaurusFileReader;
import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import com.opencsv.CSVReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Ora-side text tools: a change list applied to a meta-network, a thesaurus read, the Sudan raw-to-prepared step. */
public class OraChangeListJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns a new network on each call: agents ann, bob and carl, with one ann-to-bob link of
	 * weight 1 and carl unlinked.
	 */
	private static MetaMatrix sample() throws Exception {
		MetaMatrix metaMatrix = new MetaMatrix("a");
		Nodeset agents = metaMatrix.createNodeset("agent", "agent");
		agents.createNode("ann");
		agents.createNode("bob");
		agents.createNode("carl");
		metaMatrix.createGraph("agent x agent", agents, agents).createEdge(agents.getNode("ann"), agents.getNode("bob"), 1f);
		return metaMatrix;
	}

	@Test
	public void appliesChangeList() throws Exception {
		MetaMatrix metaMatrix = sample();
		Nodeset agents = metaMatrix.getNodeset("agent");
		ChangeListManager changes = new ChangeListManager();
		// carl is deleted and bob merged into ann, which leaves ann as the only node.
		changes.addDelete(agents, "carl");
		changes.addMerge(agents, "bob", agents, "ann");
		new ChangeListApplicator().run(changes.getChangelist(), metaMatrix);
		assertEquals(1, agents.getNodeList().size());
		assertNotNull(agents.getNode("ann"));
		assertNull(agents.getNode("bob"));
		assertNull(agents.getNode("carl"));
	}

	@Test
	public void appliesTwoMergesInOneNodeset() throws Exception {
		MetaMatrix metaMatrix = sample();
		Nodeset agents = metaMatrix.getNodeset("agent");
		// dan is added so the second merge has a target; both merges in one nodeset must apply,
		// taking 4 nodes down to 2.
		agents.createNode("dan");
		ChangeListManager changes = new ChangeListManager();
		changes.addMerge(agents, "bob", agents, "ann");
		changes.addMerge(agents, "carl", agents, "dan");
		new ChangeListApplicator().run(changes.getChangelist(), metaMatrix);
		assertNull(agents.getNode("bob"));
		assertNull(agents.getNode("carl"));
		assertEquals(2, agents.getNodeList().size());
	}

	@Test
	public void nodeMergedIntoADeleteNodeIsDeleted() throws Exception {
		MetaMatrix metaMatrix = sample();
		Nodeset agents = metaMatrix.getNodeset("agent");
		// The location nodeset belongs to another network, and zed is never created in the network
		// under test.
		Nodeset places = new MetaMatrix("b").createNodeset("location", "location");
		ChangeListManager changes = new ChangeListManager();
		changes.addMerge(agents, "bob", places, "zed");
		changes.addDelete(places, "zed");
		ChangeListApplicator applicator = new ChangeListApplicator();
		// The run is limited to the agent nodeset; bob is merged into a node that the same list
		// deletes, and the test expects bob gone and no location zed added.
		applicator.setSingleSourceNodeset(agents.getInfo());
		applicator.run(changes.getChangelist(), metaMatrix);
		assertNull(agents.getNode("bob"));
		assertNull(metaMatrix.getNode("location", "zed"));
	}

	@Test
	public void readsThesaurus() throws Exception {
		File file = tmp.newFile("thesaurus.csv");
		FileWriter writer = new FileWriter(file);
		// Two rows, each with a metaOntology; the target's container is expected to be the
		// capitalized class, Agent.
		writer.write("conceptFrom,conceptTo,metaOntology\ncats,cat,agent\nnew_york,ny,location\n");
		writer.close();
		Thesaurus thesaurus = new ThesaurusFileReader().read(file.getPath());
		assertEquals(2, thesaurus.getMergeEdgeCount());
		OrgNode cats = thesaurus.getSourceNode("cats");
		assertNotNull(cats);
		String target = null;
		// Scans the merge edges for the one from cats, then checks its target and the container of
		// that target.
		for (Edge edge : thesaurus.getMergeEdges()) {
			if (edge.getSourceNode().getId().equals("cats")) {
				target = edge.getTargetNode().getId();
				assertEquals("Agent", edge.getTargetNode().getContainer().getId());
			}
		}
		assertEquals("cat", target);
		assertNotNull(thesaurus.getSourceNode("new_york"));
	}

	@Test
	public void appliesAChangeListLineWithoutItsActionCell() throws Exception {
		File file = tmp.newFile("changes.csv");
		FileWriter writer = new FileWriter(file);
		// The row has three cells under a four-column header; the missing action cell must not be
		// reported as an error.
		writer.write("conceptFrom,conceptTo,metaOntology,action\ncats,cat,agent\n");
		writer.close();
		ThesaurusChangeListApplicator applicator = new ThesaurusChangeListApplicator();
		Thesaurus thesaurus = applicator.read(file.getPath());
		assertTrue(applicator.getErrorList().isEmpty());
		assertNotNull(thesaurus.getSourceNode("cats"));
	}

	@Test
	public void rawToPrepared() throws Exception {
		File base = tmp.getRoot();
		File raw = tmp.newFolder("raw");
		File prepared = tmp.newFolder("prepared");
		MetaMatrix metaMatrix = sample();
		// The Evaluation property on ann and a None nodeset of type Unknown give the conversion
		// something to drop and to rename.
		metaMatrix.getNodeset("agent").getNode("ann").addProperty("Evaluation", "text", "good");
		metaMatrix.createNodeset("None", "Unknown").createNode("thing");
		metaMatrix.writeToFile(new File(raw, "a.xml"));
		// The raw file is read back first to show that the property was written before the
		// conversion runs.
		assertEquals("good", DynetmlImporter.readFileAsMetaMatrix(new File(raw, "a.xml").getPath()).getNodeset("agent").getNode("ann").getPropertyValue("Evaluation"));
		// The tool takes only the base folder and works on the raw and prepared folders inside it.
		SudanRawToPrepared.main(new String[] {base.getPath()});
		File out = new File(prepared, "a.xml");
		assertTrue(out.isFile());
		MetaMatrix result = DynetmlImporter.readFileAsMetaMatrix(out.getPath());
		assertNull(result.getNodeset("None"));
		assertNotNull(result.getNodeset("Unknown").getNode("thing"));
		assertNull(result.getNodeset("agent").getPropertyIdentity("Evaluation"));
		assertNotNull(result.getNodeset("agent").getNode("ann"));
	}

	@Test
	public void mergeListStaysCanonical() throws Exception {
		MergeList mergeList = new MergeList();
		// Adding cat to feline after cats to cat is reported as PATH_STAR, and resolving the group
		// of three names to cat is expected to succeed.
		assertEquals(MergeList.ProblemType.NONE, mergeList.addNormalized("cats", "cat"));
		assertEquals(MergeList.ProblemType.PATH_STAR, mergeList.addNormalized("cat", "feline"));
		assertTrue(mergeList.resolveProblem(Arrays.asList("cats", "cat", "kitty"), "cat"));
	}

	@Test
	public void cancellingTheMetaNetworkChooserKeepsTheChangelist() throws Exception {
		// The dialog is built on the event thread and shown with invokeLater, so the test thread
		// stays free to find and answer its windows.
		ChangelistDialog dialog = Gui.onEdt(() -> new ChangelistDialog(null));
		try {
			// A node is added so the changelist is not empty before a load is attempted.
			Gui.edt(() -> dialog.getChangelist().getOrCreateNode(NodesetType.Agent, "agent", "ann"));
			SwingUtilities.invokeLater(() -> dialog.setVisible(true));
			JButton load = Gui.find(dialog, JButton.class, b -> "Load Changelist Meta-Network".equals(b.getText()));
			// The click is posted, and Gui.answer then replies yes to the option pane that comes
			// up.
			SwingUtilities.invokeLater(load::doClick);
			Gui.answer(JOptionPane.YES_OPTION);
			JFileChooser chooser = Gui.find(null, JFileChooser.class);
			// Cancelling the file chooser must leave the earlier changelist in place, which is
			// checked only after the chooser has closed.
			SwingUtilities.invokeAndWait(chooser::cancelSelection);
			Gui.gone(chooser);
			assertTrue(Gui.onEdt(() -> !dialog.getChangelist().isEmpty()));
			File file = tmp.newFile("a.xml");
			sample().writeToFile(file);
			SwingUtilities.invokeLater(load::doClick);
			Gui.answer(JOptionPane.YES_OPTION);
			// The second load picks a real file, after which the changelist's network holds carl
			// from sample.
			Gui.choose(file);
			assertNotNull(Gui.onEdt(() -> dialog.getChangelist().getMetaMatrix().getNodeset("agent").getNode("carl")));
		} finally {
			// Disposed on the event thread in finally, so a failed assertion does not leave the
			// dialog open.
			Gui.edt(dialog::dispose);
		}
	}

	@Test
	public void applyTabSavesTheCleanedMetaNetwork() throws Exception {
		File input = tmp.newFolder("in");
		File output = tmp.newFolder("out");
		sample().writeToFile(new File(input, "a.xml"));
		ChangeListManager changes = new ChangeListManager();
		// The change list is built from a separate sample copy and deletes bob; only its network
		// is handed to the dialog.
		changes.addDelete(sample().getNodeset("agent"), "bob");
		ChangelistDialog dialog = Gui.onEdt(() -> new ChangelistDialog(null));
		try {
			Gui.edt(() -> dialog.getChangelist().setMetaMatrix(changes.getChangelist().getMetaMatrix()));
			apply(dialog, "Apply Changelist", new File(input, "a.xml"), output);
			// The stats viewer is found by its simple class name, and its getFileCount is reached
			// by reflection with access forced; a count of 1 is the sign that the output file is
			// written.
			JPanel viewer = Gui.find(dialog, JPanel.class, c -> c.getClass().getSimpleName().equals("ChangeStatsViewer"));
			Method fileCount = viewer.getClass().getDeclaredMethod("getFileCount");
			fileCount.setAccessible(true);
			Gui.waitFor(() -> (Integer) fileCount.invoke(viewer) == 1);
			Nodeset result = DynetmlImporter.readFileAsMetaMatrix(new File(output, "a.xml").getPath()).getNodeset("agent");
			assertNotNull(result.getNode("ann"));
			assertNull(result.getNode("bob"));
		} finally {
			Gui.edt(dialog::dispose);
		}
	}

	@Test
	public void csvValueWithQuoteAndCommaStaysOneColumn() throws Exception {
		File file = tmp.newFile("lines.csv");
		AbstractLineFileWriter.IWriteEventListener writer = AbstractLineFileWriter.createWriteEventListener(file);
		// The value holds a quote and a comma; opencsv must read it back as the same two cells.
		writer.writeNext("a 12\" pipe, steel", "location");
		writer.close();
		CSVReader reader = new CSVReader(new FileReader(file), ',');
		assertEquals(Arrays.asList("a 12\" pipe, steel", "location"), Arrays.asList(reader.readNext()));
		reader.close();
	}

	@Test
	public void applyThesaurusTabWritesTheMergedMetaNetwork() throws Exception {
		File in = new File(tmp.newFolder("in"), "a.xml");
		sample().writeToFile(in);
		File out = tmp.newFolder("out");
		ConceptMapDialog dialog = Gui.onEdt(() -> new ConceptMapDialog(null));
		try {
			// bob is added as an Unknown node and merged into agent ann, so the thesaurus spans
			// two node classes.
			Gui.edt(() -> dialog.getConceptMap().addMergeEdge(
					dialog.getConceptMap().getOrCreateNode(NodesetType.Unknown, "Unknown", "bob"),
					dialog.getConceptMap().getOrCreateNode(NodesetType.Agent, "agent", "ann")));
			apply(dialog, "Apply Thesaurus", in, out);
			JList<?> results = Gui.find(dialog, JList.class);
			// The results list gaining one entry is taken as the sign that the output file is
			// done.
			Gui.waitFor(() -> results.getModel().getSize() == 1);
			MetaMatrix result = DynetmlImporter.readFileAsMetaMatrix(new File(out, "a.xml").getPath());
			assertNotNull(result.getNodeset("agent").getNode("ann"));
			assertNull(result.getNodeset("agent").getNode("bob"));
			// carl is not in the thesaurus and must pass through unchanged.
			assertNotNull(result.getNodeset("agent").getNode("carl"));
		} finally {
			// disposeAll is used here instead of disposing only the dialog.
			Gui.disposeAll();
		}
	}

	/** Shows the dialog, opens its apply tab, picks the input file and the output folder, and presses Apply. */
	private static void apply(Window dialog, String tab, File input, File output) throws Exception {
		// The dialog is shown with invokeLater, so the lookups below have to wait for its
		// components to appear.
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
		JTabbedPane tabs = Gui.find(dialog, JTabbedPane.class);
		Gui.edt(() -> tabs.setSelectedIndex(tabs.indexOfTab(tab)));
		// The input field is told apart from the output field by whether its chooser allows
		// several files.
		CasosFileChooserTextField in = Gui.find(dialog, CasosFileChooserTextField.class, f -> f.getCasosFileChooser().isMultiSelectionEnabled());
		CasosFileChooserTextField out = Gui.find(dialog, CasosFileChooserTextField.class, f -> !f.getCasosFileChooser().isMultiSelectionEnabled());
		Gui.edt(() -> {
			in.getCasosFileChooser().setSelectedFiles(new File[] {input});
			out.setCurrentFile(output);
		});
		JButton apply = Gui.find(dialog, JButton.class, b -> "Apply".equals(b.getText()));
		// The click is posted and not waited on, so the caller must wait for the dialog's own sign
		// that the work is done.
		SwingUtilities.invokeLater(apply::doClick);
	}

}
