package edu.cmu.casos.OraUI.mainview.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import com.google.inject.Guice;
import com.google.inject.Injector;

import edu.uci.ics.jung.graph.util.EdgeType;

import java.io.File;
import java.io.IOException;

import net.sf.eventgraphj.comparable.NavigableGraph;
import net.sf.eventgraphj.comparable.NavigableGraphModule;
import net.sf.eventgraphj.tools.SnapshotStatistics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The consistency analysis builds its event graph through the injector the dialog makes, and the
 * snapshot statistics stand-in reports that it computes nothing.
 */
public class SnapshotStatisticsStandInTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void eventGraphFromInjectorAndNoStatistics() throws Exception {
		Injector injector = Guice.createInjector(new NavigableGraphModule.EdgeNavigableModule());
		NavigableGraph graph = injector.getInstance(NavigableGraph.class);
		assertNotNull(graph);
		// Each Compute gets a fresh graph.
		assertNotSame(graph, injector.getInstance(NavigableGraph.class));
		// One directed edge at time 1000 between "a" and "b" means the graph is not empty when
		// statistics are requested.
		graph.addEdge(Long.valueOf(1000L), "a", "b", EdgeType.DIRECTED);

		// The prefix lies inside the temporary folder, so any file computeStatistics wrote would
		// show up in its listing.
		String prefix = new File(tmp.getRoot(), "tmp-aggregate-measures").getPath();
		try {
			// 86400000 ms is one day.
			SnapshotStatistics.computeStatistics(graph, prefix, 86400000L, 2);
			fail("no statistics should be computed");
		} catch (IOException e) {
			// Besides throwing IOException, the call must leave no partial output behind.
			assertEquals(0, tmp.getRoot().list().length);
		}
	}
}
