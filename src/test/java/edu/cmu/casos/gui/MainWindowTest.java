package edu.cmu.casos.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The text-tool window starts, shows a folder of texts and runs a Preprocess step on it. */
public class MainWindowTest {
	@Test
	public void windowLoadsTextsAndLowercasesThem() throws Exception {
		File dir = Files.createTempDirectory("texts").toFile();
		Files.write(new File(dir, "a.txt").toPath(), "Hello World".getBytes("UTF-8"));
		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = new MainWindow();
			Vars.parentFrame = window;
			FileMenu.setInputDirectory(dir.getPath());
		});
		assertEquals("Hello World", Vars.textViewer.getText());
		SwingUtilities.invokeAndWait(CommandMenu::convertToLowercase);
		assertEquals(2, Vars.passList.getItemCount());
		assertTrue(Vars.textViewer.getText().contains("hello world"));
	}
}
