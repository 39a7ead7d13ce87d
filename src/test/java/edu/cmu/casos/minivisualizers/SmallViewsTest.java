/*
 * Before each test, a controller is built with the places meta-network loaded and selected. Each
 * view is opened through that controller's menu method and then checked through its components
 * with the Gui helpers. After each test, every window is disposed. The @Before assumption skips
 * every test on a headless display, including the two that open no window.
 */
package edu.cmu.casos.minivisualizers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.plugin.esri.EsriLayer;

import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.minivisualizers.HexagonalNetworkViewer.HexagonalNetworkDialog;
import edu.cmu.casos.minivisualizers.RegionViewer.CartographerFrame;
import edu.cmu.casos.minivisualizers.RegionViewer.RegionViewer;
import edu.cmu.casos.minivisualizers.RegionViewer.Shapefile.ShapefileOperations;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.wordcloud.WordCloudFrame;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.sf.jeppers.grid.JGrid;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The small special views open from the main window's handlers on a meta-network made here: word
 * cloud, network block diagram, hexagonal view and region viewer (with its cartographer).
 */
public class SmallViewsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Replaced by controller() before each test, so no view state carries over from one test to
	 * the next.
	 */
	private OraController ora;

	/** Three agents who know each other and work in two places with latitude and longitude. */
	static MetaMatrix places() {
		// The agent links are directed: ann to bob with weight 2, and bob to cat. The hexagonal
		// grid test relies on there being no bob to ann link.
		MetaMatrix mm = new MetaMatrix("places");
		Nodeset agents = mm.getOrCreateNodeset("agent", "Agent");
		Nodeset locations = mm.getOrCreateNodeset("location", "Location");
		for (String id : new String[] {"ann", "bob", "cat"}) {
			agents.getOrCreateNode(id);
		}
		place(locations, "pittsburgh", "40.44", "-79.99");
		place(locations, "boston", "42.36", "-71.06");
		Graph knows = mm.getOrCreateNetwork("agent x agent", agents, agents);
		knows.createEdge(agents.getNode("ann"), agents.getNode("bob"), 2f);
		knows.createEdge(agents.getNode("bob"), agents.getNode("cat"), 1f);
		Graph works = mm.getOrCreateNetwork("agent x location", agents, locations);
		works.createEdge(agents.getNode("ann"), locations.getNode("pittsburgh"), 1f);
		works.createEdge(agents.getNode("bob"), locations.getNode("boston"), 1f);
		works.createEdge(agents.getNode("cat"), locations.getNode("boston"), 1f);
		return mm;
	}

	/**
	 * Latitude and longitude are stored as Number-typed node properties whose values are given as
	 * strings.
	 */
	static void place(Nodeset locations, String id, String latitude, String longitude) {
		OrgNode node = locations.getOrCreateNode(id);
		node.addProperty("latitude", "Number", latitude);
		node.addProperty("longitude", "Number", longitude);
	}

	/** The main window's controller with the meta-network loaded and selected. */
	@Before
	public void controller() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ora = new OraController(".preferences");
		MetaMatrix mm = places();
		ora.getDatasetModel().add(mm);
		// The menu handlers act on the selected meta-network, so selecting it is needed as well as
		// adding it.
		ora.getDatasetModel().setSelectionList(new ArrayList<IDynamicMetaNetworkElement>(Arrays.asList(mm)));
	}

	@After
	public void closeWindows() throws Exception {
		Gui.disposeAll();
	}

	@Test
	public void wordCloudOpens() throws Exception {
		// The message dialog blocks the event thread, so the handler is queued with invokeLater.
		// answer dismisses the dialog with OK and returns its message.
		SwingUtilities.invokeLater(ora::wordCloudMenu);
		// The native engine's stand-in computes no measure, and the cloud says so.
		assertTrue(Gui.answer(JOptionPane.OK_OPTION).contains("Could not compute"));
		JFrame frame = Gui.frame(WordCloudFrame.FRAME_NAME);
		// Waiting for the Run button shows that the frame finished building even after the error
		// message.
		Gui.find(frame, AbstractButton.class, b -> "Run".equals(b.getText()));
		// The progress box closes once the cloud is built.
		String progress = UIManager.getString("ProgressMonitor.progressText");
		// The title is looked up from UIManager so that it matches the progress dialog's title in
		// the current look and feel.
		Gui.waitFor(() -> Arrays.stream(Window.getWindows())
				.noneMatch(w -> w.isShowing() && w instanceof JDialog && progress.equals(((JDialog) w).getTitle())));
	}

	@Test
	public void blockDiagramSavesItsImage() throws Exception {
		Gui.edt(ora::networkBlockMenu);
		JFrame frame = Gui.frame("Network Block Diagram");
		File png = new File(tmp.getRoot(), "blocks.png");
		// The menu item opens a file chooser, and choose supplies the png path. ImageIO.read
		// returns null for a file it cannot decode, so the non-null check confirms an image was
		// written.
		Gui.menu(frame, "File", "Save Image As...");
		Gui.choose(png);
		BufferedImage image = ImageIO.read(png);
		assertNotNull(image);
		assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
	}

	@Test
	public void blockDiagramTooltipsFollowTheBlocksAfterAResize() {
		NetworkBlockPanel panel = new NetworkBlockPanel();
		panel.setMetaNetwork(places());
		panel.setSize(400, 400);
		// Painting into an offscreen image lays out the blocks at the panel's current size,
		// without a window.
		panel.paint(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB).getGraphics());
		assertNotNull(panel.getMouseOverGraph(new Point(300, 100)));
		panel.setSize(100, 100);
		panel.paint(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
		// At 400x400, the point (300, 100) falls on a block. After resizing to 100x100 and
		// repainting, the point lies outside the panel, so the mouse-over areas must be recomputed
		// on paint, not kept from the first layout.
		assertNull(panel.getMouseOverGraph(new Point(300, 100)));
	}

	@Test
	public void hexagonalViewPutsEachLinkInItsCell() throws Exception {
		Gui.edt(ora::networkHexMenu);
		HexagonalNetworkDialog dialog = Gui.find(null, HexagonalNetworkDialog.class);
		// Three rows, one per agent. Cell (0, 1) is ann's row and bob's column and holds that
		// Edge, while (1, 0) stays empty because no bob to ann link exists.
		JGrid grid = Gui.find(dialog, JGrid.class, g -> g.getRowCount() == 3);
		Edge annBob = (Edge) grid.getGridModel().getValueAt(0, 1);
		assertEquals("bob", annBob.getTargetNode().getId());
		assertNull(grid.getGridModel().getValueAt(1, 0));
	}

	@Test
	public void regionViewerOpensTheCartographer() throws Exception {
		Gui.edt(ora::regionViewerMenu);
		RegionViewer viewer = Gui.find(null, RegionViewer.class);
		// (the map library's stand-in reads no shapefile, so the path is not opened)
		JTextField path = Gui.find(viewer, JTextField.class);
		// The path points to a file that does not exist in the temp folder. Run must still open
		// the cartographer.
		Gui.edt(() -> path.setText(new File(tmp.getRoot(), "states.shp").getPath()));
		AbstractButton run = Gui.find(viewer, AbstractButton.class, b -> "Run".equals(b.getText()));
		Gui.edt(run::doClick);
		CartographerFrame frame = Gui.find(null, CartographerFrame.class);
		assertEquals("Region Viewer", frame.getTitle());
		assertEquals("File", frame.getJMenuBar().getMenu(0).getText());
	}

	@Test
	public void cartographerSavesAJpegScreenshotAsJpeg() throws Exception {
		Gui.edt(ora::regionViewerMenu);
		RegionViewer viewer = Gui.find(null, RegionViewer.class);
		JTextField path = Gui.find(viewer, JTextField.class);
		Gui.edt(() -> path.setText(new File(tmp.getRoot(), "states.shp").getPath()));
		Gui.edt(Gui.find(viewer, AbstractButton.class, b -> "Run".equals(b.getText()))::doClick);
		CartographerFrame frame = Gui.find(null, CartographerFrame.class);
		Gui.menu(frame, "File", "Save Screenshot...");
		JFileChooser chooser = Gui.find(null, JFileChooser.class);
		// Selecting the JPEG filter makes the save choose the format. The name "map" has no
		// extension, and the file is expected as map.jpg.
		Gui.edt(() -> chooser.setFileFilter(Arrays.stream(chooser.getChoosableFileFilters())
				.filter(f -> f.getDescription().startsWith("JPEG")).findFirst().get()));
		Gui.choose(new File(tmp.getRoot(), "map"));
		// The OK answer dismisses the dialog that follows the save.
		Gui.answer(JOptionPane.OK_OPTION);
		byte[] head = Files.readAllBytes(new File(tmp.getRoot(), "map.jpg").toPath());
		// A JPEG file starts with the bytes FF D8, so these two checks confirm JPEG content and
		// not just the .jpg name.
		assertEquals(0xFF, head[0] & 0xFF);
		assertEquals(0xD8, head[1] & 0xFF);
	}

	@Test
	public void aShapesInfoKeepsAValueWithAnApostrophe() {
		// The shape's tooltip joins column names and values with ";';", as the cartographer writes it.
		EsriLayer layer = new EsriLayer("counties", (URL) null, null, null, null) {
			@Override
			public String getToolTipTextFor(OMGraphic graphic) {
				return "NAME;';Prince George's;';STATE;';MD";
			}
		};
		// The tooltip alternates names and values, split on ";';". A lone apostrophe inside
		// "Prince George's" is not that separator, so the value stays whole and the STATE pair
		// after it still parses.
		Map<String, String> info = ShapefileOperations.getShapeInfo(null, layer);
		assertEquals("Prince George's", info.get("NAME"));
		assertEquals("MD", info.get("STATE"));
	}
}
