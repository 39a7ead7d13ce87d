/*
 * Builds a chain of agent links from ann to bob to cid, with ann holding the belief peace, runs
 * the report on that belief for the three agents, and checks the ranking tables in the text
 * report, then the HTML report and the chart image written beside it.
 */
package edu.cmu.casos.beliefpropagation;

import static org.junit.Assert.assertTrue;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Belief propagation (Friedkin's model): a belief held by one agent spreads along who talks to whom. */
public class BeliefPropagationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theBeliefSpreadsFromAnnToBobAndThenCid() throws Exception {
		MetaMatrix mm = new MetaMatrix("talk");
		Nodeset agents = mm.getOrCreateNodeset("agent", "agent");
		// The belief nodeset is typed with the report's own belief type constant.
		Nodeset beliefs = mm.getOrCreateNodeset("belief", BeliefPropagationReport.BELIEF_TYPE);
		// Both links go into the same agent x agent network, which getOrCreateNetwork returns
		// again on the second call.
		mm.getOrCreateNetwork("agent x agent", agents, agents).createEdge(agents.getOrCreateNode("ann"), agents.getOrCreateNode("bob"), 1f);
		mm.getOrCreateNetwork("agent x agent", agents, agents).createEdge(agents.getNode("bob"), agents.getOrCreateNode("cid"), 1f);
		mm.getOrCreateNetwork("agent x belief", agents, beliefs).createEdge(agents.getNode("ann"), beliefs.getOrCreateNode("peace"), 1f);

		BeliefPropagationReport report = new BeliefPropagationReport();
		report.setMetaMatrix(mm);
		// One trend entry is made for each of the three agents in the chain.
		List<BeliefPropagationReport.NodeBeliefTrend> trends = new ArrayList<BeliefPropagationReport.NodeBeliefTrend>();
		for (String id : new String[] {"ann", "bob", "cid"}) {
			trends.add(new BeliefPropagationReport.NodeBeliefTrend(agents.getNode(id)));
		}
		report.setNodeBeliefTrendList(trends);
		// run returns true when the propagation for the named belief completes.
		assertTrue(report.run("peace"));

		String text = report.getReportText("agent");
		// The (?s) flag lets .* cross line breaks; the pattern expects rank 1 rows for ann and
		// cid, a rank 2 row for bob, and rank 3 rows for cid and ann, with a number after the
		// first name on rows 1 and 3.
		assertTrue(text, text.contains("Friedkin Estimation")
				&& text.matches("(?s).*\t1\tann\t[0-9.]+\t\t1\tcid\t.*\t2\tbob\t.*\t3\tcid\t[0-9.]+\t\t3\tann\t.*"));

		File html = new File(tmp.getRoot(), "beliefs.html");
		assertTrue(report.getReportHtml("agent", html.getPath()).contains("Belief : peace"));
		// With beliefs.html as the HTML path, the chart name joins the base name, the nodeset, the
		// belief and top chart.
		assertTrue(new File(tmp.getRoot(), "beliefs-agent-peace-top chart.png").exists());
	}
}
