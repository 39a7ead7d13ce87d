/*
 * Base panel for the form that configures one kind of extractor. It holds the owning window, a
 * transform combo box listing every Transform value, and graph-type listeners kept in the
 * inherited listenerList. Subclasses fill their widgets in initialize, report the resulting graph
 * type from computeGraphType and push it to listeners through fireGraphTypeChange.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix.GraphType;
import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix.MetaMatrixUnionTypes;
import edu.cmu.casos.gui.util.WindowUtils.VerticalFormPanel;

import java.awt.Window;

import javax.swing.JComboBox;

public abstract class AbstractExtractorControl extends VerticalFormPanel {
  /**
   * AttributeValueExtractorControl uses this as the parent of its error dialogs.
   */
  final Window parent;
  protected final JComboBox<Transform> transformSelector = new JComboBox<Transform>(Transform.values());

  AbstractExtractorControl(Window parent, double...tableLayoutColumns) {
    super(5, 3, tableLayoutColumns);
    this.parent = parent;
  }
  
  abstract void initialize(MetaMatrixUnionTypes metaMatrixUnionTypes, GraphType graphType);
  
  protected void fireGraphTypeChange(GraphType graphType) {
    GraphTypeChangeListener[] listeners = listenerList.getListeners(GraphTypeChangeListener.class);
    for (GraphTypeChangeListener l : listeners) {
      l.graphTypeChanged(graphType);
    }
  }
  
  public void addGraphTypeChangeListener(GraphTypeChangeListener l) {
    listenerList.add(GraphTypeChangeListener.class, l);
  }
  
  public Transform getSelectedTransform() {
    return (Transform) transformSelector.getSelectedItem();
  }

  abstract public GraphType computeGraphType();
  
  abstract public boolean validateControlState();

  abstract public void reset();
  
}
