/*
 * Builds a ParserFrame, fills in its analysis type, input and destination fields, and runs
 * CasosParser on the configuration string those fields produce, using the same callback. It then
 * checks the network file that was written. A second test loads a profile configuration into a
 * tree root and counts the root's children.
 */
package edu.cmu.casos.parser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.parser.CasosParser;
import edu.cmu.casos.parser.HardFileParserCallBack;
import edu.cmu.casos.parser.configuration.ConfigurationParser;
import edu.cmu.casos.parser.view.trees.nodes.PRootProfilesNode;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;

import org.junit.Test;

/** The window builds a configuration from its fields and runs CasosParser on it (run under Xvfb). */
public class ParserFrameTest {

	@Test
	public void txtInputGivesHeaderNetwork() throws Exception {
		// Building the frame may show dialogs that would block this thread. This daemon thread
		// disposes any visible dialog every 100 ms, and the interrupt ends its loop once the
		// constructor has returned.
		Thread closer = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isVisible()) w.dispose();
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			}
		});
		closer.setDaemon(true);
		closer.start();
		HardFileParserCallBack cb = new HardFileParserCallBack();
		ParserFrame frame = new ParserFrame(cb);
		closer.interrupt();

		File out = Files.createTempDirectory("parserframe").toFile();
		File network = new File(out, "network.xml");
		frame.cbAnalysisType.setSelectedItem("TXT");
		frame.tfInputDataSet.setText(new File(getClass().getResource("/parser/emails.csv").toURI()).getAbsolutePath());
		frame.tfDestNetwork.setText(network.getAbsolutePath());

		CasosParser cp = new CasosParser(cb);
		cp.loadCasosCemapConfigurationString(frame.inputFieldsToExecuteConfigurationString());
		cp.performCallBackParse(cb);
		frame.dispose();

		String xml = new String(Files.readAllBytes(network.toPath()), "UTF-8");
		assertTrue(xml, xml.contains("alice@example.org") && xml.contains("carol@example.org"));
	}

	@Test
	public void profileFileDirectlyUnderSetIsListed() throws Exception {
		// The profile file sits directly in the resource locator set, and the root must get
		// exactly one child for it.
		File xml = File.createTempFile("profile", ".xml");
		PRootProfilesNode root = new PRootProfilesNode("profiles");
		root.loadTreeData(ConfigurationParser.buildFromXMLString("<casosCemap version=\"200805\"><resourceLocators>"
				+ "<resourceLocatorSet id=\"profile\"><resourceLocatorFile id=\"p\" localDiskFile=\"" + xml.getAbsolutePath()
				+ "\"/></resourceLocatorSet></resourceLocators></casosCemap>"));
		assertEquals(1, root.getChildCount());
	}
}
