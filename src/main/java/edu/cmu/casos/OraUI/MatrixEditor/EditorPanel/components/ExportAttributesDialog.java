/*
 * Gathers the settings for a CSV export of node attributes. initialize fills the attribute
 * checklist from a nodeset, and two checkboxes add optional node filters. The file chooser
 * supplies the target path, which getExportFilename forces to a .csv extension.
 * isValidControlState blocks Okay until a file name and at least one attribute are given, and
 * callers then read the getters.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.CasosFileChooserTextField;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Dialog choosing node attributes, a CSV target file and node filters for an attribute export.
 */
public class ExportAttributesDialog extends OkayCancelCasosDialog
{
    /**
     * Both filter checkboxes start unticked, so by default every node is exported.
     */
    private final JCheckBox includeOnlyBlankCheckBox = new JCheckBox("Only export nodes missing an attribute value");
    private final JCheckBox onlyExportVisibleNodes = new JCheckBox("Only export visible nodes");
    private final ItemSelector<IPropertyIdentity> propertySelector = new CheckboxItemSelector<IPropertyIdentity>("East");
    /**
     * Declared final but built in the constructor, because it needs the frame's controller.
     */
    private final CasosFileChooserTextField fileChooser;

    public ExportAttributesDialog(OraFrame frame)
    {
        super(frame, true, frame.getPreferencesModel());
        fileChooser = new CasosFileChooserTextField(frame.getController());
        // Save mode lets the user name a file that does not exist yet.
        fileChooser.setFileChooserType(JFileChooser.SAVE_DIALOG);
        setTitle("Export Attributes");
        setOkayButtonText("Export");
        // Runs after the chooser is created, because the layout adds that component to the dialog.
        layoutControls();
    }

    /**
     * Must be called before the dialog is shown, or the attribute list stays empty.
     */
    public void initialize(Nodeset nodeset)
    {
        // Identities go into a list in the nodeset's iteration order, and the checklist shows them
        // in that order.
        List<IPropertyIdentity> pids = new ArrayList<IPropertyIdentity>();
        for (IPropertyIdentity pid : nodeset.getPropertyIdentities())
        {
            pids.add(pid);
        }
        propertySelector.initialize(pids);
    }

    private void layoutControls()
    {
        fileChooser.setLabel("Save to file: ");

        // Controls in north pane.
        Box box = Box.createVerticalBox();
        box.add(WindowUtils.alignLeft("<html>" +
                "Select the node attributes to export. You can choose to only include nodes that have at least " +
                "one missing value."));
        box.add(Box.createVerticalStrut(10));
        box.add(WindowUtils.alignLeft(fileChooser));
        box.add(Box.createVerticalStrut(5));
        box.add(WindowUtils.alignLeft(includeOnlyBlankCheckBox));
        box.add(Box.createVerticalStrut(5));
        box.add(WindowUtils.alignLeft(onlyExportVisibleNodes));
        box.add(Box.createVerticalStrut(10));
        setNorthComponent(box);

        // Controls in center pane.
        Box centerBox = Box.createVerticalBox();
        centerBox.add(WindowUtils.alignLeft("<html>Select the node attributes:"));
        centerBox.add(Box.createVerticalStrut(5));
        centerBox.add(WindowUtils.alignLeft(propertySelector));
        centerBox.add(Box.createVerticalStrut(5));
        setCenterComponent(centerBox);
    }

    /**
     * Reflects the checkbox at call time, so read it after the dialog closes with Okay.
     */
    public boolean isExportOnlyNodesWithBlankValues()
    {
        return includeOnlyBlankCheckBox.isSelected();
    }

    public boolean isExportOnlyVisibleNodes()
    {
        return onlyExportVisibleNodes.isSelected();
    }

    public List<IPropertyIdentity> getPropertyIdentityList()
    {
        // An empty list means no attribute is ticked, which the Okay check rejects.
        return propertySelector.getSelectedItems();
    }

    public String getExportFilename()
    {
        // Any chosen extension is replaced with .csv, e.g. "out.txt" becomes "out.csv"; an empty
        // name stays empty so validation can catch it.
        return fileChooser.getFilename().isEmpty() ? "" :
                FileUtils.getPathReplaceExtension(fileChooser.getFilename(), ".csv");
    }

    @Override
    protected void setDefaultBounds()
    {
        // Overrides the base default with a fixed 400 by 500 size at the screen origin.
        setBounds(0,0,400,500);
    }

    protected boolean isValidControlState()
    {
        // The file name is checked first, so with both fields empty only the file name message is
        // shown.
        if (getExportFilename().isEmpty())
        {
            JOptionPane.showMessageDialog(this, "Please select a filename.", "No Filename", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        // Reached only when a file name is present, so the two messages never appear together.
        if (getPropertyIdentityList().isEmpty())
        {
            JOptionPane.showMessageDialog(this, "Please select at least one attribute.", "No Attributes Selected",
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        return true;
    }
}
