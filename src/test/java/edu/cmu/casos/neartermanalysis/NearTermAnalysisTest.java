/*
 * Drives the near-term analysis from its window down to its reports. A network without tasks is
 * refused, the team network is copied to a temporary DynetML file before any run, and deleting a
 * table row removes a case. The result, ranking, HTML, event table, CSV and bar chart code is then
 * checked on small inputs. One OraController, built once under a temporary home, is shared by
 * every test, and closeWindows disposes windows after each test. team() and baseline() build fresh
 * data on each call. The whole class is skipped without a display.
 */
package edu.cmu.casos.neartermanalysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.neartermanalysis.core.OraConstructBasic;
import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.core.SimulationSetting;
import edu.cmu.casos.neartermanalysis.core.batch.NearTermBatchResult;
import edu.cmu.casos.neartermanalysis.core.datastructure.result.SimulationNumericResult;
import edu.cmu.casos.neartermanalysis.core.datastructure.result.SimulationResult;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.Event;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.IntelligenceReport;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.ReadDynetML;
import edu.cmu.casos.neartermanalysis.core.reportgenerator.SimulationResultComparisonTool;
import edu.cmu.casos.neartermanalysis.core.reportgenerator.SimulationTextReport;
import edu.cmu.casos.neartermanalysis.gui.MainDialog;
import edu.cmu.casos.neartermanalysis.gui.ResultBarDialog;
import edu.cmu.casos.neartermanalysis.gui.SimulationEventSelectionModel;
import edu.cmu.casos.neartermanalysis.main.OraConstruct;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The near-term analysis job: the window opens on a meta-network with agents, knowledge and tasks
 * and hands a copy of it on. The run stops where the program's native measure engine (a stand-in
 * here that computes nothing) should rank the key actors, before the external Construct simulator
 * would start.
 */
public class NearTermAnalysisTest {
	/**
	 * Built on the event thread in createController and passed to every OraConstruct.
	 */
	static OraController ora;

	@BeforeClass
	public static void createController() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// user.home points at a new temp directory, so the controller's files under the home
		// directory land in a fresh folder.
		System.setProperty("user.home", Files.createTempDirectory("nta-home").toString());
		ora = Gui.onEdt(() -> new OraController(".OraPreferences"));
	}

	@After
	public void closeWindows() throws Exception {
		// This runs after every test, so a window or dialog one test leaves open cannot be picked
		// up by another test's lookups.
		Gui.disposeAll();
	}

	/**
	 * Three agents talk in a chain, ann->bob->cid. ann knows maps, cid knows codes, and bob does
	 * plan, which needs maps, so agent, knowledge and task nodesets are all present.
	 */
	static MetaMatrix team() {
		MetaMatrix mm = new MetaMatrix("team");
		Nodeset agents = mm.getOrCreateNodeset("agent", "agent");
		Nodeset knowledge = mm.getOrCreateNodeset("knowledge", "knowledge");
		Nodeset tasks = mm.getOrCreateNodeset("task", "task");
		Graph talks = mm.getOrCreateNetwork("agent x agent", agents, agents);
		talks.createEdge(agents.getOrCreateNode("ann"), agents.getOrCreateNode("bob"), 1f);
		talks.createEdge(agents.getNode("bob"), agents.getOrCreateNode("cid"), 1f);
		Graph knows = mm.getOrCreateNetwork("agent x knowledge", agents, knowledge);
		knows.createEdge(agents.getNode("ann"), knowledge.getOrCreateNode("maps"), 1f);
		knows.createEdge(agents.getNode("cid"), knowledge.getOrCreateNode("codes"), 1f);
		Graph does = mm.getOrCreateNetwork("agent x task", agents, tasks);
		does.createEdge(agents.getNode("bob"), tasks.getOrCreateNode("plan"), 1f);
		Graph needs = mm.getOrCreateNetwork("knowledge x task", knowledge, tasks);
		needs.createEdge(knowledge.getNode("maps"), tasks.getNode("plan"), 1f);
		return mm;
	}

	@Test
	public void aNetworkWithoutTasksIsRefused() throws Exception {
		MetaMatrix agentsOnly = new MetaMatrix("agents");
		agentsOnly.getOrCreateNodeset("agent", "agent").getOrCreateNode("ann");
		// The window is built on the event thread. The message text Gui.answer returns after
		// pressing OK must name the missing Task nodeset.
		SwingUtilities.invokeLater(() -> new OraConstruct(agentsOnly, ora));
		assertTrue(Gui.answer(JOptionPane.OK_OPTION).contains("a Task nodeset"));
	}

	@Test
	public void theWindowOpensOnTheTeamAndStopsWithoutTheNativeMeasures() throws Exception {
		SwingUtilities.invokeLater(() -> new OraConstruct(team(), ora));
		JFrame window = Gui.frame("Near Term Analysis");

		// the simulation's input: the team's copy in the temporary folder
		File input = new File(System.getProperty("java.io.tmpdir"), "output_tmpDynet/tmpDynet.xml");
		// Reading the copy back shows all three agents reached the simulation input before any run
		// started.
		MetaMatrix copy = MetaMatrixFactory.readFile(input.getPath());
		assertEquals(3, copy.getNodeset("agent").size());

		Gui.menu(window, "Simulation", "Excute simulation cases");
		// Before it finds no cases, the run asks twice: a confirmation answered Yes, then a notice
		// answered OK.
		assertTrue(Gui.answer(JOptionPane.YES_OPTION).startsWith("Please confirm"));
		assertTrue(Gui.answer(JOptionPane.OK_OPTION).startsWith("The near term calculation may take a long time"));
		// no key-actor report without the measure engine, so no cases to simulate
		assertEquals("DynetML input and isolation cases are needed", Gui.answer(JOptionPane.OK_OPTION));
	}

	@Test
	public void aDeletedRowIsNoLongerACaseToRun() throws Exception {
		// main is the MainDialog of the new OraConstruct, built on the event thread and handed
		// back.
		MainDialog dialog = Gui.onEdt(() -> new OraConstruct(team(), ora).main);
		Event isolation = new Event();
		// An event holding one isolation of ann is added as a case, giving the table a row 1 to
		// click.
		isolation.addEventInstance("agent", "ann", "ann", 2, Event.ISOLATION);
		Gui.edt(() -> dialog.addSimulationCases(new Event[] {isolation}));
		SwingUtilities.invokeLater(() -> {
			// A single MOUSE_CLICKED event lands one pixel inside the cell at row 1, column 2. It
			// is posted with invokeLater because the question it raises may hold the event thread.
			Rectangle cell = dialog.simulationTable.getCellRect(1, 2, true);
			dialog.simulationTable.dispatchEvent(new MouseEvent(dialog.simulationTable, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 1, cell.y + 1, 1, false));
		});
		// Answering Delete it removes that case, which leaves one event.
		Gui.answer("Delete it");
		assertEquals(1, dialog.getEvents().length);
	}

	@Test
	public void theOrganizationDeviationIsTakenAcrossRuns() throws Exception {
		SimulationNumericResult[] runs = new SimulationNumericResult[2];
		for (int i = 0; i < runs.length; i++) {
			runs[i] = new SimulationNumericResult(runs, 0, 1);
			runs[i].knowledge = new OrgNode[1];
			runs[i].agent = new OrgNode[1];
			// Each run has one knowledge slot and one agent slot with an average of i, so run 0
			// holds 0 and run 1 holds 1.
			runs[i].avgKnowledgeAgent = new double[][][] {{{i}}};
		}
		// Combining the runs in FOR_KNOWLEDGE_AGENT mode gives a mean of (0+1)/2 = 0.5. The
		// deviation of 0.5 is the population form, sqrt(((0-0.5)^2+(1-0.5)^2)/2); the sample form
		// would give about 0.707.
		SimulationNumericResult result = new SimulationNumericResult(runs, SimulationNumericResult.FOR_KNOWLEDGE_AGENT, 1);
		assertEquals(0.5, result.avgOrganization[0], 1e-9);
		assertEquals(0.5, result.stdOrganization[0], 1e-9);
	}

	@Test
	public void aTeamSmallerThanTheTopTenIsListedOnceEach() throws Exception {
		// ranks of ann, bob and cid before the simulation: bob first, then ann, then cid
		int[][] ranks = {{2}, {1}, {3}};
		// Ten are asked for but only three rows exist, so each index appears once, ordered by
		// rank: bob (1), ann (0), cid (2).
		assertArrayEquals(new int[] {1, 0, 2}, new SimulationResultComparisonTool().getTopRanks(ranks, 0, 10));
	}

	@Test
	public void aRankOfOneBeforeAValueOfOneKeepsBothCells() throws Exception {
		// The rank and the value are both 1, and each of the three columns is given width 50.
		String[][] row = {{"ann", "1", "1.0"}};
		String html = new SimulationResultComparisonTool().makeHTMLfromTable(row, new int[] {50, 50, 50}, 0);
		// Splitting on "<td" gives one more piece than there are cells, hence the minus one.
		assertEquals(3, html.split("<td").length - 1);
	}

	@Test
	public void theEventTableShowsAnEventWithFewerInstances() throws Exception {
		Event two = new Event();
		two.addEventInstance("agent", "ann", "ann", 2, Event.ISOLATION);
		two.addEventInstance("agent", "bob", "bob", 3, Event.ISOLATION);
		Event one = new Event();
		one.addEventInstance("agent", "cid", "cid", 1, Event.ISOLATION);
		// The model is built on a two-instance event and then given a one-instance event, so it
		// must shrink to one row, with cid in column 2.
		SimulationEventSelectionModel model = new SimulationEventSelectionModel(two);
		model.setEvent(one);
		assertEquals(1, model.getRowCount());
		assertEquals("cid", model.getValueAt(0, 2));
	}

	@Test
	public void theEventTableIsEmptyAfterTheEventIsCleared() throws Exception {
		Event one = new Event();
		one.addEventInstance("agent", "cid", "cid", 1, Event.ISOLATION);
		SimulationEventSelectionModel model = new SimulationEventSelectionModel(one);
		// Giving null empties the table instead of failing.
		model.setEvent(null);
		assertEquals(0, model.getRowCount());
	}

	@Test
	public void withoutTaskCompletionTheHtmlReportKeepsTheComponentHeading() throws Exception {
		// A fresh folder for each call keeps the result files of different tests apart.
		File dir = Files.createTempDirectory("nta-report").toFile();
		// no task start/complete file, so the task completion output option is off
		SimulationCase baseline = baseline(dir);
		// fragmentation and component count come from the native measure engine, absent here
		String html = new SimulationTextReport(new SimulationCase[] {baseline}, baseline.mainProcess) {
			@Override
			public double getFragmentation(SimulationResult result) {
				return 0;
			}

			@Override
			public double getComponentCount(SimulationResult result) {
				return 0;
			}
		}.makeTagsForReport();
		assertFalse(html.contains("task completion rate"));
		assertTrue(html.contains("Top 10 isolation strategies for increasing the number of components"));
		assertTrue(html.contains("Top 10 isolation strategies for decreasing the number of components"));
	}

	/**
	 * A baseline case read from its result files: task accuracy 0.5, knowledge diffusion 0.25, energy 0.75. The key-actor
	 * intelligence report needs the native measure engine too, and the reports do not read it.
	 */
	static SimulationCase baseline(File dir) throws Exception {
		// All result files share the prefix dir/baseline with one suffix per measure, and
		// SimulationResult is later built from that prefix.
		String prefix = new File(dir, "baseline").getPath();
		Files.write(new File(prefix + "_BinaryTaskAccuracy.csv").toPath(), "0.5\n".getBytes());
		// Knowledge diffusion gets two values of 0.25 on one line.
		Files.write(new File(prefix + "_KnowledgeDiffusion.csv").toPath(), "0.25,0.25\n".getBytes());
		Files.write(new File(prefix + "_EnergyTask.csv").toPath(), "0.75\n".getBytes());
		OraConstructBasic basic = new OraConstructBasic();
		SimulationSetting setting = new SimulationSetting();
		// ReadDynetML is subclassed so that makeIntelReport returns null, and a fresh team() is
		// passed both to it and as the case's network.
		SimulationCase baseline = new SimulationCase(basic, null, new ReadDynetML(team(), "team", null, null, 0, basic) {
			@Override
			public IntelligenceReport makeIntelReport() {
				return null;
			}
		}, dir, "baseline", setting, team());
		// The result is assigned straight to the case's result field.
		baseline.result = new SimulationResult(basic, setting, baseline.mat, prefix, 0);
		return baseline;
	}

	@Test
	public void theEnergyCsvReportHoldsTheEnergyValues() throws Exception {
		File dir = Files.createTempDirectory("nta-batch").toFile();
		File csv = new File(dir, "energy.csv");
		// Only the baseline case is given. Its energy column is headed by the case name and holds
		// 0.75, so the file is exactly the header line and then the value line.
		new NearTermBatchResult(new SimulationCase[] {baseline(dir)}).generateCSVReport(NearTermBatchResult.EnergyTask, csv);
		assertEquals("baseline\n0.75\n", Gui.read(csv));
	}

	@Test(expected = IOException.class)
	public void aBarChartThatCannotBeWrittenIsReportedAsAnError() throws Exception {
		File dir = Files.createTempDirectory("nta-bar").toFile();
		// Null and zero arguments are enough here, because the dialog is used only for saveImage.
		ResultBarDialog bar = new ResultBarDialog(null, new SimulationCase[] {baseline(dir)}, null, 0, 0, 1, 0, true, null, null);
		// The folder no such folder does not exist in the new temp directory, so writing the PNG
		// must throw IOException.
		bar.saveImage(new File(dir, "no such folder/bar.png"), 100, 100, 0, 0, 1);
	}
}
