/*
 * Holds one form per extractor kind, network, attribute value and measure value, built once and
 * reused, and shows only the form matching the current data type inside an inner panel. initialize
 * passes the union types to all three forms, and one relay listener forwards graph-type changes
 * from any of them to this panel's listeners. After validateControlState passes, populateExtractor
 * copies the visible form's choices into an Extractor.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix.GraphType;
import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix.MetaMatrixUnionTypes;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;

import info.clearthought.layout.TableLayout;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ExtractorControl extends JPanel {
  final Window parent;
  
  /**
   * Starts as NETWORK; setDataType ignores null, so this field always holds a value.
   */
  private DataType dataType = DataType.NETWORK;
  private NetworkExtractorControl networkExtractorControl;
  private AttributeValueExtractorControl attributeValueExtractorControl;
  private MeasureValueExtractorControl measureValueExtractorControl;
  private JPanel currentExtractorPanel = new JPanel();

  ExtractorControl(Window window, OraMeasuresModel measuresModel) {
    this.parent = window;
    
    networkExtractorControl = new NetworkExtractorControl(window);
    attributeValueExtractorControl = new AttributeValueExtractorControl(window);
    measureValueExtractorControl = new MeasureValueExtractorControl(window, measuresModel);

    // One filling column and one row of preferred height; each container gets its own TableLayout
    // built from these sizes, and its child goes in cell 0,0.
    double[][] sizes = {
        {TableLayout.FILL},
        {TableLayout.PREFERRED}};

    setLayout(new TableLayout(sizes));
    add(currentExtractorPanel, "0,0");

    TableLayout tableLayout = new TableLayout(sizes);
    currentExtractorPanel.setLayout(tableLayout);
    
    // One shared relay for all three forms, so events from a hidden form also reach listeners; for
    // example initialize on the attribute form fires even while the network form is shown.
    GraphTypeChangeListener graphTypeChangeListener = new GraphTypeChangeListener() {

			@Override
			public void graphTypeChanged(GraphType graphType) {
				fireGraphTypeChangeEvent(graphType);
			}
    	
    };

    networkExtractorControl.addGraphTypeChangeListener(graphTypeChangeListener);
    measureValueExtractorControl.addGraphTypeChangeListener(graphTypeChangeListener);
    attributeValueExtractorControl.addGraphTypeChangeListener(graphTypeChangeListener);
  }

  public void initialize(MetaMatrixUnionTypes metaMatrixUnionTypes, GraphType graphType) {
    networkExtractorControl.initialize(metaMatrixUnionTypes, graphType);
    attributeValueExtractorControl.initialize(metaMatrixUnionTypes, graphType);
    measureValueExtractorControl.initialize(metaMatrixUnionTypes, graphType);
  }

  protected void fireGraphTypeChangeEvent(GraphType graphType) {
    GraphTypeChangeListener[] listeners = listenerList.getListeners(GraphTypeChangeListener.class);
    for (GraphTypeChangeListener l : listeners) {
      l.graphTypeChanged(graphType);
    }
  }

  public void addGraphTypeChangeListener(GraphTypeChangeListener l) {
    listenerList.add(GraphTypeChangeListener.class, l);
  }


  public void removeGraphTypeChangeListener(GraphTypeChangeListener l) {
    listenerList.remove(GraphTypeChangeListener.class, l);
  }


  public DataType getDataType() {
    return dataType;
  }

  public void setDataType(DataType dataType) {
    // Null is ignored; for SELECT_ME getExtractorControl returns null, so the inner panel is left
    // empty.
    if (dataType == null) return;

    this.dataType = dataType;

    currentExtractorPanel.removeAll();

    AbstractExtractorControl extractorPanel = getExtractorControl();
    if (extractorPanel != null) {
      currentExtractorPanel.add(extractorPanel, "0,0");
    }

    currentExtractorPanel.revalidate();
  }

	public boolean validateControlState() {
		// Once SELECT_ME is excluded, every remaining data type maps to a form, so
		// getExtractorControl returns one below.
		if (getDataType() == DataType.SELECT_ME || getDataType() == null) {
			JOptionPane.showMessageDialog(parent,    
					"Please select a data type.",
					"No Data Type Selected",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (!getExtractorControl().validateControlState()) {
			return false;
		}
	  return true;
	}

	/**
	 * Expects validateControlState to have passed, because selections are read without null
	 * checks. Construction follows the data type: ATTRIBUTE_VALUE_ROW_REPEATED yields ROW_REPEATED
	 * and its column variant COLUMN_REPEATED; NETWORK sets no construction, and SELECT_ME sets
	 * only the type.
	 */
	public void populateExtractor(Extractor e) {
		e.setType(getDataType());

		switch (e.getType()) {
		case ATTRIBUTE_VALUE_COLUMN_REPEATED:
		case ATTRIBUTE_VALUE_ROW_REPEATED:
			e.addNodesetId(attributeValueExtractorControl.getSelectedNodeset().getId());
			e.setAttributeId(attributeValueExtractorControl.getSelectedAttributeId().getId());
			e.setConstruction((e.getType() == DataType.ATTRIBUTE_VALUE_ROW_REPEATED) 
					? Construction.ROW_REPEATED : Construction.COLUMN_REPEATED); 
			e.setTransform(attributeValueExtractorControl.getSelectedTransform());
			break;
		case MEASURE_VALUE_COLUMN_REPEATED:
		case MEASURE_VALUE_ROW_REPEATED:
			e.addGraphId(measureValueExtractorControl.getSelectedGraph().getId());
			e.setMeasureId(measureValueExtractorControl.getSelectedMeasure().getId());
			e.setConstruction((e.getType() == DataType.MEASURE_VALUE_ROW_REPEATED)
					? Construction.ROW_REPEATED : Construction.COLUMN_REPEATED); 
			e.setTransform(measureValueExtractorControl.getSelectedTransform());
			break;
		case NETWORK:
			e.addGraphId(networkExtractorControl.getSelectedNetwork().getId());
			e.setTransform(networkExtractorControl.getSelectedTransform());
			break;
		}
	}

	/**
	 * Row and column variants of a kind share one form; SELECT_ME falls through to null.
	 */
	private AbstractExtractorControl getExtractorControl() {
		switch (getDataType()) {
		case ATTRIBUTE_VALUE_COLUMN_REPEATED:
		case ATTRIBUTE_VALUE_ROW_REPEATED:
			return attributeValueExtractorControl;
		case MEASURE_VALUE_COLUMN_REPEATED:
		case MEASURE_VALUE_ROW_REPEATED:
			return measureValueExtractorControl;
		case NETWORK:
			return networkExtractorControl;
		}
		
		return null;
	}
	
	public void reset() {
		// Switching to SELECT_ME first empties the visible area before the forms clear their
		// selections.
		setDataType(DataType.SELECT_ME);
		networkExtractorControl.reset();
		attributeValueExtractorControl.reset();
		measureValueExtractorControl.reset();
	}

	public GraphType computeGraphType() {
		AbstractExtractorControl extractorControl = getExtractorControl();
		return (extractorControl == null) ? null : extractorControl.computeGraphType();
	}
}
