package edu.cmu.casos.ora.gui.matrixeditor.panel.merge;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeAlgorithmParameters;
import edu.cmu.casos.algorithms.metamatrix.merge.MergeProperties;
import edu.cmu.casos.automap.AutomapUtilities;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;

import java.awt.Window;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Opens a dialog for moving nodes to an existing or new destination nodeset.
 */
@SuppressWarnings("serial")
public class MoveNodesDialog extends MergeNodesAbstractDialog
{

  /**
   * Set only by initializeSourceNodeset; isValidControlState dereferences it, so that method must
   * be called before the dialog is validated.
   */
  private Nodeset sourceNodeset;

  /**
   * Stays false until a source nodeset is given, which hides the checkbox and makes asReducedForm
   * return false.
   */
  private boolean reducedFormInitially;

  private TargetNodesetControl targetNodesetControl;

  private JCheckBox reducedFormCheckbox;

  /**
   * Creates a move-nodes dialog.
   * 
   * @param parent
   *          the parent window, e.g,. main view
   */
  public MoveNodesDialog(final Window parent)
  {

    super(parent);

    setTitle("Move Nodes");

    setOkayButtonText("Move");

  }

  /**
   * Initializes main component panels with descriptive labels, and calls super.initialize().
   */
  @Override
  public void initialize()
  {
    super.initialize();

    final WindowUtils.VerticalBoxPanel vpanel = new WindowUtils.VerticalBoxPanel();

    vpanel
        .alignLeft("<html>Move the selected nodes to a new or existing destination nodeset. "
            + "If a selected node exists in the destination nodeset, then it will be merged using "
            + "the link and attribute rules.");

    vpanel.strut(10);

    setNorthComponent(vpanel);

    // Both updates dereference controls built in createMainPanel, so they must run after
    // super.initialize().
    updateReducedForm();
    updateTargetNodeset();

  }

  /**
   * Sets the source nodeset and recalculates controls.
   * 
   * @param sourceNodeset
   *          the source nodeset for the move
   */
  public void initializeSourceNodeset(final Nodeset sourceNodeset)
  {

    this.sourceNodeset = sourceNodeset;

    // Read once here; a later change to the container's reduced form is not picked up until this
    // method is called again.
    reducedFormInitially = AutomapUtilities.isReducedForm(sourceNodeset.getContainer());

    // populate drops the source from the existing-nodeset choices and may switch between existing
    // and new, so it must precede updateTargetNodeset.
    targetNodesetControl.populate(this.sourceNodeset.getMetaMatrix(), this.sourceNodeset);

    // reducedFormInitially is set above, so the checkbox visibility reflects the new source.
    updateReducedForm();
    updateTargetNodeset();

  }

  /**
   * Returns true if and only if the source nodeset is in reduced form and the reduced form
   * checkbox is selected.
   * 
   * @return whether to keep reduced form
   */
  public boolean asReducedForm()
  {

    // The checkbox starts checked even when hidden, so the first term keeps a hidden, checked box
    // from taking effect.
    return reducedFormInitially && reducedFormCheckbox.isSelected();

  }

  /**
   * Creates the main panel with the target nodeset control, the reduced form checkbox, and the
   * alias/count controls.
   */
  @Override
  protected JPanel createMainPanel()
  {

    targetNodesetControl = new TargetNodesetControl();

    reducedFormCheckbox = new JCheckBox("Create only reduced form networks", true);

    reducedFormCheckbox
        .setToolTipText("<html>The networks are currently reduced form.<br>Check this to maintain reduced form during the move<br>by creating only reduced-form networks.");

    // Do nothing except fix create-nodeset
    // alias control state.

    targetNodesetControl.addChangeListener(new ChangeListener()
    {

      @Override
      public void stateChanged(ChangeEvent e)
      {

        updateTargetNodeset();
      }

    });

    final WindowUtils.VerticalBoxPanel vpanel = new WindowUtils.VerticalBoxPanel();

    vpanel.alignLeft("<html>Select a new or existing target nodeset:");

    vpanel.strut(5);

    vpanel.alignLeft(25, targetNodesetControl);

    vpanel.strut(10);

    vpanel.alignLeft(reducedFormCheckbox);

    vpanel.alignLeft(createMergedNodeAliasControl);

    vpanel.alignLeft(createMergedNodeCountControl);

    return vpanel;

  }

  /**
   * Update alias and count controls depending on whether a target nodeset is being created.
   */
  protected void updateTargetNodeset()
  {

    if (isCreateTargetNodeset())
      super.initialize(null);
    else
      super.initialize(getExistingTargetNodeset());

  }

  /**
   * Only show reduced form checkbox if the source is reduced form.
   */
  protected void updateReducedForm()
  {

    // Guards against a call made before createMainPanel has built the checkbox.
    if (reducedFormCheckbox != null)
      reducedFormCheckbox.setVisible(reducedFormInitially);

  }

  /**
   * Extends super by checking that a new target nodeset has an unused id, or that an existing
   * destination nodeset is selected and has attributes compatible with the source nodeset.
   */
  @Override
  protected boolean isValidControlState()
  {

    if (isCreateTargetNodeset())
    {

      final NodesetInfo newTargetNodeset = getNewTargetNodesetInfo();

      // An empty id is rejected before the lookup, so only non-empty ids are checked for
      // duplicates.
      if (StringUtils.isEmpty(newTargetNodeset.id))
      {

        JOptionPane.showMessageDialog(this, "Please select a target Nodeset ID", "No Nodeset ID",
            JOptionPane.ERROR_MESSAGE);

        return false;

      }

      // A non-null lookup in the source's container means the id is already taken.
      if (newTargetNodeset.get(sourceNodeset.getContainer()) != null)
      {

        JOptionPane.showMessageDialog(this, "A nodeset " + newTargetNodeset.id
            + " already exists.", "Illegal Target Nodeset", JOptionPane.ERROR_MESSAGE);

        return false;

      }

    }
    else
    {

      // Null when the user has not picked a destination; populate also leaves nothing to pick when
      // the source is the only nodeset.
      if (getExistingTargetNodeset() == null)
      {

        JOptionPane.showMessageDialog(this, "Please select a destination nodeset.",
            "No Destination Nodeset", JOptionPane.ERROR_MESSAGE);

        return false;

      }

      List<String> mismatchedNames = MergeProperties.checkCompatible(sourceNodeset,
          getExistingTargetNodeset());

      if (mismatchedNames.size() > 0)
      {

        String msg = "<html>The attributes below are text-valued in one nodeset,<br>and number-valued in the other:<br><br>";

        // Each name follows its own quote tag, with no separator between names.
        for (String name : mismatchedNames)
          msg += ("<quote>" + name);

        msg += ("<br><br>The nodes cannot be moved.");

        JOptionPane.showMessageDialog(this, msg, "Incompatible Attributes", JOptionPane.ERROR_MESSAGE);

        return false;

      }

    }

    // Super's checks run only after all local checks pass; each local failure shows one message
    // and stops.
    return super.isValidControlState();

  }

  /**
   * Same result as asReducedForm.
   */
  public boolean useReducedForm()
  {

    return this.reducedFormInitially && reducedFormCheckbox.isSelected();

  }

  /**
   * Returns true only if a target nodeset is being created.
   * 
   * @return if a nodeset is being created
   */
  public boolean isCreateTargetNodeset()
  {

    return !targetNodesetControl.isExisting();

  }

  /**
   * Returns the nodeset info that defines the id, name and description of a new target nodeset. If
   * an existing nodeset is being used, then do not call this method.
   * 
   * @return nodeset info
   */
  public NodesetInfo getNewTargetNodesetInfo()
  {

    return targetNodesetControl.getNewNodesetInfo();

  }

  /**
   * Return the existing nodeset, or null if a new nodeset is being created.
   * 
   * @return the destination nodeset
   */
  public Nodeset getExistingTargetNodeset()
  {

    // Null in create mode even if the combo box still holds a selection.
    return isCreateTargetNodeset() ? null : targetNodesetControl.getExistingNodeset();

  }

  /**
   * Extends super to add calculated reduced form.
   */
  @Override
  public MergeAlgorithmParameters getMergeParameters()
  {

    final MergeAlgorithmParameters parameters = super.getMergeParameters();

    // Overwrites whatever keepReducedForm super set.
    parameters.edgeMergeOptions.keepReducedForm = asReducedForm();

    return parameters;

  }

}
