/*
 * Form for extracting a node attribute from one nodeset: the user picks a nodeset, the attribute
 * list is rebuilt from that nodeset's numeric attributes, and a transform is chosen. Every nodeset
 * change first announces the new graph type, built from the selected nodeset, to graph-type
 * listeners and then repopulates the attributes. validateControlState must pass before the getters
 * are relied on, because they return null when nothing is selected.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix.GraphType;
import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix.MetaMatrixUnionTypes;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type;

import info.clearthought.layout.TableLayout;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class AttributeValueExtractorControl extends AbstractExtractorControl {

  private JComboBox<Nodeset> nodesetSelector = new JComboBox<Nodeset>();
  private JComboBox<IPropertyIdentity> attributeSelector = new JComboBox<IPropertyIdentity>();

  AttributeValueExtractorControl(Window window) {
    // Three columns so labels and widgets line up, with the attribute combo box taking the spare
    // width; labels go in one row and the matching widgets in the next.
    super(window, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED);

    nodesetSelector.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fireGraphTypeChange(computeGraphType());
        populateAttributes();
      }
    });

    addRow("Nodeset ID:", "Attribute ID:", "Transform:");
    addRow(nodesetSelector, attributeSelector, transformSelector);
  }

  /**
   * The TreeSet merges categorical-number and number attributes, dropping duplicates and sorting
   * by natural ordering; with no nodeset selected the attribute box is populated from an empty
   * set.
   */
  private void populateAttributes() {
    Set<IPropertyIdentity> identitySet = new TreeSet<IPropertyIdentity>();
    Nodeset nodeset = getSelectedNodeset();
    if (nodeset != null) {
      identitySet.addAll(nodeset.getNodePropertyIdentities(Type.CATEGORY_NUMBER));
      identitySet.addAll(nodeset.getNodePropertyIdentities(Type.NUMBER));
    }

    ComboBoxUtils.populate(attributeSelector, identitySet);
  }

  @Override
  public void initialize(MetaMatrixUnionTypes metaMatrixUnionTypes, GraphType graphType) {
    List<Nodeset> nodesets = new ArrayList<Nodeset>();
    for (Nodeset nodeset : metaMatrixUnionTypes.getNodesets()) {
      // A null graph type keeps every nodeset; otherwise only nodesets whose ID matches the graph
      // type's source ID, ignoring case, are offered.
      if (graphType == null || nodeset.getId().equalsIgnoreCase(graphType.getSourceId())) {
        nodesets.add(nodeset);
      }
    }
    ComboBoxUtils.populate(nodesetSelector, nodesets);
    fireGraphTypeChange(computeGraphType());
  }

  public Nodeset getSelectedNodeset() {
    return (Nodeset) nodesetSelector.getSelectedItem();
  }

  public IPropertyIdentity getSelectedAttributeId() {
    return (IPropertyIdentity) attributeSelector.getSelectedItem();
  }

  @Override
  public void reset() {
    ComboBoxUtils.reset(attributeSelector);
    ComboBoxUtils.reset(nodesetSelector);
  }

  @Override
  public GraphType computeGraphType() {
    Nodeset nodeset = getSelectedNodeset();
    // The selected nodeset fills both positions of the graph type; no selection gives null.
    return nodeset == null ? null : new GraphType(nodeset, nodeset);
  }

	@Override
	public boolean validateControlState() {
    if (getSelectedNodeset() == null) {
      JOptionPane.showMessageDialog(parent,    
      		"Please select a nodeset.",
      		"No Nodeset Selected",
      		JOptionPane.ERROR_MESSAGE);
      nodesetSelector.requestFocus();
      return false;
    } 
    // Checked before the attribute selection so an empty list gets its own message; focus goes to
    // the nodeset box because another nodeset must be chosen.
    if (attributeSelector.getItemCount() == 0) {
      JOptionPane.showMessageDialog(parent, "There are no attributes in the nodeset.", "No Attributes",
          JOptionPane.ERROR_MESSAGE);
      nodesetSelector.requestFocus();
      return false;
    }
    if (getSelectedAttributeId() == null) {
      JOptionPane.showMessageDialog(parent,    
      		"Please select an attribute.",
      		"No Attribute Selected",
      		JOptionPane.ERROR_MESSAGE);
      attributeSelector.requestFocus();
      return false;
    }
    return true;
	}  
}
