/*
 * Lets the user recode an output attribute from two input attributes: two selectors pick the
 * inputs, a DualPropertyRuleList holds the rule rows, and add and remove buttons change the row
 * count. lazyInitialize builds the layout and listeners and must run before populate, which relies
 * on the selection listener it creates. populate refills both selectors and the output choices
 * from the nodeset, then pushes the selected pair into the rule list; later selection changes do
 * the same through the listener. getTransformParameters packages the pair and the rows as
 * RECODE_DUAL parameters.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetNodeModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class DualPropertyRulePanel extends AbstractOperationPanel {

  private final JComboBox<IPropertyIdentity> firstInputPropertySelector = new JComboBox<IPropertyIdentity>();
  private final JComboBox<IPropertyIdentity> secondInputPropertySelector = new JComboBox<IPropertyIdentity>();
  private final DualPropertyRuleList listPanel = new DualPropertyRuleList();
  private final JButton addButton = new JButton("Add rule");
  private final JButton removeButton = new JButton("Remove rule");

  /**
   * Shared by both input selectors. It pushes the current pair to the rule list on any item event,
   * so one change may update the rows twice (once on deselect, once on select).
   */
  private ItemListener inputPropertySelectedListener;


  public DualPropertyRulePanel(final PropertyTransformPanel controller) {
    super(controller);
  }

  public void lazyInitialize() {
    // layout panels
    WindowUtils.VerticalBoxPanel p = new WindowUtils.VerticalBoxPanel();
    WindowUtils.VerticalFormPanel p2 = new WindowUtils.VerticalFormPanel(5, 5, .5, .5);
    p.alignLeft(p2);
    p2.addRow("First attribute:", "Second attribute:");
    p2.addRow(firstInputPropertySelector, secondInputPropertySelector);
    add(p, BorderLayout.NORTH);

    ButtonPanel p3 = new ButtonPanel();
    p3.addButton(addButton);
    p3.addButton(removeButton);

    add(WindowUtils.createBorderPanel(null, WindowUtils.createScrollPane(listPanel),
        WindowUtils.wrapCenter(p3)), BorderLayout.CENTER);


    // Guarantees one rule row, which removeLastControl will not take away.
    listPanel.setMinimumControlCount(1);
    // initially there must be at least one line
    removeButton.setEnabled(false);

    addButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        listPanel.addNewControl();
        removeButton.setEnabled(true);
        revalidate(); repaint();
      }
    });

    removeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        listPanel.removeLastControl();
        // Enabled only while the rows exceed the minimum. For example, with a minimum of 1, going
        // from 2 rows to 1 gives 1 > 1, which is false, and disables the button.
        removeButton.setEnabled(listPanel.getControlCount() > listPanel.getMinimumControlCount());
        revalidate(); repaint();
      }
    });

    inputPropertySelectedListener = new ItemListener() {

      @Override
      public void itemStateChanged(final ItemEvent e) {
        // selection changed; update the panels
        listPanel.setIdentities(getFirstInputIdentity(), getSecondInputIdentity());
      }
    };
  }

  @Override
  public boolean populate(final Nodeset nodeset) {
    // Detached while the selectors are refilled so that intermediate selection events do not push
    // half-updated pairs into the rule list; selectInputAttribute pushes the final pair once.
    firstInputPropertySelector.removeItemListener(inputPropertySelectedListener);
    secondInputPropertySelector.removeItemListener(inputPropertySelectedListener);

    List props = new ArrayList<>();
    if (nodeset != null) {
      // ENTITY_ID is listed ahead of the nodeset's attributes, and attributes of every type are
      // offered, unlike the numerical filter in the algebra panel.
      props.add(KeySetNodeModel.ENTITY_ID);
      props.addAll(nodeset.getNodeProperties().getPropertyIdentities());
    }
    ComboBoxUtils.populate(firstInputPropertySelector, props);
    ComboBoxUtils.populate(secondInputPropertySelector, props);

    // The output choices leave out ENTITY_ID; a null nodeset gives an empty list.
    setOutputPropertyIdentities(nodeset != null ? nodeset.getNodeProperties().getPropertyIdentities() :
      new ArrayList<IPropertyIdentity>());

    firstInputPropertySelector.addItemListener(inputPropertySelectedListener);
    secondInputPropertySelector.addItemListener(inputPropertySelectedListener);
    selectInputAttribute();

    // Returns whether the first selector ended up with any item; with a null nodeset the source
    // list is empty.
    return firstInputPropertySelector.getItemCount() > 0;
  }

  @Override
  public void setEnabled(boolean state) {
    addButton.setEnabled(state);
    removeButton.setEnabled(state);
    listPanel.setEnabled(state);
  }

  @Override
  public boolean validateControlState(final JComponent parent) {
    // Rows are checked against the output identity's type, so an output identity must be selected,
    // because validateControls reads its type without a null check.
    return listPanel.validateControls(parent, controller.getOutputPropertyIdentity());
  }

  /**
   * Passes the selected input attributes to the rule list - called
   * when initially populating.
   */
  private void selectInputAttribute() {
    listPanel.setIdentities(getFirstInputIdentity(), getSecondInputIdentity());
  }

  public IPropertyIdentity getFirstInputIdentity() {
    return (IPropertyIdentity) firstInputPropertySelector.getSelectedItem();
  }

  public IPropertyIdentity getSecondInputIdentity() {
    return (IPropertyIdentity) secondInputPropertySelector.getSelectedItem();
  }


  public List<RecodeOperation.DualArgumentRecoding> getRecoding(IPropertyIdentity requiredIdentity) {
    return listPanel.getRecodingMap(requiredIdentity);
  }

  @Override
  public PropertyTransformParameters getTransformParameters() {
    PropertyTransformParameters p = new PropertyTransformParameters(PropertyTransformOperation.RECODE_DUAL,
        getOutputPropertyIdentity());
    p.inputIdentities = new InputIdentities(getFirstInputIdentity(), getSecondInputIdentity());
    // Recode values are read as numbers or as text according to the output identity held by these
    // parameters; a null output identity yields an empty list.
    p.dualRecoding = getRecoding(p.outputIdentity);
    return p;
  }




}
