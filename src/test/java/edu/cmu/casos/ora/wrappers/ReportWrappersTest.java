/*
 * Runs report operations through an anonymous report service on one fixed meta-network file and
 * checks the ORA script each operation produces. run submits the request, polls until the service
 * is done, and expects getReportResult to fail with a "was not computed" message. It returns
 * everything printed to System.out meanwhile, which holds the script. style fills a
 * ServiceReportStyle straight from the request parameters, for values that are checked on the
 * style instead of in the script. Every request carries a user and the temp folder as its
 * workspace, and one worker pool serves all tests.
 */
package edu.cmu.casos.ora.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.AbstractReportService;
import edu.cmu.casos.sorascs.services.ReportOperation;
import edu.cmu.casos.sorascs.util.WorkerThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The report wrappers run as operations of a report service on a meta-network file: the request
 * parameters become the ORA script handed to the native engine, whose stand-in computes nothing.
 */
public class ReportWrappersTest {

	/**
	 * A class-wide folder that holds the network file and is the workspace of every request, so
	 * the output of all tests lands in one place.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	static File net;
	/**
	 * One pool shared by every service that run builds; each service returns it from
	 * getServiceThread.
	 */
	static final WorkerThreadPool pool = new WorkerThreadPool("reports");

	/**
	 * Written once before all tests. The network has agents alice, bob and carol, and one
	 * organization, acme. Agent links go from alice to bob and from bob to carol, and one
	 * agent-organization link goes from alice to acme.
	 */
	@BeforeClass
	public static void metaNetwork() throws Exception {
		net = folder.newFile("net.xml");
		Files.write(net.toPath(), ("<DynamicMetaNetwork id=\"net\"><MetaNetwork id=\"net\"><nodes>"
				+ "<nodeset id=\"agent\" type=\"Agent\"><node id=\"alice\"/><node id=\"bob\"/><node id=\"carol\"/></nodeset>"
				+ "<nodeset id=\"organization\" type=\"Organization\"><node id=\"acme\"/></nodeset></nodes><networks>"
				+ "<network id=\"agent x agent\" source=\"agent\" sourceType=\"Agent\" target=\"agent\" targetType=\"Agent\">"
				+ "<link source=\"alice\" target=\"bob\" value=\"1\"/><link source=\"bob\" target=\"carol\" value=\"1\"/></network>"
				+ "<network id=\"agent x organization\" source=\"agent\" sourceType=\"Agent\" target=\"organization\" targetType=\"Organization\">"
				+ "<link source=\"alice\" target=\"acme\" value=\"1\"/></network></networks></MetaNetwork></DynamicMetaNetwork>")
				.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Adds the alternating key and value arguments after the fixed user and workspace entries, so
	 * a key passed here overrides them. For example, request("format", "txt") holds three
	 * properties. With an odd argument count, the last key has no value and indexing past the
	 * array end throws.
	 */
	static Properties request(String... keysAndValues) {
		Properties p = new Properties();
		p.setProperty("SORASCS.user", "alice");
		p.setProperty("SORASCS.wkspc", folder.getRoot().getPath());
		for (int i = 0; i < keysAndValues.length; i += 2) {
			p.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		return p;
	}

	/** Runs the operation through a report service; returns the ORA script it handed to the engine. */
	static String run(AbstractORAReportOperation op, String... keysAndValues) throws Exception {
		// buildOperation returns the given operation, so the service runs exactly the instance
		// under test.
		AbstractReportService service = new AbstractReportService() {
			@Override
			protected ReportOperation buildOperation() {
				return op;
			}

			@Override
			public WorkerThreadPool getServiceThread() {
				return pool;
			}
		};
		// System.out is swapped for a buffer because the script handed to the engine is printed to
		// standard output while the request runs. The real stream is put back in finally, even
		// when an assertion fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			String id = service.submitReportRequest(net.getPath(), request(keysAndValues));
			// Polls at most 600 times at 100 ms each, about a minute. The result is fetched
			// afterwards even if the service never reported that it was done.
			for (int i = 0; i < 600 && !service.isDone(id); i++) {
				Thread.sleep(100);
			}
			// Getting a result here would mean a report was computed, which fails the test. The
			// expected path is the SORASCSException caught below.
			service.getReportResult(id);
			fail("the engine stand-in computes no report");
		} catch (SORASCSException e) {
			assertEquals("Report " + op.getReportId() + " was not computed", e.getMessage());
		} finally {
			System.setOut(out);
		}
		String script = printed.toString("UTF-8");
		// Confirms that the captured output is this operation's script before returning it.
		assertTrue(script, script.contains("<report id=\"" + op.getReportId() + "\">"));
		return script;
	}

	/** The report style the operation fills from the request, for parameters the script leaves out. */
	static ServiceReportStyle style(AbstractORAReportOperation op, String... keysAndValues) throws Exception {
		ServiceReportStyle rs = new ServiceReportStyle();
		// The style gets meta-networks read from the same file that run uses, so node and graph
		// ids in the request can be matched against that network.
		rs.addMetaMatrices(OraControllerWrapper.getMetaMatricesFromFiles(new String[] { net.getPath() }));
		op.fillInReportParemeters(request(keysAndValues), rs);
		return rs;
	}

	@Test
	public void aReportRunsOnTheFileAndIsWrittenToTheWorkspace() throws Exception {
		String script = run(new TAVIReportWrapper(), "format", "txt");
		// The script's filename must be the workspace folder joined with tavi.
		assertTrue(script, script.contains("<filename>" + new File(folder.getRoot(), "tavi").getPath() + "</filename>"));
		assertTrue(script, script.contains("<format>txt</format>"));
	}

	@Test
	public void rankedEntityParameters() throws Exception {
		// The numberOfRankedEntities parameter shows up as the maxRank attribute, checked with two
		// wrappers and two values.
		assertTrue(run(new CommunicationsNetworkAssessmentReportWrapper(), "numberOfRankedEntities", "7").contains("maxRank=\"7\""));
		assertTrue(run(new ManagementReportWrapper(), "numberOfRankedEntities", "5").contains("maxRank=\"5\""));
	}

	@Test
	public void networksNamedByNodeClasses() throws Exception {
		// AgentAgent names a network by its node classes. Only agent x agent may be included, and
		// agent x organization must not appear.
		String script = run(new CoreNetworksReportWrapper(), "network", "AgentAgent");
		assertTrue(script, script.contains("id=\"agent x agent\""));
		assertFalse(script, script.contains("id=\"agent x organization\""));
	}

	@Test
	public void criticalSetsOfOneGraph() throws Exception {
		String script = run(new CriticalSetsReportWrapper(), "network", "AgentAgent", "criticalSetSize", "2",
				"numIterations", "50", "criticalSetType", "diffusion");
		assertTrue(script, script.contains("<graph id=\"agent x agent\" />"));
		// The request values criticalSetSize 2, numIterations 50 and criticalSetType diffusion
		// become one algorithm element with attributes type="diffusion", criticalSetSize="2" and
		// iterations="50".
		assertTrue(script, script.contains("<algorithm type=\"diffusion\" criticalSetSize=\"2\" iterations=\"50\" />"));
	}

	@Test
	public void missingLinksAlgorithmsAndReplications() throws Exception {
		String script = run(new MissingLinksReportWrapper(), "network", "AgentAgent", "popularity", "true", "numReplications", "5");
		assertTrue(script, script.contains("<popularity />"));
		// numReplications 5 sets numberOfReplications. No request parameter gives
		// percentOfEdgesToRemove, so its value of 10 comes from the wrapper itself.
		assertTrue(script, script.contains("<replicationSection numberOfReplications=\"5\" percentOfEdgesToRemove=\"10\" />"));
	}

	@Test
	public void hotTopicsFrequencyAttribute() throws Exception {
		assertTrue(run(new HotTopicsReportWrapper(), "frequencyAttr", "count").contains("<conceptFrequency attributeId=\"count\" />"));
	}

	@Test
	public void standardNetworkAnalysisGraphsById() throws Exception {
		// Here run only checks that a script is produced for a graph given by its id. Which graph
		// gets chosen is checked on the style below.
		run(new StandardNetworkAnalysisReportWrapper(), "network", "agent x agent");
		// A comma list holds a graph title and "Entire meta-network". The title "Agent x Agent"
		// differs in case from the id but still selects agent x agent, and the second entry sets
		// the entire-meta-network flag instead of adding a graph.
		ServiceReportStyle rs = style(new StandardNetworkAnalysisReportWrapper(), "network", "Agent x Agent,Entire meta-network");
		assertEquals(1, rs.getSNAInputGraphs().size());
		assertEquals("agent x agent", rs.getSNAInputGraphs().get(0).getId());
		assertTrue(rs.getSNAEntireMetaMatrix());
	}

	@Test
	public void immediateImpactIsolationAndReplication() throws Exception {
		File nodes = folder.newFile("nodes.txt");
		Files.write(nodes.toPath(), Collections.singletonList("carol,agent"));
		run(new ImmediateImpactReportWrapper(), "removeNodes0", "agent,alice");
		ServiceReportStyle rs = style(new ImmediateImpactReportWrapper(), "removeNodes0", "agent,alice", "nodeFile", nodes.getPath(), "egoRadius", "2");
		// Nodes from the node file come first, then those of removeNodes0, which gives carol and
		// then alice.
		assertEquals(Arrays.asList("carol", "alice"), ids(rs.getImmediateImpactIsolationNodes()));
		assertEquals(Integer.valueOf(2), rs.getImmediateImpactSphereOfInfluenceRadius());

		// In replication mode, removeNodes0 "agent,1" is read as a nodeset and a count, which
		// gives the map agent to 1. replications 20 sets the number of replications.
		rs = style(new ImmediateImpactReportWrapper(), "impactAnalysisType", "replication", "removeNodes0", "agent,1", "replications", "20");
		assertEquals(Integer.valueOf(20), rs.getImmediateImpactNumberOfReplications());
		assertEquals(Collections.singletonMap("agent", 1), rs.getImmediateImpactNodesToRemove());
	}

	@Test
	public void immediateImpactReplicationSkipsABlankLineOfTheRemoveNodesFile() throws Exception {
		File remove = folder.newFile("remove.txt");
		// The file ends with a blank line, and the expected map still holds only agent to 1. So
		// the blank line adds no entry and raises no error.
		Files.write(remove.toPath(), Arrays.asList("agent,1", ""));
		ServiceReportStyle rs = style(new ImmediateImpactReportWrapper(), "impactAnalysisType", "replication", "removeNodesFile", remove.getPath());
		assertEquals(Collections.singletonMap("agent", 1), rs.getImmediateImpactNodesToRemove());
	}

	@Test
	public void sphereOfInfluenceEgosRadiusAndPictures() throws Exception {
		run(new SphereofInfluenceReportWrapper(), "egoParameter", "agent,alice");
		// Egos are separated by @@ and each one is node##nodeset, so this gives alice and bob,
		// both in nodeset agent. nodesToVisualize "agent,organization" gives two picture nodesets.
		ServiceReportStyle rs = style(new SphereofInfluenceReportWrapper(), "egoParameter", "alice##agent@@bob##agent",
				"egoRadius", "2", "nodesToVisualize", "agent,organization");
		assertEquals(Arrays.asList("alice", "bob"), ids(rs.getSphereOfInfluenceNodes()));
		assertEquals("agent", rs.getSphereOfInfluenceNodes().get(1).nodeset.id);
		assertEquals(2, rs.getSphereOfInfluenceRadius());
		assertEquals(2, rs.getSphereOfInfluencePictureNodesets().size());
	}

	/**
	 * Keeps the node ids in list order, for comparison with the expected lists.
	 */
	static List<String> ids(List<DefaultReportStyle.ParameterNode> nodes) {
		List<String> ids = new ArrayList<String>();
		nodes.forEach(n -> ids.add(n.id));
		return ids;
	}
}
