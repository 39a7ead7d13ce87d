/*
 * Editor for one independent variable: a meta-network selector on top, a data-type combo in the
 * middle and an ExtractorControl filling the rest. A change in either selector runs
 * updateExtractor. That method re-initializes the control with the union types of the whole series
 * or of the one chosen meta-matrix, then passes it the selected data type. initialize supplies the
 * series and graph type and rebuilds the data-type choices. getExtractor turns the current
 * selections into an Extractor.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;

import info.clearthought.layout.TableLayout;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class IndependentExtractorItem extends JComponent {
    final Window parent;
    private MetaNetworkIdentifierSelector metaMatrixSelector;
    /**
     * Starts with every DataType, and initialize may narrow the list.
     */
    private final JComboBox<DataType> dataTypeSelector = new JComboBox<DataType>(DataType.values());

    private ExtractorControl extractorControl;
    private IMetaMatrixSeries series;
    private UnionMetaMatrix.GraphType graphType;

    IndependentExtractorItem(Window parent, OraMeasuresModel measuresModel) {
        super();
        this.parent = parent;

        this.metaMatrixSelector = new MetaNetworkIdentifierSelector();
        this.extractorControl = new ExtractorControl(parent, measuresModel);

        final double[][] size = { { TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL } };
        TableLayout layout = new TableLayout(size);
        layout.setVGap(5);

        setLayout(layout);

        WindowUtils.VerticalBoxPanel temp = new WindowUtils.VerticalBoxPanel();
        temp.alignLeft("Extract the data from which meta-networks?");
        temp.strut(3);
        temp.alignLeft(metaMatrixSelector);
        add(temp, "0,0");

        temp = new WindowUtils.VerticalBoxPanel();
        temp.alignLeft("Select the type of data to extract:");
        temp.strut(3);
        temp.alignLeft(dataTypeSelector);
        add(temp, "0,1");

        add(extractorControl, "0,2");

        // Runs before initialize while series is still null; updateExtractor swallows any
        // resulting failure.
        configure();
        updateExtractor();
    }

    void initialize(IMetaMatrixSeries series, UnionMetaMatrix.GraphType graphType) throws Exception {
        this.series = series;
        this.graphType = graphType;

        // Clearing and refilling the combo can fire its action listener, which runs
        // updateExtractor while the list is being rebuilt.
        dataTypeSelector.removeAllItems();

        // A null or unimodal graph type offers every data type; a multimodal one offers only the
        // SELECT_ME placeholder and NETWORK.
        if (graphType == null || graphType.isUnimodal()) {
            for (DataType type : DataType.values()) {
                dataTypeSelector.addItem(type);
            }
        } else {
            // multi-mode graph types only offer network data
            dataTypeSelector.addItem(DataType.SELECT_ME);
            dataTypeSelector.addItem(DataType.NETWORK);
        }

        // TODO update list of meta networks based on union graph type selection.
        metaMatrixSelector.initialize(series);

        extractorControl.initialize(new UnionMetaMatrix.MetaMatrixUnionTypes(series), graphType);

        // Runs after the meta-network selector is refreshed, so the control reflects that
        // selector's current choice.
        updateExtractor();
    }

    public boolean validateControlState() {
        // The SELECT_ME placeholder is not a real choice. The user is told, and focus returns to
        // the combo before the control's own checks run.
        if (dataTypeSelector.getSelectedItem() == DataType.SELECT_ME) {
            JOptionPane.showMessageDialog(parent, "Please select a data type.",
                    "No Data Type Selected", JOptionPane.ERROR_MESSAGE);
            dataTypeSelector.requestFocus();

            return false;
        }		
		if(!extractorControl.validateControlState()) {
			return false;
		}
		return true;
	}


	public boolean isAppliesAll() {
		return metaMatrixSelector.isAppliesAll();
	}

    void configure() {
        metaMatrixSelector.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                try {
                    updateExtractor();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

        dataTypeSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateExtractor();
            }
        });

        // Sets the control's initial data type; updateExtractor later replaces it with the combo's
        // selection.
        extractorControl.setDataType(DataType.NETWORK);
    }

    protected void updateExtractor() {
        try {
            // An applies-all selection builds union types from the whole series, and otherwise
            // from the one selected meta-matrix. Failures are dropped so that the data type is
            // still applied afterward.
            if (metaMatrixSelector.isAppliesAll()) {
                extractorControl.initialize(new UnionMetaMatrix.MetaMatrixUnionTypes(series), graphType);
            } else {
                extractorControl.initialize(new UnionMetaMatrix.MetaMatrixUnionTypes(metaMatrixSelector.getSelectedMetaMatrix()), graphType);
            }
        } catch (Exception e) {
            // do nothing
        }
        extractorControl.setDataType((DataType) dataTypeSelector.getSelectedItem());

        revalidate();
        repaint();
    }

    /**
     * Returns a new Extractor on each call, either marked for all meta-networks or tied to the
     * selected identifier, with the remaining settings filled in by the control.
     */
    Extractor getExtractor() {
        final Extractor extractor = new Extractor();

        if (metaMatrixSelector.isAppliesAll()) {
            extractor.setAllMetaNetworks(true);
        } else {
            extractor.setMetaNetworkId(metaMatrixSelector.getSelectedIdentifier());
        }

        extractorControl.populateExtractor(extractor);

        return extractor;
    }

    /**
     * Clears the controls and the series; the graph type is kept until the next initialize.
     */
    public void reset() {
        extractorControl.reset();
        metaMatrixSelector.reset();
        extractorControl.reset();

        series = null;
    }
}
