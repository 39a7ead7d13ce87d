package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;
import edu.cmu.casos.textToNetworkWizard.T2NInputFile;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.ListSelectionModel;

/**
 * A T2NFileSelectBox that supports single file-selection. Allows for
 * drag-drop of files. Supports add and remove operations.
 *
 */
public class T2NSingleFileSelectBox extends T2NFileSelectBox {

	private Collection<T2NSingleFileSelectBoxListener>listeners = new ArrayList<T2NSingleFileSelectBoxListener>();

	private static final Integer ADDBTN_ID = new Integer(0);
	private static final Integer REMOVEBTN_ID = new Integer(1);
	private static final Integer NEXTBTN_ID = new Integer(2);

	private static final long serialVersionUID = -5030772478503420810L;

	/**
	 * Return the id of the next button (for placement purposes).
	 */
	protected static Integer nextBTNID() {
		return NEXTBTN_ID;
	}

	public void addListener(T2NSingleFileSelectBoxListener listener) {
		this.listeners.add(listener);
	}


	/**
	 * Create and return the UI component. This includes the file list, and
	 * ability to add or remove a file in the list.
	 *
	 * @param title String to show above the list
	 * @param settings The T2NSettings object
	 * @param buttons A map of button ids to additional buttons that should be added to the T2NFileSelectBox.
	 */
	public T2NSingleFileSelectBox(String title, NetMapperSettings settings, HashMap<Integer, JButton> buttons) {
		// The cast picks the four-argument constructor over any other three-argument overload.
		this(title, settings, (File)null, buttons);
	}

	/**
	 * Create and return the UI component. This includes the file list, and
	 * ability to add or remove a file in the list.
	 *
	 * @param title String to show above the list
	 * @param settings The T2NSettings object
	 * @param selectedFile The file to initialize with
	 * @param buttons A map of button ids to additional buttons that should be added to the T2NFileSelectBox.
	 */
	public T2NSingleFileSelectBox(String title, NetMapperSettings settings, File selectedFile, HashMap<Integer, JButton> buttons) {
		super(title, settings);

		// Fields are initialized before this line runs, so the built-in map already holds add and
		// remove. Caller buttons with key 0 or 1 replace them, and a null map throws.
		this.buttons.putAll(buttons);
		this.addButtons(this.buttons);
		this.create();

		this.setAddButtonBehavior();
		this.setRemoveButtonBehavior();
		this.setFileListBehavior();
		this.setupDragDropBehavior();
		this.initFileAndDirectory(selectedFile);

	}

	// Private members

	/**
	 * Additional buttons
	 */
	protected JButton addButton = new JButton("Add"),
					removeButton = new JButton("Remove");

	private HashMap<Integer, JButton> buttons = new HashMap<Integer, JButton>(){{
			put(ADDBTN_ID, addButton);
			put(REMOVEBTN_ID, removeButton);
	}};


	/**
	 * This is the currently selected file
	 */
	private File selectedFile = null;

	/**
	 *
	 * @return The file currently in view
	 */
	public File getSelectedFile() {
		return this.selectedFile;
	}

	/**
	 * Set up the addButton capabilities
	 */
	private void setAddButtonBehavior() {
		this.addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addButtonClicked();
			}});
	}

	/**
	 * Set up the remove button capabilities
	 */
	private void setRemoveButtonBehavior() {
		this.removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeButtonClicked();
			}});
	}



	/**
	 * Set up the behavior of this box
	 */
	private void setFileListBehavior() {
		this.getFileDisplay().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Two visible rows are enough, since the box ever holds at most one file.
		this.getFileDisplay().setVisibleRowCount(2);
	}

	/**
	 * Initialize the file in the file display.
	 *
	 * @param f The file to add
	 */
	private void initFileAndDirectory(File f) {

		if ( f == null ) return;

		this.selectedFile = f;
		this.getFileList().removeAllElements();
		this.getFileList().addElement(new T2NInputFile(this.selectedFile));

		// Only sets the chooser folder when none is known, so an earlier location is kept.
		if ( lastLocationViewed == null )
			lastLocationViewed = new File(selectedFile.getParent());

	}

	/**
	 * Show the open dialog, and add the file to the list
	 */
	private void addButtonClicked() {
		JFileChooser fc = new JFileChooser(lastLocationViewed);
		fc.setDialogTitle("Select " + this.windowTitle.getText());
		fc.setApproveButtonText("Select");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);

		if ( fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION )
			addFile(fc.getSelectedFile());

	}

	/**
	 * Remove the selected file from the single file select box
	 */
	private void removeButtonClicked() {

		// Clears the file whether or not it was selected, and notifies listeners even when the
		// list was already empty.
		this.selectedFile = null;
		this.getFileList().removeAllElements();
		for ( T2NSingleFileSelectBoxListener listener : this.listeners )
			listener.fileRemoved(this);
	}


	/**
	 * Set up the drag drop behavior of the file display
	 */
	private void setupDragDropBehavior() {

		this.getFileDisplay().setDropTarget(new DropTarget(){
			public synchronized void drop(DropTargetDropEvent event) {
				try {
					event.acceptDrop(DnDConstants.ACTION_COPY);
					List dragdropFileList = (List) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					if ( !dragdropFileList.isEmpty()) {
						// Only the first dropped file is used; the rest are ignored and folders
						// are not expanded.
						File f = (File) dragdropFileList.get(0);
						addFile(f);
					}
				} catch (Exception ex) { ex.printStackTrace(); }
			}});
	}

	/**
	 * Add one item to the file list.
	 *
	 * @param f The file to add
	 */
	private void addFile(File f) {
		this.selectedFile = f;
		this.getFileList().removeAllElements();
		this.getFileDisplay().removeAll();
		this.getFileList().addElement(new T2NInputFile(this.selectedFile));

		// A file with no parent makes getParent null and the File constructor throw.
		lastLocationViewed = new File(this.selectedFile.getParent());
		for ( T2NSingleFileSelectBoxListener listener : this.listeners )
			listener.fileAdded(this);
	}



}
