/*
 * Lets the user choose an algebra operation and the numerical node attributes it reads, then hands
 * both on as ALGEBRA transform parameters. lazyInitialize must run before populate, since populate
 * uses the combo box and input panel it creates. populate collects the numerical identities of the
 * nodeset, and each new operation selection rebuilds the input panel from that same stored list
 * using the operation's input description.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class AlgebraOperationPanel extends AbstractOperationPanel {

  private JComboBox<AlgebraOperation> operationSelector;
  private OperationInputPanel inputPanel;
  /**
   * Numerical identities from the last populate call, kept so that a later operation change can
   * rebuild the inputs without a nodeset.
   */
  private List<IPropertyIdentity> propertyIdentities = new ArrayList<>();

  public AlgebraOperationPanel(final PropertyTransformPanel controller) {
    super(controller);
  }

  public void lazyInitialize() {
    operationSelector = new JComboBox<>();
    ComboBoxUtils.populate(operationSelector, AlgebraOperation.values());

    // layout panels
    WindowUtils.VerticalBoxPanel p = new WindowUtils.VerticalBoxPanel();
    p.alignLeft("Operation:");
    p.strut(5);
    p.alignLeft(operationSelector);
    add(p, BorderLayout.NORTH);

    // this will be switched depending on operation
    inputPanel = new OperationInputPanel();
    add(inputPanel, BorderLayout.CENTER);

    operationSelector.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(final ItemEvent e) {
        // A JComboBox fires a DESELECTED event for the old item as well as a SELECTED event for
        // the new one, so this filter keeps the inputs from being rebuilt twice per change.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          operationSelected();
        }
      }
    });
  }

  protected void operationSelected() {
    inputPanel.initialize(propertyIdentities, getSelectedOperation().inputDescription);
    validate(); repaint();
  }


  @Override
  public boolean populate(final Nodeset nodeset) {
    // Cleared first so that identities from a previous nodeset never carry over; a null nodeset
    // leaves the list empty.
    propertyIdentities.clear();
    if (nodeset != null) {
      for (final IPropertyIdentity id : nodeset.getNodeProperties().getPropertyIdentities()) {
        if (id.getType().isNumerical()) {
          propertyIdentities.add(id);
        }
      }
    }
    inputPanel.initialize(propertyIdentities, getSelectedOperation().inputDescription);
    // Reports the operation as usable only when at least one numerical attribute exists.
    return !propertyIdentities.isEmpty();

  }


  public AlgebraOperation getSelectedOperation() {
    return (AlgebraOperation) operationSelector.getSelectedItem();
  }


  @Override
  public boolean validateControlState(final JComponent parent) {
    return true;
  }


  public AlgebraOperation getAlgebraOperation() {
    return (AlgebraOperation) operationSelector.getSelectedItem();
  }


  /**
   * Returns the property identities to input into the algebra
   */
  public InputIdentities getSelectedPropertyIdentities() {
    return inputPanel.getSelectedIdentities();
  }

  @Override
  public PropertyTransformParameters getTransformParameters() {
    PropertyTransformParameters p = new PropertyTransformParameters(PropertyTransformOperation.ALGEBRA,
        getOutputPropertyIdentity());
    p.inputIdentities = getSelectedPropertyIdentities();
    p.algebraOperation = getSelectedOperation();
    return p;
  }
}
