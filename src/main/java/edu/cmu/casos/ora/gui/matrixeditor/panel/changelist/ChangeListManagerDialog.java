/*
 * Shows the change list of node merge, move and delete operations in a key-set view, with menus to
 * load, save, apply and clear it; the ChangeListManager passed in does the work. The constructor
 * gives the load dialog a LoadOptionsPanel that this class keeps and reads later. It then builds
 * the menus and attaches a new DynamicMetaNetwork to the change list's meta-matrix. Add, change,
 * remove and clear events on that network all rebuild the view from the manager's change list.
 * Load and clear actions also refresh the view directly. Apply actions collect target
 * meta-networks and options in a separate input dialog and pass them to ChangeListController.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.changelist;

import static edu.cmu.casos.ora.gui.matrixeditor.panel.changelist.ChangeListManagerMenuItem.*;

import edu.cmu.casos.automap.ChangeListController;
import edu.cmu.casos.automap.ChangeListManager;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetView;
import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.MenuUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

public class ChangeListManagerDialog extends OkayCancelCasosDialog {

	private final OraController oraController;
	/**
	 * Gets its content only from updateView, which hands it the manager's current change list; its
	 * selection is what Clear Selected removes.
	 */
	private final ChangeListKeySetView editorPanel = new ChangeListKeySetView(false);
	private final ChangeListManager changeListManager;
	/**
	 * Shown by load() for every Load menu item; it holds loadOptionsPanel, so the append/overwrite
	 * choice made inside it is read back through the field below.
	 */
	private final ChangeListLoadDialog loadDialog;
	private final LoadOptionsPanel loadOptionsPanel;

	public ChangeListManagerDialog(JFrame frame, OraController oraController, ChangeListManager changeListManager) {

		super(frame, false, oraController.getPreferencesModel());
		this.oraController = oraController;
		this.changeListManager = changeListManager;
		this.loadDialog = new ChangeListLoadDialog(this, oraController);
		this.loadOptionsPanel = new LoadOptionsPanel();
		// load() calls isOverwrite on this same instance after the load dialog closes, so the
		// panel must be the one given to the dialog.
		loadDialog.setOptionsPanel(loadOptionsPanel);

		setTitle("Change List Manager");
		setVisibleOkayButton(false);
		setCancelButtonText("Close");

		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft("<html>This shows the node Merge, Move, and Delete operations performed within the nodeset editor during this session.");
		panel.strut(10);
		super.setNorthComponent(panel);

		setCenterComponent(editorPanel);
		createMenuBar();
		// The constructor calls no updateView itself, so the view stays empty until a network
		// event or a menu action triggers a refresh.
		createEventListener();
	}

	/**
	 * Sets the change list's meta-matrix to use a new, empty DynamicMetaNetwork created here. Each
	 * of the four event kinds, whatever elements it carries, triggers a full updateView rather
	 * than a partial update.
	 */
	private void createEventListener() {
		DynamicMetaNetwork network = new DynamicMetaNetwork();
		changeListManager.getChangelist().getMetaMatrix().setDynamicMetaMatrix(network);
		network.addListener(new IDynamicMetaNetworkEventListener() {

			@Override
			public void addedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... event) {
				updateView();
			}

			@Override
			public void changedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... event) {
				updateView();
			}

			@Override
			public void removedDynamicMetaNetworkElement(
					IDynamicMetaNetworkElement... event) {
				updateView();
			}

			@Override
			public void clearedDynamicMetaNetworkElement(
					IDynamicMetaNetworkElement... event) {
				updateView();
			}

		});
	}

	/**
	 * Asks the manager for the change list on every call instead of caching it, then passes it to
	 * editorPanel.initialize to rebuild the view.
	 */
	public void updateView() {
		editorPanel.initialize(changeListManager.getChangelist());
	}

	/**
	 * Looked up on each save, so the manager always gets the controller's current preferences
	 * model.
	 */
	private PreferencesModel getPreferencesModel() {
		return oraController.getPreferencesModel();
	}

	private void createMenuBar() {
		JMenuBar menuBar = new JMenuBar();

		// Load commands
		JMenu loadMenu = new JMenu("Load");
		loadMenu.setToolTipText("<html>Replace the current changes with data loaded from a file.<br>" +
		                        "This is useful to extend an existing changelist with new changes.");

		// The refresh after load() runs even when the user cancels the load dialog or nothing is
		// loaded.
		MenuUtils.addMenuItem(loadMenu, LOAD_CHANGE_LIST, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load(ChangeListManager.LoadType.LOAD_FROM_CHANGELIST);
				updateView();
			}
		});

		MenuUtils.addMenuItem(loadMenu, LOAD_THESAURUS, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load(ChangeListManager.LoadType.LOAD_FROM_THESAURUS);
				updateView();
			}
		});

		MenuUtils.addMenuItem(loadMenu, LOAD_DELETE_LIST, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load(ChangeListManager.LoadType.LOAD_FROM_DELETE_LIST);
				updateView();
			}
		});
		menuBar.add(loadMenu);

		// Save commands
		JMenu saveMenu = new JMenu("Save");
		saveMenu.setToolTipText("<html>Save the node merge, move, and delete operations to a file.");
		// The save items only write the list out, so no refresh follows. This dialog is the parent
		// component for whatever the manager shows.
		MenuUtils.addMenuItem(saveMenu, SAVE_CHANGE_LIST, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				changeListManager.saveChangeList(ChangeListManagerDialog.this,
				                                 ChangeListManager.SaveType.SAVE_AS_CHANGELIST,
				                                 getPreferencesModel());
			}
		});
		MenuUtils.addMenuItem(saveMenu, SAVE_DELETE_LIST, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				changeListManager.saveChangeList(ChangeListManagerDialog.this,
				                                 ChangeListManager.SaveType.SAVE_AS_DELETE_LIST,
				                                 getPreferencesModel());
			}
		});

		MenuUtils.addMenuItem(saveMenu, SAVE_THESAURUS, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				changeListManager.saveChangeList(ChangeListManagerDialog.this,
				                                 ChangeListManager.SaveType.SAVE_AS_THESAURUS,
				                                 getPreferencesModel());
			}
		});

		MenuUtils.addMenuItem(saveMenu, SAVE_THESAURUS_AGENT_ONLY, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				changeListManager.saveChangeList(ChangeListManagerDialog.this,
				                                 ChangeListManager.SaveType.SAVE_AGENT_CHANGES_AS_THESAURUS,
				                                 getPreferencesModel());
			}
		});
		menuBar.add(saveMenu);

		// Apply commands
		JMenu applyMenu = new JMenu("Apply");
		applyMenu.setToolTipText("<html>Apply the current change list to one or more meta-networks.");
		// Apply items differ only in the ApplyAsMethod passed: APPLY_DELETE_LIST maps to
		// ONLY_DELETES and APPLY_THESAURUS to ONLY_MERGES. No view refresh follows an apply.
		MenuUtils.addMenuItem(applyMenu, APPLY_CHANGE_LIST, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applyChangeList(ApplyAsMethod.ALL_CHANGES);
			}
		});

		MenuUtils.addMenuItem(applyMenu, APPLY_DELETE_LIST, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applyChangeList(ApplyAsMethod.ONLY_DELETES);
			}
		});

		MenuUtils.addMenuItem(applyMenu, APPLY_THESAURUS, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applyChangeList(ApplyAsMethod.ONLY_MERGES);
			}
		});
		menuBar.add(applyMenu);

		// Clear commands
		JMenu clearMenu = new JMenu("Clear");
		clearMenu.setToolTipText("<html>Clear the node merge, move, and delete operations.");
		MenuUtils.addMenuItem(clearMenu, CLEAR_ALL, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clears the manager's list in place and then refreshes.
				changeListManager.getChangelist().clear();
				updateView();
			}
		});
		MenuUtils.addMenuItem(clearMenu, CLEAR_SELECTED, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Removal goes through the manager with the entries selected in the view at the
				// moment of the click.
				changeListManager.removeElements(editorPanel.getSelectedItems());
				updateView();
			}
		});
		menuBar.add(clearMenu);

		super.setJMenuBar(menuBar);
	}

	/**
	 * Acts only when the load dialog closes with OK. With Overwrite chosen, the list is cleared
	 * first; otherwise the existing entries are kept before loading. The format picked inside the
	 * dialog, not loadType, decides which manager loader runs. loadType only sets up the dialog,
	 * so a Thesaurus menu item can still end up loading a change list file.
	 */
	private void load(ChangeListManager.LoadType loadType) {
		loadDialog.setLocationRelativeTo(this);
		loadDialog.setVisible(loadType);

		if (loadDialog.isOkay()) {
			if (loadOptionsPanel.isOverwrite()) {
				changeListManager.getChangelist().clear();
			}

			String filename = loadDialog.getSelectedFilename();
			switch (loadDialog.getSelectedFormat()) {
			case CHANGE_LIST:
				changeListManager.loadChangeList(this, filename);
				break;
			case DELETE_LIST:
				changeListManager.loadThesaurusAsDeleteList(this, filename);
				break;
			case THESAURUS:
				// Only thesaurus loading needs the column mapping the user set in the dialog's
				// configuration panel.
				changeListManager.loadThesaurusAsChangeList(this, filename, loadDialog.getThesaurusFileConfiguration());
				break;
			}
		}
	}

	/**
	 * Returns false when the list is empty or the input dialog is cancelled; otherwise it returns
	 * the controller's result. The input dialog is created, then initialized with every dynamic
	 * meta-matrix in the dataset model and the chosen apply style, then shown.
	 */
	protected boolean applyChangeList(ApplyAsMethod applyStyle) {
		// Nothing to apply when the change list is empty.
		boolean isEmptyChangeList = changeListManager.isEmptyChangeList();
		if (isEmptyChangeList) {
			JOptionPane.showMessageDialog(
			    ChangeListManagerDialog.this,
			    "The change list is empty and there are no changes to apply.",
			    "Empty Change List",
			    JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		ChangeListApplicatorInputDialog dialog = new ChangeListApplicatorInputDialog(this, oraController);
		dialog.create();
		dialog.initialize(oraController.getDatasetModel().getDynamicMetaMatrixList(), applyStyle);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		if (dialog.isCancelled()) {
			return false;
		}

		// Each option chosen in the input dialog goes into ApplyParameters, including the
		// delete-list and thesaurus flags. The flags come from the dialog, not from applyStyle.
		ChangeListController.ApplyParameters applyParameters = new ChangeListController.ApplyParameters();
		applyParameters.metaMatrixList = dialog.getSelectedMetaNetworks();
		applyParameters.applyReducedForm = dialog.isApplyReducedForm();
		applyParameters.applyStrictMatching = dialog.isStrictMatching();
		applyParameters.applyAsDeleteList = dialog.isApplyAsDeleteList();
		applyParameters.applyAsThesaurus = dialog.isApplyAsThesaurus();
		return ChangeListController.applyChangeList(this, changeListManager.getChangelist(), applyParameters);
	}

	@Override
	protected void setDefaultBounds() {
		// The default size is 600 by 400 pixels at the screen origin.
		super.setBounds(0, 0, 600, 400);
	}
}
