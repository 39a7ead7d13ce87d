/*
 * A Swing panel with a title, a row of buttons and an item count along the top, and a scrollable
 * list of input files below. Subclasses register their buttons with addButtons and then call
 * create, which builds every component and lays them out. The order matters because the top row is
 * filled from the button map only once, inside create. Until create runs, getFileList and
 * getFileDisplay return null. Subclasses fill and read the list through those accessors.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;
import edu.cmu.casos.textToNetworkWizard.T2NInputFile;

import java.awt.BorderLayout;
import java.io.File;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Base panel for file selection: a title, a row of buttons and an item count above a list of input files.
 */
public class T2NFileSelectBox extends JPanel {

	/**
	 * Static, so every instance shares it; each call to create clears it back to null.
	 */
	protected static File lastLocationViewed = null;

	protected JLabel windowTitle;
	protected JLabel itemCount;
	/**
	 * Button ids mapped to buttons; the ids are what subclasses use to fetch a button later with
	 * getButton.
	 */
	HashMap<Integer, JButton> buttons = new HashMap<Integer, JButton>();
	private DefaultListModel<T2NInputFile> fileList;
	private JList<T2NInputFile> fileDisplay;

	private NetMapperSettings settings;

	private static final long serialVersionUID = -7697593958835363543L;

	private String title;

	public T2NFileSelectBox(String title, NetMapperSettings settings) {
		this.title = title;
		this.settings = settings;
	}

	protected NetMapperSettings getSettings() {
		return this.settings;
	}

	/**
	 * Buttons must be added before create, because assembleComponents reads this map only once.
	 */
	protected void addButtons(HashMap<Integer, JButton> buttons) {
		this.buttons.putAll(buttons);
	}

	/**
	 * Resets the shared last-viewed location and then builds the components, so a newly built box
	 * starts with no remembered location.
	 */
	protected void create() {
		lastLocationViewed = null;
		this.createElements();
	}

	/**
	 * Wraps the int in an Integer so the lookup matches the map's Integer keys; returns null for
	 * an unknown id.
	 */
	public JButton getButton(int i) {
		Integer b = new Integer(i);
		return this.buttons.get(b);
	}

	public JButton getButton(Integer i) {
		return this.buttons.get(i);
	}

	private void createElements() {
		this.windowTitle = new JLabel(this.title);
		this.itemCount = new JLabel("");
		this.createFileDisplay();
		this.assembleComponents();
	}

	private void createFileDisplay() {
		this.fileList = new DefaultListModel<T2NInputFile>();
		this.fileDisplay = new JList<T2NInputFile>(this.fileList);
	}

	private void assembleComponents() {
		Box TopHorizBox = new Box(BoxLayout.X_AXIS);
		TopHorizBox.add(this.windowTitle);
		TopHorizBox.add(Box.createHorizontalStrut(40));
		// Buttons are placed in the map's key iteration order, which HashMap does not tie to the
		// order they were added, each followed by a 4-pixel gap.
		for (Integer i : this.buttons.keySet()) {
			TopHorizBox.add(this.buttons.get(i));
			TopHorizBox.add(Box.createHorizontalStrut(4));
		}
		TopHorizBox.add(Box.createHorizontalStrut(30));
		TopHorizBox.add(this.itemCount);

		JScrollPane fileDisplayPane = new JScrollPane(this.fileDisplay);

		// BorderLayout lets the scroll pane in CENTER take all space left after the top row.
		this.setLayout(new BorderLayout());
		this.add(TopHorizBox, BorderLayout.NORTH);
		this.add(fileDisplayPane, BorderLayout.CENTER);
	}

	protected DefaultListModel<T2NInputFile> getFileList() {
		return this.fileList;
	}

	protected JList<T2NInputFile> getFileDisplay() {
		return this.fileDisplay;
	}
}
