/*
 * Confirms leaving the application. An unsaved meta-networks section and an unsaved change-list
 * section each appear only if that panel reports dirty in the constructor, followed by a restart
 * panel whose choices callers read through the isRestore getters. initialize fills both unsaved
 * panels from the controller, and setVisible packs and centers the dialog each time it opens. The
 * save helpers report whether all saving succeeded. The two static prompts ask about saving the
 * change list and modified meta-networks without opening this dialog.
 */
package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class ExitDialog extends OkayCancelDialog {
  /**
   * The three icons are looked up once from the current look and feel when the class loads.
   */
  static final Icon WARNING_ICON = UIManager.getIcon("OptionPane.warningIcon");
  static final Icon INFORMATION_ICON = UIManager.getIcon("OptionPane.informationIcon");
  static final Icon QUESTION_ICON = UIManager.getIcon("OptionPane.questionIcon");
  private final OraController oraController;
  private UnsavedMetaNetworksPanel unsavedMetaNetworksPanel;
  private UnsavedChangeListsPanel unsavedChangeListsPanel;
  private RestartPanel restartPanel;

  public ExitDialog(OraController oraController) {
    super(oraController.getOraFrame(), true);
    setTitle("Exit ORA");
    setOkayButtonText("Exit");

    this.oraController = oraController;
    // Each panel receives this dialog as its owner.
    unsavedMetaNetworksPanel = new UnsavedMetaNetworksPanel(this);
    unsavedChangeListsPanel = new UnsavedChangeListsPanel(this);
    restartPanel = new RestartPanel(this);

    WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
    // Only dirty sections are added, each followed by a 15-pixel gap; the restart panel is always
    // last.
    if (unsavedMetaNetworksPanel.isDirty()) {
      panel.alignLeft(unsavedMetaNetworksPanel);
      panel.strut(15);
    }
    if (unsavedChangeListsPanel.isDirty()) {
      panel.alignLeft(unsavedChangeListsPanel);
      panel.strut(15);
    }
    panel.add(restartPanel);

    setCenterComponent(panel);
  }

  @Override
  public void setVisible(boolean visible) {
    // Packing on show lets the size fit panel contents filled by initialize after construction.
    if (visible == true) {
      pack();
      setLocationRelativeTo(oraController.getOraFrame());
    }
    super.setVisible(visible);
  }

  @Override
  public WindowUtils.Location getOkayCancelButtonLocation() {
    return WindowUtils.Location.CENTER;
  }

  public ChangeList getChangeList() {
    return oraController.getChangeListManager().getChangelist();
  }

  public void initialize() {
    unsavedMetaNetworksPanel.initialize(oraController);
    unsavedChangeListsPanel.initialize(oraController);
  }

  public boolean saveDirtyMetaNetworks() {
    // True only when every dirty meta-network was saved. For example, 3 dirty and 2 saved gives
    // false.
    List dirtyMetaNetworks = oraController.getDirtyMetaNetworks();
    return oraController.save(dirtyMetaNetworks) == dirtyMetaNetworks.size();
  }

  public boolean saveDirtyChangeLists() {
    // Returns the change-list manager's own success result, with the main frame as the parent for
    // any prompt.
    return oraController.getChangeListManager().saveChangeList(oraController.getOraFrame(), oraController.getPreferencesModel());
  }

  public boolean isRestorePreferences() {
    return restartPanel.isRestorePreferences();
  }

  public boolean isRestoreWorkspace() {
    return restartPanel.isRestoreWorkspace();
  }

  public boolean isRestoreSpecifiedFiles() {
    return restartPanel.isRestoreSpecifiedFiles();
  }

  public String getRestoreSpecifiedFilenames() {
    return restartPanel.getRestoreSpecifiedFilenames();
  }


  public OraController getOraController() {
    return oraController;
  }


  /**
   * Prompt to save or discard the change list if necessary.
   *
   * @param oraController The ORA controller.
   */
  public static void promptToSaveDirtyChangeLists(OraController oraController) {
    // Nothing is asked when the change list has no unsaved record.
    if (!oraController.getChangeListManager().getChangelist().isDirty()) {
      return;
    }
    String[] options = new String[]{"Save", "Discard"};
    int response = JOptionPane.showOptionDialog(oraController.getOraFrame(),
        "<html>There is a record of node delete, merge, and move operations" +
            " from this session.<br><br>Do you want to save or discard the change list?<br>",
        "Save Change Lists?",
        JOptionPane.DEFAULT_OPTION,
        JOptionPane.QUESTION_MESSAGE,
        null,
        options,
        options[0]);
    // showOptionDialog returns the index of the chosen option, and YES_OPTION is 0, which is
    // "Save". "Discard" or closing the prompt skips saving.
    if (response == JOptionPane.YES_OPTION) {
      oraController.getChangeListManager().saveChangeList(oraController.getOraFrame(), oraController.getPreferencesModel());
    }
  }


  /**
   * Prompt to save or discard changes to any modified meta-networks in organization editors.
   *
   * @param oraController The ORA controller.
   */

  public static void promptToSaveModifiedOrganizations(OraController oraController) {
    String[] options = new String[]{"Save Meta-Networks", "Discard Changes"};
    List<DynamicMetaNetwork> dynamicMetaMatrixList = oraController.getDatasetModel().getDynamicMetaMatrixList();

    boolean hasDirty = false;
    // Scans every dynamic meta-network so that one prompt covers them all.
    for (DynamicMetaNetwork dynamicMetaNetwork: dynamicMetaMatrixList) {
      if (dynamicMetaNetwork.getDirtyBit()) {
        hasDirty = true;
      }
    }

    if (hasDirty) {
      int response = JOptionPane.showOptionDialog(oraController.getOraFrame(),
                                                  "<html>Unsaved modified meta-networks exist in the editor." +
                                                  "<br>Do you want to save them or discard all changes?" +
                                                  "<br></html>",
                                                  "Save Modified Meta-Networks?",
                                                  JOptionPane.DEFAULT_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE,
                                                  null,
                                                  options,
                                                  options[0]);

      if (response == JOptionPane.YES_OPTION) {
        // On "Save Meta-Networks" each dirty network is saved, passing true for the second
        // argument when it has no filename yet.
        for (DynamicMetaNetwork dynamicMetaNetwork: dynamicMetaMatrixList) {
          if (dynamicMetaNetwork.getDirtyBit()) {
            oraController.save(dynamicMetaNetwork, dynamicMetaNetwork.getFilename().isEmpty());
          }
        }
      }
    }
  }


  public boolean isDirtyChangeList() {
    // Reports the change list held by the controller's change-list manager.
    return getChangeList().isDirty();
  }


}
