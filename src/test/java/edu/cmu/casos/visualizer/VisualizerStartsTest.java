/*
 * Checks the ways the visualizer starts. The menu XML is parsed, and every item id must map to a
 * public handler on the controller. The main class is launched and its shown frame inspected.
 * ImageBuilderMain's doMain is driven to write a PNG, or to fail to write one. The hierarchy
 * layout is run on a three-node directed cycle. Every visualizer type is loaded through
 * visualizerClass and called reflectively, so a type that cannot be loaded turns into an
 * assumption failure, which JUnit reports as a skipped test. Swing work runs on the event thread
 * through invokeAndWait or invokeLater, and results come back through final lists or arrays.
 */
package edu.cmu.casos.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The visualizer starts: its menu file, VisualizerMain, and ImageBuilderMain writing a PNG of a
 * DyNetML file. The visualizer classes are reached by name, so this compiles before they are in
 * the build; the tests that need them are skipped until then.
 */
public class VisualizerStartsTest {
	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards; the PNG tests write
	 * inside it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Loads a class from the visualizer package by its simple name.
	 */
	static Class<?> visualizerClass(String name) {
		try {
			return Class.forName("edu.cmu.casos.visualizer." + name);
		} catch (ClassNotFoundException e) {
			// assumeNoException throws for a non-null exception, so the return below is not
			// reached and callers need no null check.
			Assume.assumeNoException("the visualizer is not in the build yet", e);
			return null;
		}
	}

	@Test
	public void menuFileHasTheVisualizerWindowWithAHandlerForEachItem() throws Exception {
		// The path is relative, so the test must run with the project root as its working
		// directory.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("include/OraFiles/xml/Visualizer_menus.xml"));
		Element window = (Element) doc.getElementsByTagName("window").item(0);
		assertEquals("visualizer", window.getAttribute("name"));
		List<String> menus = new ArrayList<String>(), items = new ArrayList<String>();
		// The "*" pattern matches descendants at any depth. Each element tagged "menu" goes to
		// menus and any other tag goes to items.
		NodeList all = window.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			(e.getTagName().equals("menu") ? menus : items).add(e.getAttribute("id"));
		}
		assertTrue(menus.containsAll(Arrays.asList("runnablePluginMenu", "saveSpecial")));
		assertTrue(items.containsAll(Arrays.asList("labelDefault", "showTitle", "titleTop", "showLinkWeightValueLabels",
				"overTime", "transparency", "showLabels", "showLinks", "saveImageToFile", "hideIsolatedEntities")));
		Class<?> controller = visualizerClass("VisualizerController");
		for (String id : items) {
			// getMethod throws NoSuchMethodException when the public no-argument handler is
			// absent, which fails the test; for example, item "showLabels" needs showLabelsMenu().
			// Empty ids come from elements without an id attribute and are skipped.
			if (!id.isEmpty()) controller.getMethod(id + "Menu");
		}
	}

	@Test
	public void visualizerMainOpensTheVisualizerWithItsMenus() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Class<?> frameClass = visualizerClass("VisualizerFrame");
		// The cast to Object keeps the empty String array as the single argument instead of
		// spreading it as varargs.
		visualizerClass("VisualizerMain").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		final List<JFrame> frames = new ArrayList<JFrame>();
		// The frame list is read on the event thread after work already queued there, and only
		// showing VisualizerFrame instances are kept.
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames()) {
				if (frameClass.isInstance(f) && f.isShowing()) frames.add((JFrame) f);
			}
		});
		assertTrue(frames.size() > 0);
		JMenuBar bar = frames.get(0).getJMenuBar();
		assertNotNull(bar);
		assertEquals("File", bar.getMenu(0).getText());
		// Disposing on the event thread keeps this frame from being found by later tests.
		SwingUtilities.invokeAndWait(() -> frames.forEach(JFrame::dispose));
	}

	@Test
	public void imageBuilderMainWritesAPngOfTheNetwork() throws Exception {
		imageBuilderMainWritesAPng();
	}

	@Test
	public void imageBuilderMainWritesAPngOfAnEgoNetwork() throws Exception {
		// The extra options are appended after the input and output arguments.
		imageBuilderMainWritesAPng("-egoNetwork", "agent,alice,1");
	}

	@Test
	public void imageBuilderMainFailsWhenThePngCannotBeWritten() throws Exception {
		// The parent folder does not exist, so writing cannot succeed and doMain must report
		// false.
		assertFalse(imageBuilderMain(new File(tmp.getRoot(), "no such folder/small.png")));
	}

	@Test
	public void automaticHierarchyLayoutOfADirectedCycleShowsEveryNode() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// The links a->b->c->a form a cycle with no root node, yet all three nodes must stay
		// visible after the layout.
		MetaMatrix mm = new MetaMatrix("cycle");
		Nodeset agents = mm.getOrCreateNodeset("agent", "Agent");
		Graph g = mm.getOrCreateNetwork("agent x agent", agents, agents);
		g.createEdge(agents.getOrCreateNode("a"), agents.getOrCreateNode("b"), 1f);
		g.createEdge(agents.getNode("b"), agents.getOrCreateNode("c"), 1f);
		g.createEdge(agents.getNode("c"), agents.getNode("a"), 1f);
		Class<?> controllerClass = visualizerClass("VisualizerController");
		// createVisualizer is not public, hence getDeclaredMethod and setAccessible.
		Method create = visualizerClass("ImageBuilder").getDeclaredMethod("createVisualizer", MetaMatrix.class, boolean.class);
		create.setAccessible(true);
		final Object[] controller = new Object[1];
		// The one-element array lets the lambda hand the controller out. Checked exceptions are
		// wrapped because Runnable cannot throw them, and invokeAndWait then rethrows them,
		// failing the test.
		SwingUtilities.invokeAndWait(() -> {
			try {
				controller[0] = create.invoke(null, mm, false);
				// As ImageBuilderMain does, the legend is loaded, which makes the visibility rules.
				Object frame = controllerClass.getMethod("getFrame").invoke(controller[0]);
				Object legend = frame.getClass().getMethod("getLegendDialog").invoke(frame);
				legend.getClass().getMethod("loadMetaMatrix", MetaMatrix.class).invoke(legend, controllerClass.getMethod("getCurrentMetaMatrix").invoke(controller[0]));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The empty task returns only after the events queued by the creation and legend load have
		// run, so the layout starts after them.
		SwingUtilities.invokeAndWait(() -> { });
		final List<Object> shown = new ArrayList<Object>();
		final CountDownLatch done = new CountDownLatch(1);
		// invokeLater plus a latch lets the wait be capped at 60 seconds. The finally block
		// releases the latch even on failure; shown then stays empty and the count assertion
		// fails.
		SwingUtilities.invokeLater(() -> {
			try {
				Object layout = visualizerClass("HierarchyLayout").getConstructor(controllerClass).newInstance(controller[0]);
				layout.getClass().getMethod("automaticRun").invoke(layout);
				shown.addAll((List<?>) controllerClass.getMethod("getVisibleDrawableNodeList").invoke(controller[0]));
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				done.countDown();
			}
		});
		assertTrue("the layout ends", done.await(60, TimeUnit.SECONDS));
		// The three nodes are a, b and c.
		assertEquals(3, shown.size());
		SwingUtilities.invokeAndWait(() -> {
			try {
				controllerClass.getMethod("close").invoke(controller[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Runs ImageBuilderMain's doMain on small.xml with the PNG and options; returns what it returns. */
	private static boolean imageBuilderMain(File png, String... options) throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// doMain is private and returns a boolean for success.
		Method doMain = visualizerClass("ImageBuilderMain").getDeclaredMethod("doMain", String[].class);
		doMain.setAccessible(true);
		// The input file path is relative to the project root.
		List<String> args = new ArrayList<String>(Arrays.asList("-input", "src/test/resources/metamatrix/small.xml", "-output", png.getPath()));
		args.addAll(Arrays.asList(options));
		// The cast keeps the array as one argument.
		return (Boolean) doMain.invoke(null, (Object) args.toArray(new String[0]));
	}

	private void imageBuilderMainWritesAPng(String... options) throws Exception {
		File png = new File(tmp.getRoot(), "small.png");
		assertTrue(imageBuilderMain(png, options));
		// The image is written once the layout has run.
		for (int i = 0; i < 300 && png.length() == 0; i++) Thread.sleep(100);
		// The loop above polls at most 300 times at 100 ms, about 30 seconds. An image file that
		// is still empty or undecodable makes ImageIO.read return null, which the next assertion
		// catches.
		BufferedImage image = ImageIO.read(png);
		assertNotNull(image);
		assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
	}
}
