/*
 * Each test drives the text-tool window through the static state in Vars (parentFrame, textViewer,
 * passList, workSpace) and the static menu handlers, so the window must be built and its input
 * folder set before any handler runs. The long test runs the handlers through start, which queues
 * each one on the event thread. The test thread then answers that handler's dialogs with the Gui
 * helpers and waits on the returned task, so each step sees the output of the one before. The
 * cleaning passes build up, so the pass counts and PassN folder names checked later depend on this
 * exact order.
 */
package edu.cmu.casos.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import edu.cmu.casos.editors.Gui;

/** The text-tool window starts, shows a folder of texts and runs its menu items' tools on it. */
public class MainWindowTest {
	@Test
	public void windowLoadsTextsAndLowercasesThem() throws Exception {
		File dir = Files.createTempDirectory("texts").toFile();
		Files.write(new File(dir, "a.txt").toPath(), "Hello World".getBytes("UTF-8"));
		// invokeAndWait makes the window and the loaded texts exist before the assertions read
		// Vars.textViewer and Vars.passList.
		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = new MainWindow();
			Vars.parentFrame = window;
			FileMenu.setInputDirectory(dir.getPath());
		});
		assertEquals("Hello World", Vars.textViewer.getText());
		SwingUtilities.invokeAndWait(CommandMenu::convertToLowercase);
		// Two entries: the loaded texts and the single lowercase pass that was just added.
		assertEquals(2, Vars.passList.getItemCount());
		assertTrue(Vars.textViewer.getText().contains("hello world"));
	}

	/**
	 * Generate, Procedures, Preprocess, File and CEMap items on a folder of four texts, answering
	 * their dialogs: each tool gets the arguments and input it takes and writes its output.
	 */
	@Test
	public void menuItemsRunTheirToolsOnTheTexts() throws Exception {
		// The thesaurus and delete-list files go in the parent folder, not in texts, so that only
		// the four texts are loaded as input.
		File tmp = Files.createTempDirectory("items").toFile(), dir = new File(tmp, "texts");
		dir.mkdirs();
		Gui.write(dir, "a.txt", "Mary Jones works in Pittsburgh. She met John Smith at the station on Monday.");
		Gui.write(dir, "b.txt", "John Smith took the ferry to Boston. He said the ferry was late.");
		// The runs of extra spaces are here for the cleaning check at Pass5, which expects them
		// collapsed to single spaces.
		Gui.write(dir, "c.txt", "The   ferry to Boston leaves at noon.  Mary Jones waited for it.");
		// "twelve" and "March", like "Monday" in a.txt, are the words the day-word and number-word
		// passes replace with xxx at Pass9.
		Gui.write(dir, "d.txt", "Mary Jones and John Smith visited Pittsburgh twelve times in March. They liked it.");
		File thesaurus = Gui.write(tmp, "meta.csv", "concept,meta\nmary,Agent\njones,Agent\npittsburgh,Location");
		// The rows are unsorted: boston comes before mary jones, and the check after sortThesauri
		// expects that order reversed.
		File unsorted = Gui.write(tmp, "thes.csv", "conceptfrom,conceptto,metaontology\nboston,Boston,location\nmary jones,Mary_Jones,agent");
		File deleteList = Gui.write(tmp, "delete.csv", "she\nhe");
		SwingUtilities.invokeAndWait(() -> {
			Vars.parentFrame = new MainWindow();
			FileMenu.setInputDirectory(dir.getPath());
		});
		String ws = Vars.workSpace;

		// Each get waits up to 120 seconds, so a hung handler fails the test instead of blocking
		// it forever.
		start(ProcessMenu::processNamedEntity).get(120, TimeUnit.SECONDS);
		assertTrue(Gui.read(new File(ws, "NamedEntities1/a.csv")).contains("Pittsburgh,1,1"));
		start(ProcessMenu::processConceptList).get(120, TimeUnit.SECONDS);
		assertTrue(Gui.read(new File(ws, "ConceptList1/a.csv")).contains("\nPittsburgh,1,"));
		start(ProcessMenu::processConceptListUnion).get(120, TimeUnit.SECONDS);
		assertTrue(Gui.read(new File(ws, "ConceptListUnion1/union.csv")).contains("Pittsburgh"));
		start(ProcessMenu::processSemanticList).get(120, TimeUnit.SECONDS);
		assertTrue(Gui.read(new File(ws, "SemanticList1/a.csv")).contains("\nMary,Jones,1"));
		// The meta-network item opens a file chooser. start returns before the chooser is
		// answered, so the thesaurus is chosen first and only then does the test wait on the task.
		FutureTask<Void> item = start(ProcessMenu::processMetaNetwork);
		Gui.choose(thesaurus);
		item.get(120, TimeUnit.SECONDS);
		assertTrue(Gui.read(new File(ws, "MetaNetwork1/a.xml")).contains("id=\"agent x agent\""));
		File sorted = new File(tmp, "sorted.csv");
		item = start(ProceduresMenu::sortThesauri);
		for (File f : new File[] { unsorted, sorted }) {
			// Each pass of the loop fills the first text field that is still empty, so the
			// unsorted path goes into the first field and the output path into the second.
			JTextField field = Gui.find(null, JTextField.class, t -> t.getText().isEmpty());
			Gui.edt(() -> field.setText(f.getPath()));
		}
		Gui.answer(JOptionPane.OK_OPTION);
		Gui.answer(JOptionPane.OK_OPTION);
		item.get(120, TimeUnit.SECONDS);
		String sortedText = Gui.read(sorted);
		assertTrue(sortedText.indexOf("mary jones") < sortedText.indexOf("boston"));

		start(CommandMenu::performAllCleaning).get(120, TimeUnit.SECONDS);
		// performAllCleaning brings the list from one entry to five. Each later pass adds one
		// entry, and its folder is named PassN after the new count.
		assertEquals(5, Vars.passList.getItemCount());
		assertTrue(Gui.read(new File(ws, "Pass5/c.txt")).contains("The ferry to Boston leaves at noon. Mary Jones"));
		start(CommandMenu::removePronouns).get(120, TimeUnit.SECONDS);
		item = start(CommandMenu::applyDeleteList);
		Gui.choose(deleteList);
		item.get(120, TimeUnit.SECONDS);
		assertEquals(7, Vars.passList.getItemCount());
		assertTrue(Gui.read(new File(ws, "Pass7/a.txt")).contains("xxx met John Smith"));
		start(CommandMenu::removeDayWords).get(120, TimeUnit.SECONDS);
		start(CommandMenu::removeNumsAsWords).get(120, TimeUnit.SECONDS);
		assertTrue(Gui.read(new File(ws, "Pass9/a.txt")).contains("station on xxx"));
		assertTrue(Gui.read(new File(ws, "Pass9/d.txt")).contains("Pittsburgh xxx times in xxx"));
		// A pass that names a class that cannot be loaded shows an error dialog. Once it is
		// dismissed, no Pass10 folder may exist, so a failed pass leaves no output behind.
		item = start(() -> CommandMenu.pass("Broken", "edu.cmu.casos.automap.NoSuchTool"));
		Gui.answer(JOptionPane.OK_OPTION);
		item.get(120, TimeUnit.SECONDS);
		assertFalse(new File(ws, "Pass10").exists());

		item = start(FileMenu::dedupeText);
		// The dedupe prompt takes the similarity threshold as text. At 0.98 all four distinct
		// texts stay as .txt files, and a dupes folder is still created.
		Gui.answer("0.98");
		item.get(120, TimeUnit.SECONDS);
		assertTrue(new File(ws, "Deduped1/dupes").isDirectory());
		assertEquals(4, new File(ws, "Deduped1").list((d, n) -> n.endsWith(".txt")).length);
		// no mail server here: both mail items' prompts name MailExtractor's arguments, and are cancelled
		for (Runnable mail : new Runnable[] { CEExtractorsMenu::mboxExtractor, CEExtractorsMenu::outlookExtractor }) {
			item = start(mail);
			// Answering with UNINITIALIZED_VALUE cancels the prompt, and answer returns the
			// prompt's text so its usage line can be checked.
			String prompt = Gui.answer(JOptionPane.UNINITIALIZED_VALUE);
			item.get(120, TimeUnit.SECONDS);
			assertTrue(prompt, prompt.contains("[--folder=FOLDER] protocol username password server output_dir (protocols: imap imaps pop3 pop3s)"));
		}
	}

	/** Starts the menu item on the event thread, where the dialogs it opens wait for an answer. */
	private static FutureTask<Void> start(Runnable handler) {
		// The task has a null result, so get only blocks until the handler ends and rethrows
		// anything the handler threw.
		FutureTask<Void> task = new FutureTask<Void>(handler, null);
		// The handler is queued with invokeLater, not invokeAndWait, because its modal dialogs
		// hold the event thread. The test thread must stay free to answer them.
		SwingUtilities.invokeLater(task);
		return task;
	}
}
