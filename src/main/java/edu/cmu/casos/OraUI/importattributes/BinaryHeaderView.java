/*
 * A Swing panel that collects the settings for one binary attribute: its name, its property type,
 * and the text values that stand for member and non-member. Construct it first, optionally call
 * initialize to suggest a name from a header list, then read the getters. Each getter reads the
 * current control contents at the moment it is called, and none of them checks or converts the
 * text.
 */
package edu.cmu.casos.OraUI.importattributes;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BinaryHeaderView extends JPanel
{
    private JTextField nameSelector = new JTextField("");
    /**
     * The combo box lists every Type constant in declaration order.
     */
    private JComboBox<IPropertyIdentity.Type> typeSelector = new JComboBox<IPropertyIdentity.Type>(IPropertyIdentity.Type.values());
    /**
     * The defaults "1" and "0" are plain text and are handed back exactly as typed.
     */
    private JTextField memberValueField = new JTextField("1");
    private JTextField nonMemberValueField = new JTextField("0");
    
    public BinaryHeaderView()
    {
        super(new BorderLayout());
        layoutControls();
        // Selected after layout so the combo box shows this type by default instead of the first
        // enum value.
        typeSelector.setSelectedItem(IPropertyIdentity.Type.CATEGORY_NUMBER);
    }
    
    public void initialize(HeaderListModel headerListModel)
    {
        // Suggests the first header's name as the attribute name; an empty model leaves the field
        // blank.
        if (headerListModel.getSize() > 0)
        {
            List<Header> headers = headerListModel.getHeaderList();
            nameSelector.setText(headers.get(0).getName());
        }
    }
    
    private void layoutControls()
    {
        AbstractFormPanel form = new AbstractFormPanel();
        
        // The name field and the type combo box share one labeled row.
        form.addLabeledComponent(form, "Attribute name:", 
                WindowUtils.alignLeft(form, nameSelector, 
                        5, "Type:", typeSelector));
        form.addLabeledComponent(form, "Member value:", memberValueField);
        form.addLabeledComponent(form, "Non-Member value:", nonMemberValueField);
        // NORTH keeps the form at its preferred height at the top instead of stretching it to fill
        // the panel.
        add(form, BorderLayout.NORTH);
    }
    
    public String getPropertyName()
    {
        return nameSelector.getText();
    }
    
    public Type getPropertyType()
    {
        // The cast matches because the combo box model holds only Type constants.
        return (Type) typeSelector.getSelectedItem();
    }
    
    public String getMemberValue()
    {
    	return memberValueField.getText();
    }
    
    public String getNonMemberValue()
    {
    	return nonMemberValueField.getText();
    }
    private void validateValues()
    {
        
    }
}
