/*
 * Runs the GIS, visualizer and sorascs script-listing tools in the test JVM. Each runs on a
 * network file written before every test from PostProcessingReportsTest.NET. The checks look at
 * the files and windows the tools leave behind. Helpers from Gui and Windows find frames, type
 * into fields, click buttons and answer dialogs. close() disposes every window after each test, so
 * frame lookups in later tests do not find stale ones.
 */
package edu.cmu.casos.script;

import static edu.cmu.casos.editors.Gui.answer;
import static edu.cmu.casos.editors.Gui.disposeAll;
import static edu.cmu.casos.editors.Gui.onEdt;
import static edu.cmu.casos.editors.Gui.waitFor;
import static edu.cmu.casos.script.Windows.click;
import static edu.cmu.casos.script.Windows.find;
import static edu.cmu.casos.script.Windows.frame;
import static edu.cmu.casos.script.Windows.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.sorascs.registry.client.RegistryServiceClient;
import edu.cmu.casos.sorascs.registry.domain.Service;
import edu.cmu.casos.sorascs.registry.service.RegistryService;
import edu.cmu.casos.visualizer.VisualizerFrame;

import java.awt.Frame;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The script's map and visualizer steps on a meta-network with a located agent, and the window that lists a sorascs server's scripts (run under Xvfb). */
public class PostProcessingWindowsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File net;

	@Before
	public void metaNetwork() throws Exception {
		net = folder.newFile("net.xml");
		// This reuses the same network as the report tests, including the located agent that the
		// map tests need.
		Files.write(net.toPath(), PostProcessingReportsTest.NET.getBytes(StandardCharsets.UTF_8));
	}

	/** Closes every window, the hidden GIS frames too. */
	@After
	public void close() throws Exception {
		disposeAll();
	}

	@Test
	public void gisFunctionsDrawsTheMapImage() throws Exception {
		File image = new File(folder.getRoot(), "map.png");
		GISFunctions.main(new String[] {net.getPath(), image.getPath()});
		// ImageIO.read returns null when no reader recognises the file, so a non-null result means
		// a decodable image was written.
		assertNotNull(ImageIO.read(image));
	}

	@Test
	public void gisSaveKMLLoadsTheLocationsInTheGISVisualizer() throws Exception {
		File kml = new File(folder.getRoot(), "map.kml");
		// Frames from earlier code can still be listed. Taking a snapshot means only a GIS frame
		// created by this call is picked.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		GISSaveKML.main(new String[] {net.getPath(), kml.getPath()});
		AbstractGISFrame<?> gis = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof AbstractGISFrame && !before.contains(f))
				gis = (AbstractGISFrame<?>) f;
		assertNotNull(gis);
		// the visualizer is not shown, and the output file is not written
		assertFalse(gis.isShowing());
		// The nodesets are copied into a list so they can be compared with equals. location is the
		// only nodeset whose nodes carry latitude and longitude.
		assertEquals(Arrays.asList("location"), new ArrayList<String>(gis.getController().getLocationNetwork().getLocationNodesets()));
		assertFalse(kml.exists());
	}

	@Test
	public void launchVisualizerShowsTheMetaNetwork() throws Exception {
		LaunchVisualizer.main(new String[] {net.getPath()});
		VisualizerFrame visualizer = frame(VisualizerFrame.class);
		// The title is read on the event thread. It begins with the file name without its .xml
		// extension.
		assertTrue(onEdt(visualizer::getTitle).startsWith("net - "));
	}

	@Test
	public void whichListsTheServersScripts() throws Exception {
		// start() returns at once if the server is already running in this JVM, so the tests can
		// call it in any order.
		LocalSorascs.start();
		RegistryService registry = new RegistryServiceClient(new URL(LocalSorascs.BASE + "/registry/sorascs/Registry?wsdl"), "Registry").getPort();
		// The service is registered and tagged so that the window has exactly one script to list.
		registry.addService(new ArrayList<Service>(Arrays.asList(
				new Service("automap/upper.aos", "Upper case", LocalSorascs.BASE + "/scripts/upper", "alice", "uppers the case", null, null, null))));
		registry.addTag(registry.getService("automap/upper.aos").getServiceId(), "Script", "AutomapScript");

		SORASCSWhichGUI.main(new String[0]);
		SORASCSWhichGUI which = frame(SORASCSWhichGUI.class);
		click(which, "Go");
		// Go with no user name raises a message dialog. answer closes it with OK and returns its
		// text.
		assertEquals("No user name entered.", answer(JOptionPane.OK_OPTION));
		// The values go into the window's fields in order: user, password and server.
		type(which, "alice", "secret", "localhost");
		click(which, "Go");
		JList<?> list = find(which, JList.class).get(0);
		// The list fills after the server replies, so the test polls for the single entry instead
		// of reading it at once.
		waitFor(() -> list.getModel().getSize() == 1);
		assertEquals("automap/upper.aos", onEdt(() -> list.getModel().getElementAt(0)));
	}
}
