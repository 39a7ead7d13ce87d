package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

import edu.cmu.casos.editors.Gui;

/** Script Runner opens a script given on its command line, then validates and saves it (run under Xvfb). */
public class ScriptRunnerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final File netTemp = new File(GlobalEventManager.TEMP_DIRECTORY);
	private final boolean hadNetTemp = netTemp.exists();
	private Thread closer;

	/** Closes the warnings the window shows on its own (e.g. the .NET check). */
	static Thread closeDialogs() {
		Thread t = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						EventQueue.invokeLater(w::dispose);
				try { Thread.sleep(200); } catch (InterruptedException e) { return; }
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** A script that lowers the case of a folder of texts. */
	static File script(TemporaryFolder folder, File texts) throws Exception {
		File script = folder.newFile("script.aos");
		Files.write(script.toPath(), ("<Script><Settings><AutoMap textDirectory=\"" + texts.getPath() + "\" textEncoding=\"UTF-8\" tempWorkspace=\""
				+ folder.newFolder("tmp").getPath() + "\" deleteTemp=\"n\"/></Settings><Utilities><PreProcessing>"
				+ "<FormatCase changeCase=\"l\" outputDirectory=\"" + texts.getPath() + "_lower\"/></PreProcessing></Utilities></Script>")
				.getBytes(StandardCharsets.UTF_8));
		return script;
	}

	/**
	 * Starts Script Runner on the script as its main does. The user's config copy goes to the temporary
	 * home; the home folder (whose logging config a start rewrites) is the temporary folder too, while
	 * ScriptBuilder.config is read from the working directory.
	 */
	static Thread open(File script, File root) throws Exception {
		Thread closer = closeDialogs();
		String home = System.getProperty("user.home"), userDir = System.getProperty("user.dir");
		System.setProperty("user.home", root.getPath());
		System.setProperty("user.dir", root.getPath());
		try {
			ScriptRunner.main(new String[] {script.getPath()});
			System.setProperty("user.dir", userDir);
			for (int i = 0; i < 100 && !loaded(script); i++)
				Thread.sleep(100);
			assertTrue(loaded(script));
		} finally {
			System.setProperty("user.home", home);
			System.setProperty("user.dir", userDir);
		}
		return closer;
	}

	/** Closes the window, and drops the Windows-named temporary folder it makes in the working directory. */
	static void close(Thread closer, boolean hadNetTemp) throws Exception {
		if (closer != null)
			closer.interrupt();
		EventQueue.invokeAndWait(() -> { if (GlobalEventManager.scriptRunner != null) GlobalEventManager.scriptRunner.dispose(); });
		if (!hadNetTemp)
			netTemp.delete();
	}

	@After
	public void close() throws Exception {
		close(closer, hadNetTemp);
	}

	@Test
	public void opensValidatesAndSavesAScript() throws Exception {
		File texts = folder.newFolder("texts");
		closer = open(script(folder, texts), folder.getRoot());

		File saved = new File(folder.getRoot(), "saved.aos");
		boolean[] ok = new boolean[1];
		EventQueue.invokeAndWait(() -> ok[0] = ScriptWriter.writeScript(saved.getPath(), false));
		assertTrue(ok[0]);
		String xml = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<FormatCase changeCase=\"l\"") && xml.contains("textDirectory=\"" + texts.getPath() + "\""));

		// A text directory that is gone fails the validation, and nothing is written.
		Files.delete(texts.toPath());
		File refused = new File(folder.getRoot(), "refused.aos");
		EventQueue.invokeAndWait(() -> ok[0] = ScriptWriter.writeScript(refused.getPath(), false));
		assertFalse(ok[0]);
		assertFalse(refused.exists());
	}

	/** The saved file holds the bytes of the ISO-8859-1 it declares; a folder that is gone gives false. */
	@Test
	public void savesNonAsciiAsDeclaredAndRefusesAMissingFolder() throws Exception {
		File texts = folder.newFolder("textes_\u00e9t\u00e9");
		closer = open(script(folder, texts), folder.getRoot());

		File saved = new File(folder.getRoot(), "saved.aos"), refused = new File(folder.getRoot(), "gone/saved.aos");
		boolean[] ok = new boolean[2];
		EventQueue.invokeAndWait(() -> { ok[0] = ScriptWriter.writeScript(saved.getPath(), false); ok[1] = ScriptWriter.writeScript(refused.getPath(), false); });
		assertTrue(ok[0]);
		assertEquals(texts.getPath(), ((Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(saved)
				.getElementsByTagName("AutoMap").item(0)).getAttribute("textDirectory"));
		assertFalse(ok[1]);
	}

	/** A run_ block with no config entry of its own is checked against the generic run entry, and saved. */
	@Test
	public void savesARunBlockThatUsesTheRunEntry() throws Exception {
		File script = script(folder, folder.newFolder("texts")), config = new File(folder.newFolder("automap3"), "ScriptBuilder.config");
		Files.write(config.toPath(), new String(Files.readAllBytes(new File("ScriptBuilder.config").toPath()), StandardCharsets.UTF_8)
				.replace("<RemoveNumbers ", "<run path=\"f\" icon=\"etc/icons/AutoMap\" tooltip=\"Run\"/><RemoveNumbers ").getBytes(StandardCharsets.UTF_8));
		Files.write(script.toPath(), new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8)
				.replace("</PreProcessing>", "<run_Tool path=\"" + script.getPath() + "\"/></PreProcessing>").getBytes(StandardCharsets.UTF_8));
		closer = open(script, folder.getRoot());

		File saved = new File(folder.getRoot(), "saved.aos");
		boolean[] ok = new boolean[1];
		EventQueue.invokeAndWait(() -> ok[0] = ScriptWriter.writeScript(saved.getPath(), false));
		assertTrue(ok[0]);
		assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1).contains("<run path=\"" + script.getPath() + "\"/>"));
	}

	/** Script 2 Package saves an edited script (label marked '*') to its own file before asking for the output folder. */
	@Test
	public void script2PackageSavesAnEditedScriptToItsFile() throws Exception {
		File script = script(folder, folder.newFolder("texts"));
		closer = open(script, folder.getRoot());
		closer.interrupt();
		EventQueue.invokeAndWait(() -> GlobalEventManager.scriptRunner.setFileLabel(script.getPath() + "*"));
		Gui.menu(GlobalEventManager.scriptRunner, "Edit", "Script 2 Package");
		Gui.answer(JOptionPane.YES_OPTION);
		JFileChooser chooser = Gui.find(null, JFileChooser.class);
		EventQueue.invokeAndWait(chooser::cancelSelection);
		assertFalse(new File(script.getPath() + "*").exists());
		assertTrue(loaded(script));
	}

	private static boolean loaded(File script) throws Exception {
		String[] label = new String[1];
		EventQueue.invokeAndWait(() -> label[0] = GlobalEventManager.scriptRunner == null ? null : GlobalEventManager.scriptRunner.getFileLabel());
		return script.getPath().equals(label[0]);
	}
}
