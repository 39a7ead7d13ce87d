package edu.cmu.casos.OraUI.importattributes;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Creates and adds a list of header controls to the view.
 * <p>
 * The view lists:<br>
 * <ul>
 * <li>whether the column should be imported as an attribute (default is true).
 * <li>the attribute name (default is the header name).
 * <li> the property identity
 * </ul>
 *
 */
public class HeaderView extends JPanel
{
    private HeaderListModel headerListModel;
    private List<ColumnControl> columnControlList;
    private ColumnControl nodeIdControl = null;
    
    public HeaderView(HeaderListModel headerListModel)
    {
        this.headerListModel = headerListModel;
        setLayout(new BorderLayout());
    }

    public void update()
    {
        createControls();
        layoutControls();
    }
    
    public void selectAll()
    {
    	for (ColumnControl cc: columnControlList)
    	{
    		// The node id column is excluded so it is never marked as an attribute by bulk
    		// selection.
    		if (cc != nodeIdControl)
    			cc.button.setSelected(true);
    	}
    }
    
    public void clearAll()
    {
    	for (ColumnControl cc: columnControlList)
    	{
    		if (cc != nodeIdControl)
    			cc.button.setSelected(false);
    	}
    }
    
    public void setNodeIdColumn(int column)
    {
    	nodeIdControl = null;
    	ColumnControl cc;
    	for (int i = 0; columnControlList != null && i < columnControlList.size(); i++)
    	{
    		cc = columnControlList.get(i);
    		// Disabling the id column makes getColumn mark it as non-attribute even if its box is
    		// checked.
    		cc.setEnabled(i != column);
        	if (column == i)
        		nodeIdControl = cc;
    	}
    	validate();
    	repaint();
    }
    
    /**
     * Creates a control for each header.
     */
    private void createControls()
    {
        columnControlList = new ArrayList<ColumnControl>();
        
        List<Header> headers = headerListModel.getHeaderList();
        
        for (final Header h: headers)
            columnControlList.add(new ColumnControl(h, true));
    }
    
    public List<Column> getColumnList()
    {
        List<Column> columns = new ArrayList<Column>();
        for (ColumnControl cc: columnControlList)
            columns.add(cc.getColumn());
        return columns;
    }
    
    /**
     * If the any of the attribute names match the existing property identity 
     * names in the container, this method sets the attribute type to the
     * values found in the container.
     * @param container
     */
    public void initializePropertyTypes(IPropertyIdentityContainer container)
    {
        IPropertyIdentity pi;
        for (ColumnControl cc: columnControlList)
        {
            pi = container.getPropertyIdentity(cc.getAttributeName());
            if (pi != null)
                cc.setAttributeType(pi.getType());
        }
    }
    
    private void layoutControls()
    {
        Box horizontalPane = Box.createHorizontalBox();
        
        for (ColumnControl cc: columnControlList)
        {
            // A strut goes between controls only, not before the first one.
            if (cc != columnControlList.get(0))
                horizontalPane.add(Box.createHorizontalStrut(3));
            
            cc.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
            horizontalPane.add(cc);
        }
        
        // Clears previous controls so repeated update calls do not stack duplicate panels.
        removeAll();
        add(horizontalPane, BorderLayout.NORTH);
    }
    
    /**
     * Creates controls for each header.
     */
    private class ColumnControl extends Box
    {
        private Header header;
        
        private JCheckBox button;
        
        private LabeledComponent<JComboBox> typeCombobox;
        
        ColumnControl(Header header, boolean selected)
        {
            super(BoxLayout.Y_AXIS);
            this.header = header;
            createControls(selected);
            layoutControls();
        }
        
        public void setEnabled(boolean b)
        {
        	super.setEnabled(b);
            button.setEnabled(b);
            typeCombobox.setEnabled(b);
        }
        
        /**
         * Gets the property identity type from the header name (Text,
         * Number, Text Category, and Number Category).
         */
        private IPropertyIdentity.Type getPropertyIdentityTypeFromHeader()
        {
            String hName = header.getName().toLowerCase();
            // The category types are tested first because their names can contain the plain type
            // name; "Number Category" also contains "number".
            if (hName.contains(IPropertyIdentity.Type.CATEGORY_NUMBER.toString().toLowerCase()))
                return Type.CATEGORY_NUMBER;
            if (hName.contains(IPropertyIdentity.Type.NUMBER.toString().toLowerCase()))
                return Type.NUMBER;
            if (hName.contains(IPropertyIdentity.Type.CATEGORY_TEXT.toString().toLowerCase()))
                return Type.CATEGORY_TEXT;
            if (hName.contains(IPropertyIdentity.Type.TEXT.toString().toLowerCase()))
                return Type.TEXT;
            
            // Headers naming no type default to text category.
            return IPropertyIdentity.Type.CATEGORY_TEXT;
        }
        
        private void createControls(boolean selected)
        {
            // Add the header name to the checkbox label
            button = new JCheckBox("<html><b>" + header.getName(), selected);               
            typeCombobox = new LabeledComponent<JComboBox>("Type:", 
                    new JComboBox<Type>(IPropertyIdentity.Type.values()));
            typeCombobox.getComponent().setSelectedItem(getPropertyIdentityTypeFromHeader());
            
            // The type controls are only enabled if the button is also enabled
            ButtonTriggerEnable bte = new ButtonTriggerEnable(button);
            bte.addReceiver(typeCombobox);
            bte.enableReceivers(selected);
        }
        
        private void layoutControls()
        {
            setMinimumSize(new Dimension(150, 100));
            typeCombobox.setBorder(new EmptyBorder(3, 3, 3, 3));
            add(WindowUtils.alignLeft(button));
            add(Box.createVerticalStrut(3));
            add(WindowUtils.alignLeft(typeCombobox));

        }

        boolean isSelected()
        {
            return button.isSelected();
        }
        
        /**
         * Gets the attribute name, which is inferred from the column header.
         * In cases where the header is followed by (Text Category), (Text),
         * (Number Category), or (Number), then the attribute name does not
         * include that suffix, which is indiscriminantly removed.
         */
        String getAttributeName()
        {
        	String n = header.getName();
        	int n2;
            // Only a suffix found after the start is cut; "Age (Number)" becomes "Age", but a
            // header starting with "(number)" is kept whole.
            if ((n2 = 
                    header.getName().toLowerCase().indexOf("(text category)")) > 0)
                n = header.getName().substring(0, n2).trim();
            else if ((n2 =
                    header.getName().toLowerCase().indexOf("(text)")) > 0)
                n = header.getName().substring(0, n2).trim();
            else if ((n2 =
                    header.getName().toLowerCase().indexOf("(number category)")) > 0)
                n = header.getName().substring(0, n2).trim();
            else if ((n2 =
                    header.getName().toLowerCase().indexOf("(number)")) > 0)
                n = header.getName().substring(0, n2).trim();
        	 return n;
        }
        
        public Type getAttributeType()
        {
            return (Type) typeCombobox.getComponent().getSelectedItem();
        }

        public void setAttributeType(Type t)
        {
            typeCombobox.getComponent().setSelectedItem(t);
        }
        Column getColumn()
        {
            Column col = new Column();
            col.setHeader(header);
            // A column is imported only if it is both enabled, so not the node id column, and
            // checked.
            col.setAttribute(isEnabled() && isSelected());
            col.setAttributeName(getAttributeName());
            col.setAttributeType(getAttributeType());
            return col;
        }
    }
}
