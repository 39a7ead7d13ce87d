/*
 * Checks that MetaMatrixFactory reads one sample resource the same way from a file and from a
 * string. It also checks its date parsing, its refusal of an unterminated document, and the size
 * of one of its dialogs when shown. check holds the sample's expected content, so both read paths
 * are held to the same facts.
 */
package edu.cmu.casos.metamatrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.cmu.casos.OraUI.mainview.MetaMatrixFactoryDialogs;
import edu.cmu.casos.editors.Gui;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * MetaMatrixFactory loads networks for the text tools and scripts through the graph importers.
 */
public class MetaMatrixFactoryTest {

	/**
	 * The sample must hold two agents, one organization, two links with alice to acme weighing 2,
	 * and alice's age 42 as text.
	 */
	private static void check(MetaMatrix mm) {
		Nodeset agents = mm.getNodeset("agent");
		assertEquals(2, agents.size());
		assertEquals(1, mm.getNodeset("organization").size());
		Graph g = mm.getGraph("agent x organization");
		assertEquals(2, g.getEdgeCount());
		assertEquals(2f, g.getLinkValue("alice", "acme"), 0f);
		assertEquals("42", agents.getNode("alice").getPropertyValue("age"));
	}

	@Test
	public void readsFileAndString() throws Exception {
		File file = new File(getClass().getResource("/metamatrix/small.xml").toURI());
		check(MetaMatrixFactory.readFile(file.getPath()));
		// The same bytes, decoded as UTF-8, go through readString.
		check(MetaMatrixFactory.readString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
	}

	@Test
	public void parseDateGivesNullForADateLongerThanTheCompactPattern() {
		// A full date and time is longer than the pattern parseDate uses, and the call gives null
		// instead of throwing.
		assertNull(MetaMatrixFactory.parseDate("2004-03-15 10:00:00"));
	}

	@Test(expected = Exception.class)
	public void readStringRefusesBrokenText() throws Exception {
		// The MetaNetwork element is never closed, so reading must throw.
		MetaMatrixFactory.readString("<DynamicMetaNetwork><MetaNetwork id=\"x\">");
	}

	@Test
	public void uniqueIdDialogOpensAtItsPreferredSize() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MetaMatrixFactoryDialogs.UniqueIdDialog d = Gui.onEdt(() -> new MetaMatrixFactoryDialogs.UniqueIdDialog(Collections.singletonList("agent")));
		d.setInstructions("Name the new nodeset.");
		// The dialog is built on the event thread and shown later there, so this thread stays free
		// to wait for it to appear.
		SwingUtilities.invokeLater(() -> d.setVisible(true));
		try {
			Gui.waitFor(d::isShowing);
			// Both sizes are read on the event thread, and disposeAll in finally closes the dialog
			// even when they differ.
			assertEquals(Gui.onEdt(d::getPreferredSize), Gui.onEdt(d::getSize));
		} finally {
			Gui.disposeAll();
		}
	}
}
