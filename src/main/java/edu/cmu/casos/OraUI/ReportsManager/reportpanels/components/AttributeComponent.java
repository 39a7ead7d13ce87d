package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/** A component allowing users to pick an attribute and (optionally) a valid
 * value for that attribute.  If a series of metamatrices is passed to this
 * component, then the aggregated attributes contained in that series will
 * be displayed.
 */
public class AttributeComponent extends JComponent implements ItemListener {
	private static final String SELECT_ID = "<Select an attribute...>"; // what's displayed for default attribute

	private static AlphanumComparator ALPHANUM_COMPARATOR = new AlphanumComparator();
	/**
	 * With the post-increment test, a cutoff of 3 lets the first four metamatrices of a series
	 * through and stops at the fifth.
	 */
	private static final int META_MATRIX_SERIES_CUTOFF = 3;

	// UI components
	// FIXME: CONVERT TO COMBOBOX SELECTOR CLASS
	private JComboBox idCombo;
	/**
	 * The combo is held both directly and inside this labeled wrapper. Both references point to
	 * the same JComboBox.
	 */
	private LabeledComponent<JComboBox> idControl;
	private JComboBox valueCombo;
	private LabeledComponent<JComboBox> valueControl;

	// the most recently selected series of metamatrix (meta-metamatrix, if you will...)
	private Iterable<MetaMatrix> metaMatrices;

	private EnumMap<IPropertyIdentity.Type, Boolean> attributeTypesToShowMap = new EnumMap<IPropertyIdentity.Type, Boolean>(IPropertyIdentity.Type.class);
	private List<String> nodesetIds = new ArrayList<String>();

	// {@link #setDisplayValueCombobox(boolean) Get/Set Display Value Combobox}
	private boolean displayValueCombobox = true;

	public AttributeComponent() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		idCombo = new JComboBox();
		idCombo.addItemListener(this);
		idControl = new LabeledComponent<JComboBox>("Name:", idCombo);

		valueCombo = new JComboBox();
		valueControl = new LabeledComponent<JComboBox>("Value:", valueCombo);

		setShowAllPropertyTypes(true);

		layoutControls();
	}

	/**
	 * removeAll comes first so repeated calls do not add the controls twice.
	 */
	private void layoutControls() {
		removeAll();
		add(WindowUtils.alignLeft(idControl));
		if (isDisplayValueCombobox()) {
			add(Box.createHorizontalStrut(5));
			add(WindowUtils.alignLeft(valueControl));
		}
	}

	private void setShowAllPropertyTypes(boolean showAll) {
		for (IPropertyIdentity.Type type : IPropertyIdentity.Type.values()) {
			attributeTypesToShowMap.put(type, showAll);
		}
	}

	public JComboBox getIdControl()
	{
		return idCombo;
	}

	public JComboBox getValueControl()
	{
		return valueCombo;
	}

	/** Set this to true to ensure that only categorical attributes are shown */
	public void setCategoricalOnly(boolean categoricalOnly) {
		// True leaves only the two categorical types on. False turns every type back on and
		// discards earlier setShowAttributeOfType choices. Either way, it takes effect at the next
		// populateControls.
		if(categoricalOnly) {
			setShowAllPropertyTypes(false);
			attributeTypesToShowMap.put(IPropertyIdentity.Type.CATEGORY_NUMBER, true);
			attributeTypesToShowMap.put(IPropertyIdentity.Type.CATEGORY_TEXT, true);
		} else {
			setShowAllPropertyTypes(true);
		}
	}

	/** Show or hide attributes of a given type in the combo box */
	public void setShowAttributeOfType(IPropertyIdentity.Type type, boolean show) {
		attributeTypesToShowMap.put(type, show);
	}

	/** Set an etched border
	 */
	public void setEtchedBorder() {
		setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEtchedBorder(),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)));
	}

	/** Set an empty border
	 */
	public void setEmptyBorder() {
		setBorder(BorderFactory.createEmptyBorder());
	}

	/**
	 * Get whether the 'Value' combobox is displayed or not.Default is true.
	 *
	 * @return true if the 'Value' combobox is displayed.
	 */
	public boolean isDisplayValueCombobox() {
		return displayValueCombobox;
	}

	/**
	 * Set whether the 'Value' combobox is displayed or not.Default is true.
	 *
	 * @param displayValueCombobox flag indicating whether or not the 'Value' combobox should be displayed.
	 */
	public void setDisplayValueCombobox(boolean displayValueCombobox) {
		this.displayValueCombobox = displayValueCombobox;
		layoutControls();
	}

	/**
	 * Set the list of nodeset ids to use when populating the attribute
	 * names and values combo boxes.  If the list is empty, then all nodesets
	 * will be used.
	 * 
	 * @param nodesetIds list of nodeset ids to use, may be empty
	 * @see #setAllNodesetIds()
	 */
	public void setNodesetIds(List<String> nodesetIds) {
		// The list is kept by reference, not copied.
		this.nodesetIds = nodesetIds;
	}

	/** Request based on all the nodeset ids */
	public void setAllNodesetIds() {
		// Clears the list in place, so a list passed to setNodesetIds is emptied too.
		nodesetIds.clear();
	}

	/**
	 * Set the label text of the combo box labels for the id combo box
	 * @param str  text to display e.g. "Id:" or "Name:"
	 */
	public void setLabel(String str) {
		idControl.getLabel().setText(str);
	}

	/**
	 * Set the selected item in the id combo box to the item that
	 * contains the passed string id.  The first such item found will be selected;
	 * if the string is not found, no selection will be made.
	 *
     * @param id identifier to select.
	 * @return  true if the id was found, false if not
	 */
	public boolean setSelectedId(String id) {
		for (int i = 0; i < idControl.getComponent().getItemCount(); i++) {
			// Items are cast to String and compared in sorted combo order, so a partial match
			// earlier in the list wins over an exact match later.
			String comboBoxStr = ((String) idControl.getComponent().getItemAt(i)).toLowerCase();
			// this is heuristic -- accept an exact or a partial, case-insensitive match
			if (comboBoxStr.equals(id.toLowerCase()) || comboBoxStr.contains(id.toLowerCase())) {
				idControl.getComponent().setSelectedIndex(i);
				return true;
			}
		}
		return false;    // if we got here, we never found it
	}

	/**
	 * Return the selected id.
	 * May return an empty string if an id was not successfully set via
	 * {@link #setSelectedId(String)} or {@link #isValidAttributeSelected()} is false.
	 * 
	 * @return the selected id.
	 */
	public String getId() {
		String selectedId = new String();

		if (isValidAttributeSelected()) {
			selectedId = idCombo.getSelectedItem().toString();
		}
        
		return selectedId;
	}

	/**
	 * Get the value of the atttribute.
	 * May be empty if this Component has not been told to display a the
	 * attribute values combo box
	 *
	 * @return  the selected item in the value combo, or an empty string if the value combo is disabled or no item is selected.
	 * @see #isValidAttributeSelected
	 * @see #setDisplayValueCombobox
	 */
	public String getValue() {
		String value = new String();

		if (valueCombo.isEnabled()) {
			Object valueObject = valueCombo.getSelectedItem();
			if (valueObject != null) {
				value = (String) valueObject;
			}
		}

		return value;
	}

	/**
	 * When this routine is called, idControl, valueControl, and value are
	 * disabled or enabled
	 * @param enabled
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// The value combo is enabled along with the id combo. The SELECTED event in
		// itemStateChanged can then disable it again.
		super.setEnabled(enabled);
		idCombo.setEnabled(enabled);
		valueCombo.setEnabled(enabled);
	}

	/**
	 * Populates the combo boxes with the attributes of all nodesets of the metamatrix.
	 *
	 * @param metaMatrix the metamatrix to use to populate the combos
	 */
	public void populateControls(MetaMatrix metaMatrix) {
		List<MetaMatrix> l = new ArrayList<MetaMatrix>();
		l.add(metaMatrix);
		// Still filtered by the nodesetIds field through useNodeset.
		populateControls(l, metaMatrix.getNodesetIds());
	}

	/**
	 * Populates the combo boxes with the attributes of the given nodesets;
	 * the component is disabled if there are no attributes.
	 *
	 * @param metaMatrices the series of metamatrices to use to populate the combos
	 */
	public void populateControls(Iterable<MetaMatrix> metaMatrices, List<String> nodesetIds) {
		this.metaMatrices = metaMatrices;
		// Keeps the item events fired while clearing the combos from reaching itemStateChanged.
		idCombo.removeItemListener(this);

		// compute the UNION of all attributes and use that to populate the id combo
		Set<String> allAttributesInMetaMatrices = new HashSet<String>();

		int numMetaMatricesProcessed = 0;
		for (MetaMatrix metaMatrix : metaMatrices) {
			// The same cutoff is used in populateValue, so names and values come from the same
			// leading metamatrices.
			if (numMetaMatricesProcessed++ > META_MATRIX_SERIES_CUTOFF) {
				break;
			}

			for (String nodesetId : nodesetIds) {
				Nodeset ns = metaMatrix.getNodeset(nodesetId);

				// A nodeset id missing from a metamatrix yields null, and useNodeset skips it.
				if(useNodeset(ns)) {
					for (Map.Entry<IPropertyIdentity.Type, Boolean> typeEntry : attributeTypesToShowMap.entrySet()) {
						if (typeEntry.getValue()) {
							IPropertyIdentity.Type type = typeEntry.getKey();
							allAttributesInMetaMatrices.addAll(ns.getNodePropertyNames(type));
						}
					}
				}
			}
		}
		idCombo.removeAllItems();
		valueCombo.removeAllItems();
		// Re-added before items go in. Adding SELECT_ID to the empty combo selects it and fires
		// SELECTED, which disables the value combo.
		idCombo.addItemListener(this);

		// if we have no attributes, set the id combobox appropriately
		boolean validAttributesExist = !allAttributesInMetaMatrices.isEmpty();
		setEnabled(validAttributesExist);
		if (validAttributesExist) {
			List<String> sortedList = new ArrayList<String>(allAttributesInMetaMatrices);
			// Natural String order, which is case-sensitive, unlike the alphanumeric order used
			// for values.
			Collections.sort(sortedList);
			idCombo.removeAllItems();

			if (sortedList.size() > 0) {
				idCombo.addItem(SELECT_ID);
			}

			for (String id : sortedList) {
				idCombo.addItem(id);
			}
		} else {
			idCombo.addItem("<There are no attributes>");
			valueCombo.addItem("<None exist>");
			return;
		}

		// populate the values for the initially selected attribute
		String attributeId = idCombo.getSelectedItem().toString();
		if (attributeId != null) {
			populateValue(attributeId);
		}

		// WARNING: DO NOT setEnabled so that it matches what the values combo box is!
	}

	private void populateValue(String attributeName) {
		valueCombo.removeAllItems();

		int numMetaMatricesProcessed = 0;

		// compute the UNION of all values and use that to populate the value combo
		Set<String> allValuesInMetaMatrices = new HashSet<String>();
		for (MetaMatrix metaMatrix : metaMatrices) {
			if (numMetaMatricesProcessed++ > META_MATRIX_SERIES_CUTOFF) {
				break;
			}

			for (Nodeset ns : metaMatrix.getNodesets()) {
				if(useNodeset(ns)) {
					for (OrgNode orgNode :  ns.getNodeList()) {
						String value = orgNode.getPropertyValue(attributeName);
						// Blank and whitespace-only values are dropped. Duplicates collapse only
						// on exact, case-sensitive equality.
						if (value != null && value.trim().length() > 0) {
							allValuesInMetaMatrices.add(value);
						}
					}
				}
			}
		}

		List<String> valueList = new ArrayList<String>(allValuesInMetaMatrices);
		// Alphanumeric order puts "2" before "10".
		Collections.sort(valueList, ALPHANUM_COMPARATOR);

		for (String value : valueList) {
			valueCombo.addItem(value);
		}
	}

	/**
	 * Called when the item selection changes.  Enables/disables value control
	 * depending on whether it's the dummy (not set) value or not.
	 *
	 * @param itemEvent  the selection change event
	 */
	@Override
	public void itemStateChanged(ItemEvent itemEvent) {
		if (itemEvent.getSource() == idCombo) {
			if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
				// if it's a valid attribute, enable the control and dynamically populate the values
				if (isValidAttributeSelected()) {
					valueCombo.setEnabled(true);
					populateValue(getId());
				} else {
					valueCombo.setEnabled(false);
				}
			}
		}
	}

	/**
	 * If the selected id combo box item is NOT the default item,
	 * then the user has specified an attribute and any user selections should be used.
	 * Else, the user hasn't selected a valid attribute.
	 *
	 * @return false if there are no attributes selected by the user, true if there is
	 */
	public boolean isValidAttributeSelected()
	{
		// a disabled combo means there are no attributes
		if (idCombo.isEnabled() == false) {
			return false;
		}

		// if there's an object that isn't the default one, it's valid
		Object selectedItem = idCombo.getSelectedItem();
		if (selectedItem == null) {
			return false;
		}

		// A reference comparison; it holds because the combo contains this constant itself.
		if (selectedItem == SELECT_ID) {
			return false;
		}

		return true;
	}

	/**
	 * Returns whether the nodeset is one of those to take attributes from.
	 */
	private boolean useNodeset(Nodeset ns) {
		// A nodeset id list match is case-insensitive.
		if (null == ns) {
			return false;
		}

		// empty nodeset ids means use 'em all
		if (nodesetIds.isEmpty()) {
			return true;
		}

		// do it the hard way
		for (String id : nodesetIds) {
			if (id.equalsIgnoreCase(ns.getId())) {
				return true;
			}
		}

		return false;
	}
}
