/*
 * Builds a two-day dynamic meta-network of agents and locations in trips() and turns it into a
 * TrailSet. The tests then check what the trails hold, how time chunks keep an end-time waypoint,
 * how coordinates are copied from the first day, how a trail XML file is loaded, and how the Loom
 * window saves and cancels a save. Each test calls trips() afresh, so no test sees another test's
 * changes. The window tests run only with a display and drive Swing through the Gui helper. They
 * dispose the frame in finally, so a failed assertion leaves no window open.
 */
package edu.cmu.casos.loom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.loom.convert.TimeChunk;
import edu.cmu.casos.loom.convert.TrailSetToGraph;
import edu.cmu.casos.loom.gui.model.LocationVisModel;
import edu.cmu.casos.loom.gui.model.VisModel;
import edu.cmu.casos.loom.gui.view.LocationCell;
import edu.cmu.casos.loom.gui.view.LoomFrame;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.loom.model.Waypoint;
import edu.cmu.casos.loom.xml.TrailSetHandler;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JFileChooser;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/** The trails job: the trails of a dynamic meta-network, and the location network they make. */
public class TrailsTest {
	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards; every file a test writes
	 * or saves goes there.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Day 1: ann at home, bob at home; day 2: ann at work, bob at the park. */
	static TrailSet trips() {
		// There is one row per day and one column per agent: days[d][0] is ann's location and
		// days[d][1] is bob's. So ann goes from home to work and bob from home to park, three
		// distinct locations in all.
		String[][] days = {{"home", "home"}, {"work", "park"}};
		DynamicMetaNetwork dmn = new DynamicMetaNetwork("trips");
		Graph firstGraph = null;
		for (int day = 0; day < days.length; day++) {
			// (day + 1) * 86400000L places the keyframes one day apart, at 86400000 ms and
			// 172800000 ms after the epoch. The long literal makes the product a long.
			MetaMatrix mm = dmn.getOrCreateKeyframeMetaNetwork(new Date((day + 1) * 86400000L));
			Nodeset agents = mm.getOrCreateNodeset("agent", "agent");
			Nodeset locations = mm.getOrCreateNodeset("location", "location");
			Graph graph = mm.getOrCreateNetwork("agent x location", agents, locations);
			graph.createEdge(agents.getOrCreateNode("ann"), locations.getOrCreateNode(days[day][0]), 1f);
			graph.createEdge(agents.getOrCreateNode("bob"), locations.getOrCreateNode(days[day][1]), 1f);
			// Only the first day's agent x location graph is kept, and its GraphInfo is what the
			// TrailSet is built with.
			if (firstGraph == null) {
				firstGraph = graph;
			}
		}
		return new TrailSet(dmn, new GraphInfo(firstGraph));
	}

	@Test
	public void trailsFollowTheAgentsFromDayToDay() {
		TrailSet trails = trips();
		// There is one trail per agent, and ann's locations are read in order: home on day 1, then
		// work.
		assertEquals(2, trails.size());
		Trail ann = trails.getTrail(trails.getSubjects().getNode("ann"));
		assertEquals(Arrays.asList("home", "work"), Arrays.asList(ann.getLocations().get(0).getId(), ann.getLocations().get(1).getId()));
		// The visited locations are home, work and park; home is visited by both agents but
		// counted once.
		assertEquals(3, trails.getVisitedLocations().size());

		MetaMatrix places = TrailSetToGraph.toMetaMatrix(trails, true);
		assertTrue(places.getNodesets().size() > 0);
	}

	@Test
	public void chunksKeepAWaypointAtTheEnd() {
		TrailSet trails = trips();
		// lastEntry of the point map is ann's latest waypoint, on day 2 at work.
		Waypoint last = trails.getTrail(trails.getSubjects().getNode("ann")).getPointMap().lastEntry().getValue();
		OrgNode cy = trails.getSubjects().getOrCreateNode("cy");
		// cy gets a single waypoint at exactly that last time, so a waypoint falls on the very end
		// of the span.
		trails.getOrCreateTrail(cy).addWaypoint(new Waypoint(cy, last.getLocation(), last.getTime()));
		int points = 0;
		// One chunk covers the whole span from the start time. Two points each for ann and bob
		// plus cy's one make 5, so the count holds only if the waypoint at the end time is kept.
		for (TrailSet chunk : TimeChunk.chunkTrailSet(trails, trails.getStartTime(), trails.span(), TimeChunk.DEFAULT_SPANNER_HANDLING)) {
			for (Trail trail : chunk.getTrails()) {
				points += trail.getPointMap().size();
			}
		}
		assertEquals(5, points);
	}

	@Test
	public void placesFirstVisitedLaterGetTheFirstDaysCoordinates() {
		TrailSet trails = trips();
		// The first date's keyframe is the one later passed to checkMetaMatrixForProperLocations
		// as the reference.
		MetaMatrix firstDay = trails.getDynamicMetaNetwork().getOrCreateMetaMatrix(trails.getDynamicMetaNetwork().getFirstDate());
		// Only home gets a latitude, stored as the text of a NUMBER property.
		firstDay.getNodeset("location").getNode("home").addProperty("latitude", IPropertyIdentity.Type.NUMBER, "40.5");
		MetaMatrix places = TrailSetToGraph.toMetaMatrixThorough(trails, false);
		TrailSetToGraph.checkMetaMatrixForProperLocations(places, firstDay);
		// The property comes back as text, so it is parsed and compared with no tolerance.
		assertEquals(40.5, Double.parseDouble(places.getNodeset("location").getNode("home").getPropertyValue("latitude")), 0);
	}

	@Test
	public void loomMainShowsTheTrailsAndSavesTheirLocationNetwork() throws Exception {
		// The test is skipped, not failed, where there is no display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Starting with no arguments opens an empty Loom frame, which is found and disposed before
		// the frame for trips() is opened.
		LoomMain.main(new String[0]);
		LoomFrame empty = Gui.find(null, LoomFrame.class);
		Gui.edt(empty::dispose);

		// The frame made from trips() is found by its title, which joins the trail network's name
		// with a _trail suffix.
		Gui.edt(new LoomMain(trips()));
		LoomFrame loom = (LoomFrame) Gui.frame("Loom | agent x location_trail");
		try {
			assertEquals(2, loom.getTrailSet().size());
			File saved = new File(tmp.getRoot(), "trails.xml");
			// Save as opens a file chooser, Gui.choose picks the temp file, and waitFor polls
			// until the file exists before it is read back.
			Gui.menu(loom, "File", "Save as...");
			Gui.choose(saved);
			Gui.waitFor(saved::exists);
			// The saved file reads back through MetaMatrixFactory as a meta-network with at least
			// one nodeset.
			assertTrue(MetaMatrixFactory.readFile(saved.getPath()).getNodesets().size() > 0);
		} finally {
			Gui.edt(loom::dispose);
		}
	}

	@Test
	public void opensATrailFileWhoseNodesetDeclaresItsProperties() throws Exception {
		// Gui.write puts the text in the temp folder and returns the file. The nodeset element
		// declares the age property identity before the node that uses it.
		File file = Gui.write(tmp.getRoot(), "trails.xml", "<TrailSet id=\"trips\" subjectType=\"agent\" locationType=\"location\">"
				+ "<Trail subject=\"ann\"/>"
				+ "<nodeset type=\"agent\" id=\"agent\"><propertyIdentities><propertyIdentity id=\"age\" type=\"number\" singleValued=\"true\"/>"
				+ "</propertyIdentities><node id=\"ann\"><properties><property id=\"age\" type=\"number\" value=\"30\"/></properties></node>"
				+ "</nodeset></TrailSet>");
		// A SAX reader feeds the file to TrailSetHandler, and the handler's TrailSet is read only
		// after parse returns.
		XMLReader reader = XMLReaderFactory.createXMLReader();
		TrailSetHandler handler = new TrailSetHandler();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(file.getPath()));
		// The file has one trail, ann's, with no waypoints, and her age comes back as the string
		// 30.
		assertEquals(1, handler.getTrailSet().size());
		assertEquals("30", handler.getTrailSet().getSubjects().getNodePropertyValue("ann", "age"));
	}

	@Test
	public void cancellingSaveAsWritesNoFile() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Gui.edt(new LoomMain(trips()));
		LoomFrame loom = (LoomFrame) Gui.frame("Loom | agent x location_trail");
		try {
			// A first save through the chooser shows the path can be written, and the file is then
			// deleted. So if it is absent at the end, that is due to the cancel.
			File saved = new File(tmp.getRoot(), "trails.xml");
			Gui.menu(loom, "File", "Save as...");
			Gui.choose(saved);
			Gui.waitFor(saved::exists);
			assertTrue(saved.delete());

			Gui.menu(loom, "File", "Save as...");
			// The second Save as leaves the chooser open. It is cancelled on the event thread, and
			// gone waits for it to close.
			JFileChooser chooser = Gui.find(null, JFileChooser.class);
			Gui.edt(chooser::cancelSelection);
			Gui.gone(chooser);
			// The half-second sleep and the empty event-thread task give any save queued after the
			// cancel time to run before the file is checked.
			Thread.sleep(500);
			Gui.edt(() -> { });
			assertFalse(saved.exists());
		} finally {
			Gui.edt(loom::dispose);
		}
	}

	@Test
	public void aLocationCellGivesTheNodeOfItsLocation() {
		// This takes the first visited location in iteration order. Which one it is does not
		// matter, because the cell must return that very instance.
		OrgNode home = trips().getVisitedLocations().iterator().next();
		assertSame(home, new LocationCell(new LocationVisModel(home), new VisModel()).getOrgNode());
	}
}
