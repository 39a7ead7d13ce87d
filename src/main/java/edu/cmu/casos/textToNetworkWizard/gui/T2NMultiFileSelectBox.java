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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

/**
 * A T2NFileSelectBox that supports multiple file-selection. Allows for
 * drag-drop of files or folders. Supports add and remove operations.
 *
 */
public class T2NMultiFileSelectBox extends T2NFileSelectBox {

	/**
	 * Additional buttons
	 */
	protected JButton addButton = null, removeButton = null;


	/**
	 * A set, so adding the same listener twice registers it only once; notification order is
	 * unspecified.
	 */
	private HashSet<T2NMultiFileSelectBoxListener>listeners = new HashSet<T2NMultiFileSelectBoxListener>();



	/**
	 * Serializable id.
	 */
	private static final long serialVersionUID = 3564256963570821638L;

	/**
	 * How many items show at a time when multiple selecting files.
	 */
	final protected static int DEFAULT_DISPLAY_SIZE = 8;

	/**
	 * Keys into the button map; additional buttons passed with one of these keys replace the
	 * built-in button under that key.
	 */
	private static final Integer ADDBTN_ID = new Integer(0);
	private String addBtnDescription = "Add";
	private String addBtnToolTip = "Add";

	/**
	 * Read only when initialize builds the button, so a later call does not relabel an existing
	 * button.
	 */
	protected void setAddBtnDescription(String addBtnDescription) {
		this.addBtnDescription = addBtnDescription;
	}

	protected void setAddBtnToolTip(String addBtnToolTip) {
		this.addBtnToolTip = addBtnToolTip;
		if ( addButton != null ) addButton.setToolTipText(this.addBtnToolTip);
	}

	/**
	 * Fails with a NullPointerException if called before initialize creates the button.
	 */
	protected void enableAddButton(boolean enable) {
		this.addButton.setEnabled(enable);
	}

	private static final Integer REMOVEBTN_ID = new Integer(1);
	private String removeBtnDescription = "Remove";
	private String removeBtnToolTip = "Remove";

	protected void setRemoveBtnDescription(String removeBtnDescription) {
		this.removeBtnDescription = removeBtnDescription;
	}

	protected void setRemoveBtnToolTip(String removeBtnToolTip) {
		this.removeBtnToolTip = removeBtnToolTip;
		if ( removeButton != null ) removeButton.setToolTipText(this.removeBtnToolTip);
	}

	/**
	 * Gives subclasses the highest built-in key so extra buttons can be keyed after it.
	 */
	protected static Integer lastButtonID() {
		return REMOVEBTN_ID;
	}

	private HashMap<Integer, JButton> buttons = null;
	private HashMap<Integer, JButton> additionalButtons = null;

	/**
	 * Add a multi file select box listener. For a set of events relevant to this object see {@link T2NMultiFileSelectBoxListener}
	 * @param listener
	 */
	public void addListener(T2NMultiFileSelectBoxListener listener) {
		if ( !this.listeners.contains(listener) ) this.listeners.add(listener);
	}

	/**
	 * Remove a multifileselect box listener
	 * @param listener
	 */
	public void removeListener(T2NMultiFileSelectBoxListener listener) {
		if ( this.listeners.contains(listener) ) this.listeners.remove(listener);
	}

	private void fireFilesRemoved() {
		for ( T2NMultiFileSelectBoxListener listener : this.listeners ) {
			listener.filesRemoved();
		}
	}

	private void fireFilesAdded() {
		for ( T2NMultiFileSelectBoxListener listener : this.listeners ) {
			listener.filesAdded();
		}
	}

	/**
	 * Create and return the UI component. This includes the file list, and
	 * ability to add and remove files from the list.
	 * @param title The Title of the frame
	 * @param settings The T2NSettings object
	 */
	public T2NMultiFileSelectBox(String title, NetMapperSettings settings ) {
		super(title, settings);
	}


	/**
	 * Create and return the UI component. This includes the file list, and
	 * ability to add and remove files from the list.
	 * @param title The Title of the frame
	 * @param settings The T2NSettings object
	 * @param additionalButtons A map of the last inserted button to the button to insert, allowing
	 * for insertion of additional buttons
	 */
	public T2NMultiFileSelectBox(String title, NetMapperSettings settings, HashMap<Integer, JButton> additionalButtons) {
		super(title, settings);
		this.additionalButtons = additionalButtons;
	}



	/**
	 * Initialize the box
	 * @param displaySize The number of items to show in box at a time.
	 * @param files A list of T2NInputFiles to start with
	 */
    protected void initialize(int displaySize, ArrayList<T2NInputFile> files) {

    	// The buttons are built here rather than in the constructor, so description and tooltip
    	// setters called earlier take effect.
    	this.addButton = new JButton(this.addBtnDescription);
    	this.setAddBtnToolTip(this.addBtnToolTip);
    	this.removeButton = new JButton(this.removeBtnDescription);
    	this.setRemoveBtnToolTip(this.removeBtnToolTip);

		this.buttons = new HashMap<Integer, JButton>(){{
			put(ADDBTN_ID, addButton);
			put(REMOVEBTN_ID, removeButton);
		}};

		// Entries from the caller's map win over the built-in add and remove buttons when keys
		// collide.
		if ( additionalButtons != null ) this.buttons.putAll(additionalButtons);
		this.addButtons(buttons);
		// The buttons must be registered before create builds the panel, and the file display
		// exists only after create, so the behavior setters follow it.
		create();
		this.setAddButtonBehavior();
		this.setRemoveButtonBehavior();
		this.setFileListBehavior(displaySize);
		this.initFilesAndDirectory(files);
		this.showFileCount();
		this.setupDragDropBehavior();
    }

    /**
     * Set display size -- number of rows to show at any given time
     * @param rows The number of rows to show
     */
    public void setDisplaySize(int rows) {
    	// Zero or negative row counts fall back to the default of 8 rows.
    	if (rows < 1) rows = DEFAULT_DISPLAY_SIZE;
    	this.getFileDisplay().setVisibleRowCount(rows);
    }

    /**
     * Get the selected files
     */
    public ArrayList<T2NInputFile> getSelectedFiles() {
    	ArrayList<T2NInputFile> arr = new ArrayList<T2NInputFile>();
    	for (int i = 0; i < this.getFileList().size(); i++) {
    		arr.add(this.getFileList().get(i));
    	}
    	return arr;
    }

    /**
     * Set up the add button capabilities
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
     * @param displaySize
     */
    private void setFileListBehavior(int displaySize) {
    	this.getFileDisplay().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.setDisplaySize(displaySize);
    }

    /**
     * Initialize the files and folders in the file display.
     *
     * @param files The files to add
     */
    private void initFilesAndDirectory(ArrayList<T2NInputFile> files) {

    	// A null list leaves the box empty and fires no filesAdded event; an empty list still
    	// fires it.
    	if ( files == null ) return;

    	for ( T2NInputFile f : files )
    		this.getFileList().addElement(f);
		this.fireFilesAdded();
    }

    /**
     * Show the open dialog, and add files to the list
     */
    private void addButtonClicked() {
    	JFileChooser chooser = this.createFileChooser();

		if ( chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION )
				return;
		File[] files = chooser.getSelectedFiles();
		// The chooser may approve with nothing selected; addFiles reads files[0], so an empty
		// array must not reach it.
		if ( files.length < 1 ) return;
		this.addFiles(files);
    }

    /**
     * Add some files
     */
    protected void addFiles(File[] files) {
		List<T2NInputFile> list = new ArrayList<T2NInputFile>();
		for ( File f : files ) list.add(new T2NInputFile(f));
		updateFileList(list);
		// Requires a non-empty array; a file with no parent makes getParent return null and the
		// File constructor throw.
		lastLocationViewed = new File(files[0].getParent());

    }


    /**
     * Create the file chooser
     *
     * @return The new populated file chooser
     */
    private JFileChooser createFileChooser() {
    	JFileChooser chooser = new JFileChooser(this.lastLocationViewed);
		chooser.setDialogTitle("Select " + this.windowTitle.getText());
		chooser.setApproveButtonText("Select");
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setMultiSelectionEnabled(true);
		return chooser;
    }


    /**
     * Take a list of files and folders, expand the folders, merge them with the
     * current list and update the input files in the settings.
     *
     * Update the file count based on this selection.
     *
     * @param files The files selected.
     */
    protected void updateFileList(List<T2NInputFile> files) {
		// Folders are flattened to their files, then merged with the current list so existing
		// entries stay.
		ArrayList<T2NInputFile> list = this.combineLists(expandDirectories(files));
		// Sorting by absolute path gives a stable display order, because the set union in
		// combineLists loses ordering.
		Collections.sort(list, new Comparator<T2NInputFile>() {
			public int compare(T2NInputFile f1, T2NInputFile f2) {
				return f1.getFile().getAbsolutePath().compareTo(f2.getFile().getAbsolutePath());
			}});
		this.getFileList().removeAllElements();
		this.getFileDisplay().removeAll();
		for ( T2NInputFile f : list )  this.getFileList().addElement(f);
		// The settings receive the same sorted, de-duplicated list that is displayed.
		this.getSettings().updateInputFiles(list);
		this.fireFilesAdded();
		this.showFileCount();
	}


    /**
     * Given a list of files and folders, expand the folders, so we end up with a List
     * of just files (no folders).
     *
     * @param files A list of files and folders.
     * @return A list of just files (from within) the folders
     */
	private ArrayList<T2NInputFile> expandDirectories(List<T2NInputFile> files) {
		ArrayList<T2NInputFile> list = new ArrayList<T2NInputFile>();
		for ( T2NInputFile f : files ) {
			if ( f.getFile().isDirectory() )
				expandDirectory(f.getFile(), list);
			else
				list.add(f);
		}
		return list;
	}


	/**
	 * Recurses into every subfolder, so a deep tree adds all nested files. listFiles returns null
	 * for an unreadable folder, which is then skipped.
	 */
	private void expandDirectory(File folder, ArrayList<T2NInputFile> list) {
		if ( !folder.isDirectory()	) return;
		File[] children = folder.listFiles();
		if ( children == null ) return;
		for ( File f : children ) {
			// listFiles does not normally return these entries; the check only guards against it.
			if ( f.getName().equals(".") || f.getName().equals("..") )
				continue;
			else if ( f.isDirectory() )
				expandDirectory(f, list);
			else
				list.add(new T2NInputFile(f));
		}
	}

	/**
	 * Given two lists create one unioned list, with no duplicates
	 *
	 * @param list Another list to add
	 * @return The union of this lists elements with the passed lists elements,
	 * with no duplicates
	 */
	private ArrayList<T2NInputFile> combineLists(List<T2NInputFile> list) {
		ArrayList<T2NInputFile> newList = new ArrayList<T2NInputFile>();
		newList.addAll(list);
		for ( int i = 0; i < this.getFileList().size(); i++ ) {
			newList.add(this.getFileList().get(i));
		}

		// Duplicates are judged by T2NInputFile equality and hashCode, not by path alone.
		HashSet<T2NInputFile> set = new HashSet<T2NInputFile>(newList);
		return new ArrayList<T2NInputFile>(set);
	}



	/**
	 * Remove one or more files from the list, and update the file list, as
	 * well as the file count.
	 */
	private void removeButtonClicked() {
		if ( this.getFileList().size() < 1 ) {
			// No files in the list to remove
			JOptionPane.showMessageDialog(this,
					"Please add files first.", "No files in list",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		int[] indices = this.getFileDisplay().getSelectedIndices();
		if ( indices.length < 1 ) {
			JOptionPane.showMessageDialog(this,
					"Please select one or more files to remove.",
					"No files selected",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Removes from the highest index down so earlier removals do not shift the indices still
		// to be removed.
		for ( int i = indices.length-1; i >= 0; i-- ) {
			this.getFileList().removeElementAt(indices[i]);
		}

		// Update the file list and the settings from the remaining files.
		ArrayList<T2NInputFile> list = new ArrayList<T2NInputFile>();
		DefaultListModel model = (DefaultListModel) this.getFileList();
		for ( int i = 0; i < model.size(); i++ ) {
			list.add((T2NInputFile)model.get(i));
		}

		// Reapplying the remaining files keeps the settings in step. It also fires filesAdded, so
		// listeners see both filesAdded and filesRemoved after a removal.
		this.updateFileList(list);

		this.fireFilesRemoved();
		this.showFileCount();
	}



	/**
	 * Show the number of items in the file list
	 */
	private void showFileCount() {
		String s = "Input Files: " + new Integer(this.getFileList().size()).toString();
		itemCount.setText(s);
		this.repaint();

	}


	/**
	 * Set up the drag drop behavior of the file display
	 */
    private void setupDragDropBehavior() {

    	// Replaces the list's drop target so that dropped files and folders go through the same
    	// merge as the add button.
    	this.getFileDisplay().setDropTarget(new DropTarget(){
			public synchronized void drop(DropTargetDropEvent event) {
				try {
					event.acceptDrop(DnDConstants.ACTION_COPY);
					List dragdropFileList = (List) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					if ( !dragdropFileList.isEmpty()) {
						List<T2NInputFile> list = new ArrayList<T2NInputFile>();
						for ( File f : (List<File>) dragdropFileList )
							list.add(new T2NInputFile(f));
						updateFileList(list);
						// Only the first dropped item sets the next starting folder for the
						// chooser.
						lastLocationViewed = new File(((File)dragdropFileList.get(0)).getParent());
					}
				} catch (Exception ex) { ex.printStackTrace(); }
			}});
    }



}
