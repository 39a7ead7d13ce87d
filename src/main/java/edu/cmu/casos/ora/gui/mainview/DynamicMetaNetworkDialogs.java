/*
 * Five modal Okay/Cancel dialogs gather choices for dynamic meta-network actions: changing a
 * keyframe's date, transforming keyframes, aggregating, adding a delta, and giving meta-networks a
 * date range. None of them changes a network. Callers read the choices through getters after the
 * dialog closes. ChangeKeyframeDateDialog and AggregateDialog need initialize before they are
 * shown, because the date listener reads the stored meta-matrix and the aggregate layout is built
 * only there. CreateDeltaDialog computes its date inside the Okay validation, so getDate holds the
 * date from the last accepted press or from setDate.
 */
package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.algorithms.metamatrix.KeyframeDateChange;
import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParameters;
import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.controls.date.DateControls;
import edu.cmu.casos.gui.controls.labeled.ButtonLabeledComponent;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;
import edu.cmu.casos.ora.gui.charts.overtime.components.AggregationComponent;
import edu.cmu.casos.ora.gui.mainview.transform.MatrixTransformWindow;

import info.clearthought.layout.TableLayout;

import java.awt.Frame;
import java.util.Date;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Contains dialogs for dynamic meta-network actions.
 */
public class DynamicMetaNetworkDialogs {

  /**
   * Dialog to change an existing keyframe's date.
   */
  public static class ChangeKeyframeDateDialog extends OkayCancelDialog {
    /**
     * The keyframe being re-dated, stored by initialize; the date listener dereferences it, so it
     * must be set before any date is picked.
     */
    private MetaMatrix metaMatrix;
    private final DateControls.MetaDateControl dateControl = DateControls.MetaDateControl.createInstance();
    private final JCheckBox changeIdToNewDate = new JCheckBox("Change ID to new time", true);
    private final ButtonPanel buttonPanel = new ButtonPanel();
    /**
     * Created with empty text, so only the warning icon shows beside the merge options.
     */
    private final JLabel warningLabel = new JLabel("", UIManager.getIcon("OptionPane.warningIcon"), SwingConstants.CENTER);
    /**
     * The icon and option buttons wrapped together; shown only when the chosen date collides with
     * another keyframe.
     */
    private final JComponent mergeKeyframeOptions;

    public ChangeKeyframeDateDialog(Frame frame) {
      super(frame, true);
      setTitle("Change Keyframe Date");
      setBounds(0, 0, 450, 350);

      dateControl.setEnabledButtons(false);
      // Picking the keyframe's own current date cannot collide with anything, so the merge options
      // are hidden. Any other date is looked up among the dynamic network's keyframe dates.
      dateControl.addListener(new DateControls.DateControlListener() {
        @Override
        public void dateChanged(MetaDate date) {
          if (date.equals(metaMatrix.getDate())) {
            enableMergeKeyframeOptionButtons(false);
          } else {
            checkIfDateExists(date);
          }
        }
      });

      WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
      panel.alignLeft("<html>Select a new date:");
      panel.strut(3);
      panel.alignLeft(dateControl);
      panel.strut(3);
      panel.alignLeft(changeIdToNewDate);
      setNorthComponent(panel);

      // Built hidden so the dialog opens without the "already exists" prompt until a colliding
      // date is picked.
      mergeKeyframeOptions = WindowUtils.wrapLeft(warningLabel, 3, buttonPanel);
      enableMergeKeyframeOptionButtons(false);
      setCenterComponent(mergeKeyframeOptions);

      setLocationRelativeTo(frame);
    }

    protected void checkIfDateExists(MetaDate date) {
      // Shows and enables the merge choices only when the owning dynamic meta-network already has
      // a keyframe at this date.
      enableMergeKeyframeOptionButtons(metaMatrix.getDynamicMetaMatrix().isKeyframeDate(date));
    }

    private void enableMergeKeyframeOptionButtons(boolean enable) {
      // Enabling and visibility change together, so hidden buttons are never left enabled.
      buttonPanel.enableOptionButtons(enable);
      mergeKeyframeOptions.setVisible(enable);
    }

    public void initialize(MetaMatrix metaMatrix) {
      this.metaMatrix = metaMatrix;
      dateControl.setMetaDate(metaMatrix.getDate());
    }

    public MetaDate getMetaDate() {
      return dateControl.getMetaDate();
    }

    /**
     * Returns whichever radio button is selected, even when the options are hidden. With no user
     * choice this is REPLACE, the initially selected button.
     */
    public KeyframeDateChange.ChangeOption getChangeMethod() {
      return this.buttonPanel.getChangeMethod();
    }

    public boolean isChangeIdToNewTime() {
      return changeIdToNewDate.isSelected();
    }

    /**
     * Three radio buttons labelled with the ChangeOption names; the shared ButtonGroup keeps
     * exactly one selected.
     */
    class ButtonPanel extends WindowUtils.VerticalBoxPanel {
      private final JRadioButton replaceKeyframeButton = new JRadioButton(KeyframeDateChange.ChangeOption.REPLACE.toString(), true);
      private final JRadioButton unionKeyframeButton = new JRadioButton(KeyframeDateChange.ChangeOption.UNION.toString());
      private final JRadioButton intersectKeyframeButton = new JRadioButton(KeyframeDateChange.ChangeOption.INTERSECT.toString());

      ButtonPanel() {
        ButtonGroup group = new ButtonGroup();
        group.add(replaceKeyframeButton);
        group.add(unionKeyframeButton);
        group.add(intersectKeyframeButton);

        alignLeft("<html>Keyframe already exists - select an option:");
        strut(3);
        alignLeft(replaceKeyframeButton);
        alignLeft(unionKeyframeButton);
        alignLeft(intersectKeyframeButton);
      }

      public KeyframeDateChange.ChangeOption getChangeMethod() {
        // Checks INTERSECT, then UNION, and falls back to REPLACE, so any state maps to one
        // option.
        if (intersectKeyframeButton.isSelected()) {
          return KeyframeDateChange.ChangeOption.INTERSECT;
        } else if (unionKeyframeButton.isSelected()) {
          return KeyframeDateChange.ChangeOption.UNION;
        } else {
          return KeyframeDateChange.ChangeOption.REPLACE;
        }
      }

      private void enableOptionButtons(boolean enable) {
        replaceKeyframeButton.setEnabled(enable);
        unionKeyframeButton.setEnabled(enable);
        intersectKeyframeButton.setEnabled(enable);
      }
    }

  }

  /**
   * Dialog to transform a dynamic meta-network.
   */
  public static class TransformDialog extends OkayCancelDialog {
    /**
     * Parent for the error message shown when there is nothing to transform.
     */
    private final Frame owner;
    private final DynamicMetaNetwork dynamicMetaNetwork;
    private final MatrixTransformWindow.TabbedPane tabbedPane = new MatrixTransformWindow.TabbedPane();

    public TransformDialog(Frame owner, DynamicMetaNetwork dynamicMetaNetwork) {
      super(owner, true);
      this.owner = owner;
      this.dynamicMetaNetwork = dynamicMetaNetwork;
      this.setTitle("Transform");
      layoutControls();
      setLocationRelativeTo(owner);
    }

    /**
     * Opening is refused when there is no network or it has no keyframes. In that case an error is
     * shown, the dialog is marked cancelled and it is never displayed, so callers must check the
     * cancelled state. Otherwise the parameter tabs are repopulated on every show.
     */
    @Override
    public void setVisible(boolean visible) {
      if (!visible) {
        //Close the dialog.
        super.setVisible(visible);
      } else {
        //Open the dialog.
        if (dynamicMetaNetwork == null || dynamicMetaNetwork.getKeyframeCount() == 0) {
          JOptionPane.showMessageDialog(owner, "<html>There are no Keyframe meta-networks to transform.", "Cannot Transform", JOptionPane.ERROR_MESSAGE);
          setCancelled(true);
        } else {
          // Only the first keyframe supplies the node and network types that the parameter tabs
          // offer.
          tabbedPane.populate(new UnionMetaMatrix.MetaMatrixUnionTypes(dynamicMetaNetwork.getKeyframeList().get(0)));
          super.setVisible(visible);
        }
      }
    }

    public MatrixTransformWindow.TabbedPane getParameterPane() {
      return tabbedPane;
    }

    private void layoutControls() {
      Box box = Box.createVerticalBox();
      box.add(WindowUtils.alignLeft("<html>This will transform each Keyframe in the dynamic-meta-network according to the parameters selected below."));
      box.add(WindowUtils.alignLeft(tabbedPane));
      setNorthComponent(box);
      pack();
    }


  }

  /**
   * Dialog to aggregate a dynamic meta-matrix within a specific date range.
   */
  public static class AggregateDialog extends OkayCancelDialog {
    /**
     * Empty until initialize hands it the network.
     */
    private AggregationComponent aggregateComponent = new AggregationComponent();

    public AggregateDialog(Frame frame) {
      super(frame, true );
      setTitle("Aggregate");
    }

    /**
     * Must run before the dialog is shown: the component is filled from the network and only then
     * laid out, packed and positioned.
     */
    public void initialize(DynamicMetaNetwork network) {
      aggregateComponent.initialize(network);
      layoutControls();
    }

    public boolean isDateAggregate() {
      return aggregateComponent.isDateAggregate();
    }

    public AggregationParameters getAggregationParameters() {
      return aggregateComponent.getAggregationParameters();
    }

    private void layoutControls() {
      WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
      panel.alignLeft("<html>Aggregation combines meta-networks in the same date range or that are consecutive.<br>" +
          "A new dynamic meta-network is created with one keyframe per aggregation period.");
      panel.strut(20);

      panel.alignLeft(aggregateComponent);

      panel.strut(20);
      setNorthComponent(panel);
      pack();
      setLocationRelativeTo(getOwner());
    }

  }

  /**
   * Dialog to create a new delta.
   */
  public static class CreateDeltaDialog extends OkayCancelDialog {
    private final DynamicMetaNetwork dynamicMetaMatrix;
    /**
     * A radio button paired with an increment choice; the new date is the last delta's date plus
     * that increment.
     */
    private ButtonLabeledComponent<JRadioButton, JComboBox<MetaDateUtils.DateIncrementOption>> incrementControl;
    private ButtonLabeledComponent<JRadioButton, DateControls.BasicDateControl> customDateControl;
    /**
     * Null until createDate runs during Okay validation or setDate is called.
     */
    private Date date;

    public CreateDeltaDialog(Frame frame, DynamicMetaNetwork dynamicMetaMatrix) {
      super(frame, true);
      setTitle("Create a New Delta");
      this.dynamicMetaMatrix = dynamicMetaMatrix;
      createControls();
      layoutControls();
      setLocationRelativeTo(frame);
    }

    public Date getDate() {
      return date;
    }

    /**
     * Also loads the date into the custom control, but does not select the custom radio button.
     */
    public void setDate(MetaDate date) {
      this.date = date;
      customDateControl.getComponent().setMetaDate(date);
    }

    private void createControls() {
      incrementControl = new ButtonLabeledComponent<>(new JRadioButton("Add a delta after the last one by one "),
                                                                        new JComboBox<>(MetaDateUtils.DateIncrementOption.values()));
      customDateControl = new ButtonLabeledComponent<>(new JRadioButton("Custom date:"),
                                                                        DateControls.BasicDateControl.createInstance());
      // With no deltas there is no base date to increment, so the increment row is disabled and
      // the custom date is preselected.
      if (getLastDeltaDate() == null) {
        incrementControl.setEnabled(false);
        customDateControl.setSelected(true);
      } else {
        incrementControl.setSelected(true);
      }

      // Make these radio buttons mutually exclusive
      ButtonGroup group = new ButtonGroup();
      group.add(incrementControl.getButton());
      group.add(customDateControl.getButton());
    }

    private void layoutControls() {
      setCancelButtonText("Cancel");

      Box box = Box.createVerticalBox();
      box.setBorder(new TitledBorder("Select a date"));
      box.add(Box.createVerticalStrut(5));
      box.add(WindowUtils.alignLeft(incrementControl));
      box.add(Box.createVerticalStrut(5));
      box.add(WindowUtils.alignLeft(customDateControl));
      box.add(Box.createVerticalStrut(5));
      setNorthComponent(box);

      // On Okay, the date is rebuilt from the current selection. A null date, or one that already
      // belongs to a delta, keeps the dialog open with a message by returning false. A valid date
      // hides the dialog.
      setValidateListener(new OkayCancelDialog.ValidateListener() {
        @Override
        public boolean validate() {
          createDate();
          if (isValidNewDate(date)) {
            setVisible(false);
            return true;
          } else {
            JOptionPane.showMessageDialog(CreateDeltaDialog.this, "<html>A delta with the specified date already exits." +
                                                                          "<br><br>Please choose another.");
            return false;
          }
        }
      });
      pack();
    }

    /**
     * Gets the date of the last delta, or null if there are no deltas.
     *
     * @return The date of the last delta, or null if there are no deltas.
     */
    Date getLastDeltaDate() {
      // Takes the final entry of the delta list as the last delta; an empty list gives null.
      int size = dynamicMetaMatrix.getDeltaList().size();
      if (size > 0) {
        return ((IDeltaMetaNetwork) dynamicMetaMatrix.getDeltaList().get(size - 1)).getDate();
      } else {
        return null;
      }
    }

    /**
     * Gets the selected date increment option.
     *
     * @return The selected date increment option.
     */
    MetaDateUtils.DateIncrementOption getIncrementOption() {
      // Reads the combo box even when the custom date is chosen; only createDate decides whether
      // it is used.
      return (MetaDateUtils.DateIncrementOption) incrementControl.getComponent().getSelectedItem();
    }

    /**
     * Creates the delta date.  If the increment option is selected, then the date is the last delta's date plus the increment
     * option.  Otherwise, the date is the custom date.
     */
    protected void createDate() {
      // Increment mode adds the selected increment to the last delta's date. For example, with a
      // one-day option and a last delta dated the 10th, the new date is the 11th. Custom mode
      // takes the control's date unchanged.
      if (incrementControl.isSelected()) {
        // Increment the date of the last delta
        date = MetaDateUtils.incrementDate(getLastDeltaDate(), getIncrementOption());
      } else {
        date = customDateControl.getComponent().getMetaDate();
      }
    }

    /**
     * Returns true if the given date can be used as a delta date, false otherwise.
     *
     * @param date The date to check.
     *
     * @return True if the given date can be used as a delta date, false otherwise.
     */
    protected boolean isValidNewDate(final Date date) {
      // A missing date is rejected before the duplicate lookup on the dynamic network.
      if (date == null) {
        return false;
      }
      // Two deltas may not share a date.
      if (dynamicMetaMatrix.isDeltaDate(date)) {
        return false;
      }
      return true;
    }

  }

  /**
   * Dialog to create a range of dates by specifying an initial date and an increment.
   */
  public static class CreateDateRangeDialog extends OkayCancelDialog {
    /**
     * Supplies the first date of the range, read through getInitialDate.
     */
    private DateControls.BasicDateControl initialDateControl;
    /**
     * The step between successive dates, offered from every DateIncrementOption value.
     */
    private JComboBox<MetaDateUtils.DateIncrementOption> dateIncrementControl;

    public CreateDateRangeDialog(Frame frame) {
      super(frame, true);
      setTitle("Create Date Range");
      createControls();
      layoutControls();
      setLocationRelativeTo(frame);
    }

    private void createControls() {
      initialDateControl = DateControls.BasicDateControl.createInstance();
      dateIncrementControl = new JComboBox<MetaDateUtils.DateIncrementOption>(MetaDateUtils.DateIncrementOption.values());
    }

    private void layoutControls() {
      WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
      panel.alignLeft("<html>Select an initial date and a date increment.<br>" +
                            "Each meta-network will be given a new date.");
      panel.strut(8);
      WindowUtils.VerticalFormPanel panel2 = new WindowUtils.VerticalFormPanel(5, 5, TableLayout.PREFERRED, TableLayout.FILL);
      panel2.addRow("Initial date:", initialDateControl);
      panel2.addRow("Increment by:", dateIncrementControl);
      panel.alignLeft(panel2);
      panel.strut(8);

      setNorthComponent(panel);
      pack();
    }

    public Date getInitialDate() {
      return initialDateControl.getMetaDate();
    }

    public MetaDateUtils.DateIncrementOption getDateIncrementOption() {
      return (MetaDateUtils.DateIncrementOption) dateIncrementControl.getSelectedItem();
    }

    /**
     * Applying this repeatedly, starting from getInitialDate, yields successive dates spaced by
     * the chosen increment.
     */
    public Date getNextDate(Date date) {
      return MetaDateUtils.incrementDate(date, getDateIncrementOption());
    }
  }

}
