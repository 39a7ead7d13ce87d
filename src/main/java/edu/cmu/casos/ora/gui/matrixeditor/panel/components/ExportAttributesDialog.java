/*
 * Gathers settings for exporting node attribute values to a table file: the output filename, the
 * attributes to include, and two filters for only nodes missing a value and only visible nodes.
 * The dialog itself writes nothing. A caller calls initialize(nodeset) to set the default filename
 * and attribute list, shows the dialog, and then reads the getters. Validation requires a filename
 * and at least one selected attribute.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.ora.gui.FileChooserUtils;
import edu.cmu.casos.ora.gui.mainview.OraFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ExportAttributesDialog extends OkayCancelCasosDialog
{

    private final JCheckBox includeOnlyBlankCheckBox = new JCheckBox("Only export nodes missing an attribute value");
    private final JCheckBox onlyExportVisibleNodes = new JCheckBox("Only export visible nodes");
    private final ItemSelector<IPropertyIdentity> propertySelector = new CheckboxItemSelector<IPropertyIdentity>(BorderLayout.EAST);
    private final CasosFileChooserTextField fileChooser;

    public ExportAttributesDialog(OraFrame parent)
    {
        super(parent, true, parent.getPreferencesModel());
        fileChooser = new CasosFileChooserTextField(parent.getController());
        // The chooser is set to save mode because the user names a file to write.
        fileChooser.setFileChooserType(JFileChooser.SAVE_DIALOG);

        setTitle("Export Attributes");
        setOkayButtonText("Export");
        layoutControls();
    }

    public void initialize(Nodeset nodeset)
    {
        // The default filename is the nodeset's container, a hyphen, and the nodeset ID.
        fileChooser.getCasosFileChooser().setFilename(nodeset.getContainer() + "-" + nodeset.getId());
        
        // Each identity is cast to PropertyIdentity for the selector. An identity of another
        // implementing type would throw ClassCastException here.
        List<PropertyIdentity> properties = new ArrayList<PropertyIdentity>();
        for(IPropertyIdentity pi : nodeset.getPropertyIdentities()) {
            properties.add((PropertyIdentity)pi);
        }
        propertySelector.initialize(properties);
        
    }

    private void layoutControls()
    {
        fileChooser.setLabel("");
        // Configures the file chooser for table files before it is placed in the layout.
        FileChooserUtils.configureTableFile(fileChooser.getCasosFileChooser());
        
        WindowUtils.VerticalBoxPanel north = new WindowUtils.VerticalBoxPanel();
        north.alignLeft("<html>" + "Use this dialog to export node attribute values to a file. " +
            "Select one or more attributes and whether to save only those with missing values.");
        north.strut(10);
        north.alignLeft("<html>" + "Select an output file:");
        north.strut(3);
        north.alignLeft(fileChooser);
        north.strut(5);
        north.alignLeft(includeOnlyBlankCheckBox);
        north.strut(5);
        north.alignLeft(onlyExportVisibleNodes);
        north.strut(10);
        setNorthComponent(north);
        
        WindowUtils.VerticalBoxPanel center = new WindowUtils.VerticalBoxPanel();
        center.alignLeft("<html>" + "Select the node attributes to export:");    
        center.strut(5);
        center.alignLeft(propertySelector);
        center.strut(5);
        setCenterComponent(center);

    }

    public boolean isExportOnlyNodesWithBlankValues()
    {
        return includeOnlyBlankCheckBox.isSelected();
    }

    public boolean isExportOnlyVisibleNodes()
    {
        return onlyExportVisibleNodes.isSelected();
    }

    /**
     * Returns the items currently checked in the selector. isValidControlState requires this list
     * to be non-empty.
     */
    public List<IPropertyIdentity> getPropertyIdentityList() {
        return propertySelector.getSelectedItems();
    }
    
    @Override
    protected void setDefaultBounds()
    {
        setBounds(0, 0, 400, 500);
    }

    @Override
    protected boolean isValidControlState()
    {
        // Checks the name built by getExportFilename, so it tests the same value a caller
        // receives.
        if (getExportFilename().isEmpty())
        {
            JOptionPane.showMessageDialog(this, "Please select a filename.", "No Filename", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        if(getPropertyIdentityList().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select at least one attribute.", "No Attributes Selected", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    public String getExportFilename()
    {
        // Asks FileChooserUtils for the chosen name together with the TSV format's extension.
        return FileChooserUtils.getFilenameWithExtension(fileChooser.getCasosFileChooser(), OraFileFormat.TSV);
    }
}
