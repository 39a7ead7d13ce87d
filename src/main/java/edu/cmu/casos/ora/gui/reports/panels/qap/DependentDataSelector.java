/*
 * Panel where the user picks the meta-network holding the dependent data and the kind of data to
 * extract, with an ExtractorControl below showing the form for that kind. Choosing a meta-network
 * rebuilds the sub-forms from its union types; choosing a data type swaps the visible form and
 * announces its graph type. Graph-type changes from the forms are relayed to this panel's
 * listeners. Callers run initialize first and validateControlState before getExtractor.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix.GraphType;
import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix.MetaMatrixUnionTypes;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DependentDataSelector extends JPanel {
  final Window parent;
  
  private final JComboBox<MetaMatrix> metaMatrixSelector = new JComboBox<MetaMatrix>();
  private final JComboBox<DataType> dataTypeSelector = new JComboBox<DataType>(DataType.values());

  private final ExtractorControl extractorControl;
  
  /**
   * Kept in fields so the same listener instances can be detached and re-attached around
   * initialize.
   */
  private final ItemListener metaMatrixSelectorItemListener;
  private final ActionListener dataTypeSelectorActionListener;
  private final GraphTypeChangeListener extractorControlGraphTypeChangeListener;

  DependentDataSelector(Window parent, OraMeasuresModel measuresModel) {
    super(new BorderLayout());
    this.parent = parent;
   
    extractorControl = new ExtractorControl(parent, measuresModel);
    
    metaMatrixSelectorItemListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // A failure while building the union types is printed instead of escaping the event
        // handler, leaving the previous forms in place.
        try {
          MetaMatrix selectedMetaMatrix = (MetaMatrix) metaMatrixSelector.getSelectedItem();
          if (selectedMetaMatrix != null) {
            MetaMatrixUnionTypes metaMatrixUnionTypes = 
                new MetaMatrixUnionTypes(selectedMetaMatrix);
            // A null graph type lets each sub-form offer everything in the meta-network;
            // updateExtractor then re-applies the current data type.
            extractorControl.initialize(metaMatrixUnionTypes, null);
            updateExtractor();
          } 
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      };
    };

    dataTypeSelectorActionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The form is swapped before the graph type is computed, since computeGraphType reads from
        // whichever sub-form the current data type selects.
        updateExtractor();
        fireGraphTypeChange(computeGraphType());
      }
    };
			
    extractorControlGraphTypeChangeListener = new GraphTypeChangeListener() {

			@Override
			public void graphTypeChanged(GraphType graphType) {
				fireGraphTypeChange(graphType);
			}
			
		};
			
    VerticalBoxPanel vertPanel = new VerticalBoxPanel();
    vertPanel.alignLeft("Select the meta-network with dependent data:");
    vertPanel.strut(3);
    vertPanel.alignLeft(metaMatrixSelector);
    vertPanel.strut(5);
    vertPanel.alignLeft("Select the type of data to extract:");
    vertPanel.strut(3);
    vertPanel.alignLeft(dataTypeSelector);
    vertPanel.strut(5);
    
    add(vertPanel, BorderLayout.NORTH);
    add(extractorControl, BorderLayout.CENTER);
    
  }
  
  private void addListeners() {
    metaMatrixSelector.addItemListener(metaMatrixSelectorItemListener);
    dataTypeSelector.addActionListener(dataTypeSelectorActionListener);
    extractorControl.addGraphTypeChangeListener(extractorControlGraphTypeChangeListener);
  }
  
  private void removeListeners() {
    metaMatrixSelector.removeItemListener(metaMatrixSelectorItemListener);
    dataTypeSelector.removeActionListener(dataTypeSelectorActionListener);
    extractorControl.removeGraphTypeChangeListener(extractorControlGraphTypeChangeListener);
  }
  
  protected void fireGraphTypeChange(GraphType graphType) {
    GraphTypeChangeListener[] listeners = listenerList.getListeners(GraphTypeChangeListener.class);
    for (GraphTypeChangeListener l : listeners) {
      l.graphTypeChanged(graphType);
    }
  }

  public void addGraphTypeChangeListener(GraphTypeChangeListener l) {
    listenerList.add(GraphTypeChangeListener.class, l);
  }
   
  /**
   * Revalidate and repaint are needed because the child panel inside the extractor control was
   * replaced.
   */
  protected void updateExtractor() {
    DataType dataType = (DataType) dataTypeSelector.getSelectedItem();
    extractorControl.setDataType(dataType);
    
    revalidate();
    repaint();
  }

  /**
   * Listeners are detached while the boxes are filled and the data type reset, so those changes
   * trigger nothing. Clearing the selection before choosing index 0 makes it a real change, so the
   * item listener fires, builds the sub-forms for the first meta-network and applies SELECT_ME,
   * leaving the form area empty. Relies on the meta-network box holding at least one item.
   */
  public void initialize(IMetaMatrixSeries metaMatrixList) {
    removeListeners();
    ComboBoxUtils.populate(metaMatrixSelector, metaMatrixList);
    dataTypeSelector.setSelectedItem(DataType.SELECT_ME);
    addListeners();
    metaMatrixSelector.setSelectedItem(null);
    metaMatrixSelector.setSelectedIndex(0);
  }
  
  /**
   * Checks run in order meta-network, data type, then the visible form's own checks; the first
   * failure shows a dialog, focuses the offending box and returns false.
   */
  public boolean validateControlState() {
    if (metaMatrixSelector.getSelectedItem() == null) {
      JOptionPane.showMessageDialog(parent,
          "Please select a dependent meta-network.",
          "No Meta-Network Selected",
          JOptionPane.ERROR_MESSAGE);
      metaMatrixSelector.requestFocus();
      
      return false;
    }
    
    Object selectedItem = dataTypeSelector.getSelectedItem();
    if (selectedItem == DataType.SELECT_ME || selectedItem == null) {
      JOptionPane.showMessageDialog(parent,
          "Please select a dependent data type.",
          "No Data Type Selected",
          JOptionPane.ERROR_MESSAGE);
      dataTypeSelector.requestFocus();
      
      return false;
    }
    
    if (!extractorControl.validateControlState()) {
      return false;
    }
    
    return true;
  }
  
  public MetaMatrix getDependentMetaMatrix() {
    return (MetaMatrix) metaMatrixSelector.getSelectedItem(); 
  }
  
  /**
   * Call only after validateControlState succeeds, because populateExtractor reads the selected
   * items without null checks.
   */
  public Extractor getExtractor() {
    Extractor e = new Extractor();
    e.setMetaNetworkId(new MetaNetworkIdentifier(getDependentMetaMatrix()));
    extractorControl.populateExtractor(e); 
    
    return e;
  }
  
  public void populateExtractors(Extractors extractors) {
    extractors.setDependent(getExtractor());
  }
  
  /**
   * The data type box keeps its selection here, while the extractor control goes back to
   * SELECT_ME.
   */
  public void reset() {
    ComboBoxUtils.reset(metaMatrixSelector);
    extractorControl.reset();
  }

  public GraphType computeGraphType() {
    return extractorControl.computeGraphType();
  }

}
