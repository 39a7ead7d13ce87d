/*
 * Sends a script to the local sorascs server through the upload window, registers it in the
 * registry, then fetches it back through the download window. The test ends by comparing the two
 * files' text. First the data manager is given alice's scripts project and its automap category,
 * since the upload targets that project and path. Windows are driven through the Windows and Gui
 * helpers. close() disposes both window types after the test. The server is started once per JVM,
 * so whatever this test creates stays on it for the rest of the run.
 */
package edu.cmu.casos.script;

import static edu.cmu.casos.editors.Gui.answer;
import static edu.cmu.casos.editors.Gui.waitFor;
import static edu.cmu.casos.script.Windows.click;
import static edu.cmu.casos.script.Windows.find;
import static edu.cmu.casos.script.Windows.frame;
import static edu.cmu.casos.script.Windows.type;
import static org.junit.Assert.assertEquals;

import edu.cmu.casos.sorascs.registry.client.RegistryServiceClient;
import edu.cmu.casos.sorascs.registry.domain.Service;
import edu.cmu.casos.sorascs.registry.service.RegistryService;
import edu.cmu.casos.sorascs.services.data.DataManagerClient;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A script goes up to the local sorascs server with the upload window and comes back with the download window (run under Xvfb). */
public class SORASCSTransferGUITest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void close() throws Exception {
		// The windows are disposed on the event thread with invokeAndWait, so they are gone before
		// the next test starts.
		EventQueue.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof SORASCSUploadGUI || f instanceof SORASCSDownloadGUI)
					f.dispose();
		});
	}

	@Test
	public void uploadsAScriptAndDownloadsItBack() throws Exception {
		// The server holds alice's project with a folder for scripts.
		LocalSorascs.start();
		Properties alice = new Properties();
		// This property names the owner that the data manager calls act for.
		alice.setProperty("SORASCS.user", "alice");
		DataManagerClient server = new DataManagerClient(LocalSorascs.BASE + "/data/DataManager");
		// The project is created before the category that belongs to it.
		server.newProject("scripts", alice);
		server.newCategory("scripts", "automap", alice);
		File script = folder.newFile("lower.aos");
		Files.write(script.toPath(), "<Script><PreProcessing><FormatCase changeCase=\"l\"/></PreProcessing></Script>".getBytes(StandardCharsets.UTF_8));

		// Upload: the file comes from the command line; user, password, server, project and server path are typed.
		SORASCSUploadGUI.main(new String[] {script.getPath()});
		SORASCSUploadGUI upload = frame(SORASCSUploadGUI.class);
		// The fields are filled in order: user, password, server, project and the path on the
		// server.
		type(upload, "alice", "secret", "localhost", "scripts", "automap/lower.aos");
		click(upload, "Upload");
		// answer waits for the dialog that ends the upload and returns its message.
		assertEquals("Done uploading.", answer(JOptionPane.OK_OPTION));

		// The server's registry lists it as a text-tool script.
		RegistryService registry = new RegistryServiceClient(new URL(LocalSorascs.BASE + "/registry/sorascs/Registry?wsdl"), "Registry").getPort();
		// The service name matches the server path used for the upload, so the listing names the
		// uploaded file.
		registry.addService(new ArrayList<Service>(Arrays.asList(
				new Service("automap/lower.aos", "Lower case", LocalSorascs.BASE + "/scripts/lower", "alice", "lowers the case", null, null, null))));
		registry.addTag(registry.getService("automap/lower.aos").getServiceId(), "Script", "AutomapScript");

		// Download: Go lists the server's scripts; picking one fills the server path.
		SORASCSDownloadGUI.main(new String[0]);
		SORASCSDownloadGUI download = frame(SORASCSDownloadGUI.class);
		type(download, "alice", "secret", "localhost");
		click(download, "Go");
		JList<?> list = find(download, JList.class).get(0);
		// The script list fills after the server replies, so the test polls until exactly one
		// entry is there.
		waitFor(() -> list.getModel().getSize() == 1);
		File copy = new File(folder.getRoot(), "copy.aos");
		// Selecting the entry and editing the fields happens on the event thread. Selecting fills
		// field 4 with the server path, and the test then sets field 3 to the project and field 5
		// to the local target file.
		EventQueue.invokeAndWait(() -> {
			list.setSelectedIndex(0);
			List<JTextField> fields = find(download, JTextField.class);
			assertEquals("automap/lower.aos", fields.get(4).getText());
			fields.get(3).setText("scripts");
			fields.get(5).setText(copy.getPath());
		});
		click(download, "Download");
		assertEquals("Done downloading.", answer(JOptionPane.OK_OPTION));
		// Both files are decoded the same way, so equal strings mean the downloaded text matches
		// what was uploaded.
		assertEquals(new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8), new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
	}
}
