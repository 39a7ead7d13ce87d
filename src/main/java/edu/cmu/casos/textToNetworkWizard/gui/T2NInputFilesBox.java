/*
 * Extends the multi-file selection box with Import Tweets and Import CSV buttons that open import
 * dialogs. Each dialog reports back through the listener callbacks, which reload the list from the
 * settings' input files. updateFileList then looks at the first file's type and turns off the
 * buttons that would mix in a different kind of input. Button ids follow on from the parent's last
 * id, and nextBTNID hands the next free id on to subclasses.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.ora.gui.mainview.datasets.DatasetModel;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperFileType;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;
import edu.cmu.casos.textToNetworkWizard.T2NInputFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * T2NInputFileBox is an extension of T2NMultiFileSelectBox for raw input files. It adds buttons that open
 * dialogs to import tweets in JSON format and CSV files.
 *
 */
public class T2NInputFilesBox extends T2NMultiFileSelectBox implements T2NTwitterFieldsPanelListener,
		T2NCSVImporDialogListener {

	/**
	 * Twitter button id.
	 */
	private static final Integer TWITTERBTN_ID  = new Integer(T2NMultiFileSelectBox.lastButtonID().intValue()+1);

	/**
	 * CSV button id.
	 */
	private static final Integer CSVBTN_ID = new Integer(TWITTERBTN_ID.intValue() + 1);

	/**
	 * Next button id.
	 */
	private static final Integer NEXTBTN_ID = new Integer(CSVBTN_ID.intValue() + 1);

	/**
	 * Gets the Next button id.
	 *
	 * @return the Next button id
	 */
	protected static Integer nextBTNID() {
		return NEXTBTN_ID;
	}
	
	/**
	 * Network created event.
	 */
	DatasetModel.EventListener networkCreatedEvent;


	/**
	 * Twitter button.
	 */
	protected JButton twitterButton;

	/**
	 * CSV button.
	 */
	protected JButton csvButton;
	
	/**
	 * Instantiates a new T2N input files box.
	 *
	 * @param title
	 *            the title
	 * @param settings
	 *            the settings
	 */
	public T2NInputFilesBox(String title, NetMapperSettings settings) {
		// Both buttons are created here and handed to the parent in a map keyed by their ids, so
		// they appear in the top row with the inherited buttons.
		super(title, settings, new HashMap<Integer, JButton>(){{
			this.put(TWITTERBTN_ID, new JButton("Import Tweets"));
			this.put(CSVBTN_ID, new JButton("Import CSV"));
		}});

		this.setAddBtnDescription("Add Raw Text File");
		this.setAddBtnToolTip("Add a file that is unstructured ascii or unicode text");
		this.setRemoveBtnDescription("Remove File");
		this.setRemoveBtnToolTip("Removes the selected from the list of files to be processed");

		this.initialize(8, null);
		
		// The buttons are fetched back by the ids used in the map above, so the fields point at
		// the very buttons placed in the panel.
		this.twitterButton = this.getButton(TWITTERBTN_ID);
		this.twitterButton.setToolTipText(
				"<html> " +
				"Invoke a dialog to import twitter files in JSON format. <br> " +
				"Each file must have at least one field that contains the text to be processed. <br> " + 
				"Optionally the JSON objects can have a singel ID field <br> (tweet id for instance) to uniquely identify which object the processed text was in. " +
				"</html>");
		
		this.csvButton = this.getButton(CSVBTN_ID);
		this.csvButton.setToolTipText(
				"<html> " + 
				"Invoke a dialog to import csv files. <br> " + 
				"A CSV is a set of Chracter Separated Values where all the values are separated by a single character. " + 
				"<br>" + 
				"  Each file must have at least one field that contains the text to be processed. <br>" + 
				"  Optionally the csv file can have a singel ID field (tweet id for instance) to <br> " +
				"uniquely identify which row the processed text was in. " +
				"</html>");

		// Listeners are attached last, once both button fields have been set.
		this.setTwitterButtonBehavior();
		this.setCSVButtonBehavior();
	}

	/**
	 * Refreshes the list and then sets which buttons are enabled based only on the first file's
	 * type. An empty list turns all three buttons back on. Text, PDF or email files turn off both
	 * import buttons and leave Add as the parent set it. A JSON or Twitter JSON file turns off CSV
	 * and Add. A CSV file turns off Twitter and Add. For any other type the buttons keep their
	 * current state. For example, loading one .json file leaves only Import Tweets usable, so a
	 * second file of another kind cannot be added.
	 */
	protected void updateFileList(List<T2NInputFile> networkFiles) {
		// . disable the add button if there are any files that are not the same file type
		super.updateFileList(networkFiles);

		DefaultListModel<T2NInputFile> fileList = this.getFileList();
		if (fileList.size() < 1) {
			// . no files in the list
			this.twitterButton.setEnabled(true);
			this.csvButton.setEnabled(true);
			this.enableAddButton(true);
			return;
		}

		if (fileList.get(0).getFileType() == NetMapperFileType.TEXT ||
				fileList.get(0).getFileType() == NetMapperFileType.PDF ||
				fileList.get(0).getFileType() == NetMapperFileType.EMAIL){
			this.twitterButton.setEnabled(false);
			this.csvButton.setEnabled(false);
		} else if (fileList.get(0).getFileType() == NetMapperFileType.JSON ||
				fileList.get(0).getFileType() == NetMapperFileType.JSON_TWITTER) {
			//.. only can import one json file at a time
			this.csvButton.setEnabled(false);
			this.enableAddButton(false);
		} else if (fileList.get(0).getFileType() == NetMapperFileType.CSV) {
			this.twitterButton.setEnabled(false);
			this.enableAddButton(false);
		}
	}

	private void setTwitterButtonBehavior() {
		this.twitterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actEvt) {
				twitterButtonClicked();
			}
		});
	}
	
	private void setCSVButtonBehavior() {
		this.csvButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actEvt) {
				csvButtonClicked();
			}
		});
	}
	
	/**
	 * The window ancestor is cast to JFrame, so this box must sit inside a JFrame. The dialog
	 * builds and shows itself as a modal window in its constructor, so this call blocks until the
	 * dialog is hidden. Passing this box as the listener lets twitterFilesAdded refresh the list.
	 */
	private void twitterButtonClicked() {
		JFrame ancestor = (JFrame)SwingUtilities.getWindowAncestor(this);
		T2NJSONTwitterImportDialog jsonDialog = new T2NJSONTwitterImportDialog(ancestor, this.getSettings(), this);
	}
	
	private void csvButtonClicked() {
		JFrame ancestor = (JFrame)SwingUtilities.getWindowAncestor(this);
		// The listener is registered before initialize and setVisible, so file-added events raised
		// while the dialog is open reach this box.
		T2NCSVImportDialog csvDialog = new T2NCSVImportDialog(ancestor, this.getSettings());
		csvDialog.addListener(this);
		csvDialog.initialize();
		csvDialog.setVisible(true);
	}

	@Override
	public void twitterFilesAdded(NetMapperSettings settings) {
		// Reloads from the settings' full input-file list rather than appending, so the display
		// matches the settings.
		this.updateFileList(settings.getInputFiles());
	}

	@Override
	public void exitedTwitterPanel() {}

	@Override
	public void csvFilesAdded(NetMapperSettings settings) {
		this.updateFileList(settings.getInputFiles());
	}

	@Override
	public void exitedCSVPanel() {}
}
