/*
 * Fills a chart dialog with a nodeset's attributes and draws their value distributions through the
 * shared ChartController. setVisible stores the nodeset. handleChartTypeSelected then lists the
 * attributes that suit the current chart kind: categorical or date attributes for one kind,
 * numerical ones for the other. updateChartPanel asks the controller to tally the chosen attribute
 * across the nodeset's nodes. Each rebuild clears the controller before new data is loaded.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.charts;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttributeValueChartDialog extends EditorChartDialog<Nodeset>
{

    public AttributeValueChartDialog(Window window, ChartController chartController)
    {
        super(window, chartController);
    }

    public List<IPropertyIdentity> getCategoricalIdentities(IPropertyIdentityContainer c)
    {
        List<IPropertyIdentity> categoricalIdentities = new ArrayList<IPropertyIdentity>();
        // The raw Collection cast lets the untyped result of getPropertyIdentities be iterated as
        // property identities, and the returned list keeps that iteration order.
        for (IPropertyIdentity pi : (Collection<IPropertyIdentity>) (Collection) c.getPropertyIdentities()) {
            // add categorical attributes
            if (chartController.isCategorical(pi)) categoricalIdentities.add(pi);
        }
        return categoricalIdentities;
    }

    public List<IPropertyIdentity> getNumericalIdentities(IPropertyIdentityContainer c)
    {
        List<IPropertyIdentity> numericIdentities = new ArrayList<IPropertyIdentity>();
        for (IPropertyIdentity pi : (Collection<IPropertyIdentity>) (Collection) c.getPropertyIdentities()) {
            // add attributes that have numerical values
            if (pi.getType().isNumerical()) numericIdentities.add(pi);
        }
        return numericIdentities;
    }

    public void setVisible(Nodeset n)
    {
        setObject(n);
        setDataTypes(new Object[0]);
        setTitle("Attribute Charts");
        // Runs before the dialog appears, so the data selector and chart already match the nodeset
        // when it is shown.
        handleChartTypeSelected();
        super.setVisible(true);
    }
    
    protected void handleChartTypeSelected()
    {
        List<IPropertyIdentity> ids = new ArrayList<IPropertyIdentity>();
        if (isCategorical()) ids.addAll(getCategoricalIdentities(object));
        else ids.addAll(getNumericalIdentities(object));
        
        setDataTypes(ids.toArray());
        chartController.clear();
        setChart();
    }
    
    protected void updateChartPanel()
    {
        chartController.clear();
        IPropertyIdentity idData = (IPropertyIdentity) getDataType();
        // A null data type leaves the controller empty, so setChart receives no series; passing
        // false keeps blank or missing values out of the tally.
        if (idData != null) {
            if (isCategorical()) chartController.setNodePropertyCategoricalData(object, idData.getId(), false);
            else chartController.setNodePropertyHistogramData(object, idData.getId(), false);
        }
        setChart();
    }
}
