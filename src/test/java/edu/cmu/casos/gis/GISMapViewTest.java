package edu.cmu.casos.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.gis.util.KMLWriter;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The GIS map view job: a meta-network whose locations carry latitude and longitude, shown on the map and exported as KML. */
public class GISMapViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static MetaMatrix placesNetwork() {
		MetaMatrix mm = new MetaMatrix("places");
		Nodeset agents = mm.getOrCreateNodeset("agent", "agent");
		Nodeset locations = mm.getOrCreateNodeset("location", "location");
		place(locations, "pittsburgh", "40.44", "-79.99");
		place(locations, "boston", "42.36", "-71.06");
		Graph visits = mm.getOrCreateNetwork("agent x location", agents, locations);
		visits.createEdge(agents.getOrCreateNode("ann"), locations.getNode("pittsburgh"), 1f);
		visits.createEdge(agents.getOrCreateNode("bob"), locations.getNode("boston"), 1f);
		return mm;
	}

	static void place(Nodeset locations, String id, String latitude, String longitude) {
		OrgNode node = locations.getOrCreateNode(id);
		node.addProperty("latitude", "Number", latitude);
		node.addProperty("longitude", "Number", longitude);
	}

	@Test
	public void locatedNodesAreExportedAsKml() throws Exception {
		File kml = new File(tmp.getRoot(), "places.kml");
		KMLWriter.metaMatrixToKml(placesNetwork(), kml.getPath());
		String text = new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("<kml"));
		assertEquals(text, 2, text.split("<Placemark>").length - 1);
		assertTrue(text, text.contains("<coordinates>-79.9") && text.contains("<coordinates>-71.0"));
	}

	@Test
	public void oraGisOpensTheMapWithTheNetworksLocations() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File file = new File(tmp.getRoot(), "places.xml");
		placesNetwork().writeToFile(file);

		OraGIS.main(new String[] {"-m", file.getPath()});

		final AbstractGISFrame[] frame = new AbstractGISFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof AbstractGISFrame && window.isShowing()) {
					frame[0] = (AbstractGISFrame) window;
				}
			}
		});
		assertNotNull("no GIS window", frame[0]);
		assertEquals(2, frame[0].getController().getLocationNetwork().getLocations().size());
		SwingUtilities.invokeAndWait(() -> frame[0].getController().close());
	}
}
