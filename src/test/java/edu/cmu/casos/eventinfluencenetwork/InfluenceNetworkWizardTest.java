package edu.cmu.casos.eventinfluencenetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.eventinfluencenetwork.gui.MainDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The event influence network job: the step-by-step wizard builds a belief-based influence network
 * around a decision and saves it as an .slt file for the Pythia tool.
 */
public class InfluenceNetworkWizardTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void closeWindows() throws Exception {
		Gui.disposeAll();
	}

	/** Bob plans, then Ann strikes with the truck and the maps; the boss decides. */
	static MetaMatrix operation() {
		MetaMatrix mm = new MetaMatrix("operation");
		Nodeset agents = mm.getOrCreateNodeset("agent", "agent");
		Nodeset tasks = mm.getOrCreateNodeset("task", "task");
		Nodeset knowledge = mm.getOrCreateNodeset("knowledge", "knowledge");
		Nodeset resources = mm.getOrCreateNodeset("resource", "resource");
		agents.getOrCreateNode("boss");
		mm.getOrCreateNetwork("agent x task", agents, tasks).createEdge(agents.getOrCreateNode("ann"), tasks.getOrCreateNode("strike"), 1f);
		mm.getOrCreateNetwork("agent x task", agents, tasks).createEdge(agents.getOrCreateNode("bob"), tasks.getOrCreateNode("plan"), 1f);
		mm.getOrCreateNetwork("task x task", tasks, tasks).createEdge(tasks.getNode("plan"), tasks.getNode("strike"), 1f);
		mm.getOrCreateNetwork("knowledge x task", knowledge, tasks).createEdge(knowledge.getOrCreateNode("maps"), tasks.getNode("strike"), 1f);
		mm.getOrCreateNetwork("resource x task", resources, tasks).createEdge(resources.getOrCreateNode("truck"), tasks.getNode("strike"), 1f);
		return mm;
	}

	static void click(Container root, String text) throws Exception {
		AbstractButton button = Gui.find(root, AbstractButton.class, b -> text.equals(b.getText()) || text.equals(b.getName()));
		SwingUtilities.invokeLater(button::doClick);
	}

	static void choose(Container root, String item) throws Exception {
		JComboBox<?> box = Gui.find(root, JComboBox.class);
		Gui.edt(() -> box.setSelectedItem(item));
	}

	/** Opens the wizard on the operation and walks it to ann's tasks for the boss's decision. */
	JFrame openTasksStep() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		OraController ora = Gui.onEdt(() -> new OraController(".OraPreferences"));
		SwingUtilities.invokeLater(() -> MainDialog.execute(operation(), ora));

		// clicks and look-ups queue on the event thread in turn, so each finds the step shown last
		JFrame wizard = Gui.frame("Influence network step by step creation");
		click(wizard, "Belief Based Influence Network");
		click(wizard, "Next");
		choose(wizard, "boss");
		click(wizard, "Next");
		choose(wizard, "ann");
		click(wizard, "Next");
		return wizard;
	}

	@Test
	public void theBeliefBasedNetworkAroundADecisionIsSavedForPythia() throws Exception {
		JFrame wizard = openTasksStep();
		JComboBox<?> tasks = Gui.find(wizard, JComboBox.class);
		assertEquals("ann's tasks", "strike", Gui.onEdt(() -> tasks.getItemCount() == 1 ? tasks.getItemAt(0) : null));
		click(wizard, "Convert");

		File slt = new File(tmp.getRoot(), "decision.slt");
		Gui.choose(slt);
		assertEquals("Saved: " + slt.getPath(), Gui.answer(JOptionPane.OK_OPTION));
		String text = new String(Files.readAllBytes(slt.toPath()));
		// the decision, the belief, plan's executer bob, and the truck and maps strike needs
		assertTrue(text, text.startsWith("<AddFlow Nodes=\"5\" Links=\"4\">"));
	}

	@Test
	public void aFileThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
		JFrame wizard = openTasksStep();
		click(wizard, "Convert");

		// the folder does not exist, so the file cannot be created
		File slt = new File(new File(tmp.getRoot(), "missing"), "decision.slt");
		Gui.choose(slt);
		assertEquals("Could not save: " + slt.getPath(), Gui.answer(JOptionPane.OK_OPTION));
	}

	@Test
	public void theGeneratorSizesItsFormToTheFrame() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		OraController ora = Gui.onEdt(() -> new OraController(".OraPreferences"));
		MetaMatrix mm = operation();
		mm.getOrCreateNodeset("event", "event").getOrCreateNode("raid");
		SwingUtilities.invokeLater(() -> new MainDialog(mm, ora, new EventInfluenceNetworkSetting()));

		JFrame generator = Gui.frame("Pythia Influence Network Generator");
		JScrollPane form = Gui.find(generator, JScrollPane.class);
		// the 500x728 frame less a margin of 50, and a third of its height
		assertEquals(new Dimension(450, 242), Gui.onEdt(form::getPreferredSize));
	}
}
