/*
 * Shows the node merge, move and delete operations recorded by a ChangeListManager in a key-set
 * view, with buttons to load, save, apply and clear them. The load, save and clear buttons act
 * directly on the manager. The apply button gets no listener here, so callers supply its behaviour
 * through the add and remove listener methods. The constructor does not fill the view;
 * updateView() must be called to show the manager's current list, and load and clear call it
 * themselves. The okay button is hidden and cancel is relabelled Close, so the dialog only ever
 * closes. main opens the dialog on its own with a test preferences file and an empty manager.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.automap.ChangeListManager;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class ChangeListManagerDialog extends OkayCancelCasosDialog {
    private final ChangeListKeySetView editorPanel;
    private final PreferencesModel preferencesModel;
    private final ChangeListManager changeListManager;

    private JButton loadChangeListButton;
    private JButton saveChangeListButton;
    private JButton applyChangeListButton;
    private JButton clearChangeListButton;

    /**
     * The buttons are created at the end of the constructor, so the apply listener methods work
     * only once construction has finished.
     */
    public ChangeListManagerDialog(JFrame mainFrame, final PreferencesModel preferences, final ChangeListManager changeListManager) {
        super(mainFrame, true, preferences);
        editorPanel = new ChangeListKeySetView(false);
        this.preferencesModel = preferences;
        this.changeListManager = changeListManager;

        setTitle("Change List Manager");
        setVisibleOkayButton(false);

        setCancelButtonText("Close");
        WindowUtils.VerticalBoxPanel northPanel = new WindowUtils.VerticalBoxPanel();
        northPanel.alignLeft("<html>This shows the node Merge, Move, and Delete operations performed within the nodeset editor during this session.");
        northPanel.strut(10);
        setNorthComponent(northPanel);

        setCenterComponent(editorPanel);

        createSouthComponent();
    }

    public void updateView() {
        // Rebuilds the view from the manager's list as it is now; the view is not refreshed by
        // itself when that list changes.
        editorPanel.initialize(changeListManager.getChangelist());
    }

    /**
     * The apply button has no behaviour of its own; whatever listener the caller attaches decides
     * what applying the list does.
     */
    public void addApplyChangeListActionListener(ActionListener listener) {
        applyChangeListButton.addActionListener(listener);
    }


    public void removeApplyChangeListActionListener(ActionListener listener) {
        applyChangeListButton.removeActionListener(listener);
    }

    private void createSouthComponent() {
        ButtonPanel southPanel = new ButtonPanel();
        loadChangeListButton = new JButton("Load change list");
        loadChangeListButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog's parent becomes the owner of the load interaction, and the view is
                // refreshed afterwards so that the loaded changes appear.
                changeListManager.loadChangeList(getParent(), ChangeListManager.LoadType.LOAD_FROM_CHANGELIST, preferencesModel);
                updateView();
            }
        });

        loadChangeListButton.setToolTipText("<html>Replace the current changes with those from a change list to be loaded from a change list file.<br>This is useful to extends an existing changelist with new changes.");
        southPanel.addButton(loadChangeListButton);

        saveChangeListButton = new JButton("Save change list");
        saveChangeListButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Saving does not change the list, so no refresh of the view follows.
                changeListManager.saveChangeList(getParent(), preferencesModel);
            }
        });

        saveChangeListButton.setToolTipText("<html>Save the node merge, move, and delete operations<br>that have been done to a change list file.");
        southPanel.addButton(saveChangeListButton);

        applyChangeListButton = new JButton("Apply change list");
        applyChangeListButton.setToolTipText("<html>Apply the current change list to this nodeset.");
        southPanel.addButton(applyChangeListButton);

        clearChangeListButton = new JButton("Clear change list");
        clearChangeListButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clears the manager's list in place and then refreshes, so the emptied list shows
                // at once.
                changeListManager.getChangelist().clear();
                updateView();
            }
        });

        clearChangeListButton.setToolTipText("<html>Clear the node merge, move, and delete operations<br>that have been done.");
        southPanel.addButton(clearChangeListButton);

        // The button row is left-aligned and placed in the dialog's south status area.
        super.setSouthStatusComponent(WindowUtils.wrapLeft(southPanel));
    }

    @Override
    protected void setDefaultBounds() {
        // Fixed default size of 800 by 600 at the screen origin.
        setBounds(0,0, 800, 600);
    }

    public static void main(String[] args) throws Exception {
        WindowUtils.setNativeLookAndFeel();
        PreferencesModel preferences = new PreferencesModel("test-preferences.xml");
        ChangeListManager changeListManager = new ChangeListManager();
        ChangeListManagerDialog dialog = new ChangeListManagerDialog(null, preferences, changeListManager);
        dialog.addApplyChangeListActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(null, "Apply Clicked!");
            }
        });
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);

    }
}
