package edu.cmu.casos.ora.gui.reports.panels.components;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * This class provides UI controls for choosing an id-value attribute pair. It
 * also provides the logic for populating the controls.
 * 
 */
public class AttributeComponent extends WindowUtils.VerticalBoxPanel implements ItemListener {
	private static final PropertyIdentity SELECT_ID = new PropertyIdentity("<Select an attribute...>");
	private static AlphanumComparator ALPHANUM_COMPARATOR = new AlphanumComparator(); 

	/** Max number of meta-matrices in a series we are willing to process */
	private static final int META_MATRIX_SERIES_CUTOFF = 10;

	// UI elements
	private JLabel idLabel = new JLabel("ID:");
	private JComboBox<IPropertyIdentity> idCombo = new JComboBox<IPropertyIdentity>();
	private JLabel valueLabel = new JLabel("Value:");
	private JComboBox<String> valueCombo = new JComboBox<String>();
	// Attribute types to show in combo. Map these values: Type:bool
	private EnumMap<IPropertyIdentity.Type, Boolean> attributeTypesToShowMap = new EnumMap<IPropertyIdentity.Type, Boolean>(IPropertyIdentity.Type.class);
	// The list of attribute ids to show in the combo
	private final List<IPropertyIdentity> attributeIds = new ArrayList<IPropertyIdentity>();
	// List of nodesets associated with the attributes
	private List<String> nodesetIds = new ArrayList<String>();
	// Controls orientation of display. Default to Horizontal.
	private boolean displayValueCombobox = true;
	private boolean displayHorizontal = true;
	private Iterable<MetaMatrix> metaMatrices;

	/** Initialize user interactions and UI */
	public AttributeComponent() {
		this.idCombo.addItemListener(this);
		this.setShowAllPropertyTypes(true);
		layoutControls();
	}

	public void reset() {
		metaMatrices = null;
	}

	private void layoutControls()
	{
		removeAll();
		if (isDisplayHorizontal())
		{
			if (isDisplayValueCombobox()) {
				alignLeft(idLabel, 3, idCombo, 5, valueLabel, 3, valueCombo);
			} else {
				alignLeft(idLabel, 3, idCombo);
			}
		}
		else {
			alignLeft(idLabel, 3, idCombo);
			if (isDisplayValueCombobox())
			{
				strut(3);
				alignLeft(valueLabel, 3, valueCombo);
			}
		}
	}
	/**
	 * Show or hide all property types
	 * 
	 * @param show
	 *            true to show all; false to hide all
	 */
	private void setShowAllPropertyTypes(boolean show) {
		// For each type in the enum...
		for (IPropertyIdentity.Type type : IPropertyIdentity.Type.values()) {
			this.attributeTypesToShowMap.put(type, show);
		}
	}

	/** Get the ID UI control */
	public JComboBox<IPropertyIdentity> getIdControl() {
		return this.idCombo;
	}

	/** Get the Value UI control */
	public JComboBox<String> getValueControl() {
		return this.valueCombo;
	}

	/**
	 * Show only categorical attributes. This is equivalent to calling:
	 * 
	 * <pre>
	 * setShowAllPropertyTypes(false);
	 * setShowAttributeOfType(Type.CATEGORY_NUMBER, true);
	 * setShowAttributeOfType(Type.CATEGORY_TEXT, true);
	 * </pre>
	 * 
	 * @param categoricalOnly
	 *            True to show only categorical; otherwise, restore all
	 */
	public void setCategoricalOnly(boolean categoricalOnly) {
		if (categoricalOnly) {
			this.setShowAllPropertyTypes(false);
			this.attributeTypesToShowMap.put(IPropertyIdentity.Type.CATEGORY_NUMBER, true);
			this.attributeTypesToShowMap.put(IPropertyIdentity.Type.CATEGORY_TEXT, true);
		} else {
			this.setShowAllPropertyTypes(true);
		}
	}

	/**
	 * Show the passed attribute types in the combo box.
	 * 
	 * @param type
	 *            The Property type to show or hide from the combo box
	 * @param show
	 *            True to show, false to hide
	 * @see edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type
	 */
	public void setShowAttributeOfType(IPropertyIdentity.Type type, boolean show) {
		this.attributeTypesToShowMap.put(type, show);
	}

	/**
	 * Set the etched border around the panel
	 */
	public void setEtchedBorder() {
		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
	}

	/**
	 * Remove the etched border around the panel
	 */
	public void setEmptyBorder() {
		this.setBorder(BorderFactory.createEmptyBorder());
	}

	/**
	 * True if the Value combo is to be displayed; false otherwise.
	 * 
	 */
	public boolean isDisplayValueCombobox() {
		return displayValueCombobox;
	}

	/**
	 * @param displayValueCombobox the displayValueCombobox to set
	 */
	public void setDisplayValueCombobox(boolean displayValueCombobox) {
		this.displayValueCombobox = displayValueCombobox;
		layoutControls();
	}

	/**
	 * @param vertical true to lay out the controls vertically
	 */
	public void setDisplayVertical(boolean vertical) {
		this.displayHorizontal = !vertical;
		layoutControls();
	}

	/**
	 * @return the displayHorizontal
	 */
	public boolean isDisplayHorizontal() {
		return displayHorizontal;
	}
	/**
	 * @return true if the controls are laid out vertically
	 */
	public boolean isDisplayVertical() {
		return !displayHorizontal;
	}
	/**
	 * Set the list of nodesets that first-col/second-col attributes will be associated with.
	 */
	public void setNodesetIds(List<String> ids) {
		// The caller's list is kept, not copied, so setAllNodesetIds clears the caller's list too.
		this.nodesetIds = ids;
	}

	/**
	 * Clear the list of nodesets; this causes all nodesets to be used to list 
	 * the first/second value attributes.
	 */
	public void setAllNodesetIds() {
		// An empty list makes useNodeset accept every non-null nodeset.
		this.nodesetIds.clear();
	}
	/**
	 * Set the label for the Id control (Id: or First column: or Second column:)
	 */
	public void setLabel(String label) {
		this.idLabel.setText(label);
	}
	/**
	 * For a list of PropertyIdentities, extract the string portion
	 */
	private List<String> toStringIdList(Collection<IPropertyIdentity> identities) {
		List<String> ids = new ArrayList<String>();
		for (IPropertyIdentity id : identities)
			ids.add(id.getId());
		return ids;
	}

	/** Get the list attributes contained in the combo box. */
	public List<String> getAttributeIds() {
		return this.toStringIdList(this.attributeIds);
	}

	/** Get the list attributes contained in the combo box. */
	public List<IPropertyIdentity> getPropertyIdentities() {
		return this.attributeIds;
	}

	/**
	 * Set the attribute id
	 * 
	 * @param id
	 *            The id to set. Partial, case-insensitive.
	 * 
	 * @return Returns true if the passed id was set; otherwise false.
	 * */
	public boolean setSelectedId(String id) {
		// Loop through the id combo items...
		for (int n = 0; n < this.idCombo.getItemCount(); n++) {
			// Get the combo item as a lower case string.
			String idItem = this.idCombo.getItemAt(n).getId().toLowerCase();
			// If the item equals or contains the passed id (partial)...
			if (idItem.equals(id) || idItem.contains(id.toLowerCase())) {
				// Set the id on the combo box and return true.
				this.idCombo.setSelectedIndex(n);
				return true;
			}
		}

		// Nothing found; return false.
		return false;
	}
	/**
	 * Get the currently selected attribute id. This will be an empty string if
	 * no selection has been made.
	 */
	public String getId() {
		// Returns an empty string both when nothing is chosen and when the combo is disabled.
		String id = new String();
		if (isValidAttributeSelected()) {
			id = this.idCombo.getSelectedItem().toString();
		}
		return id;
	}

	/**
	 * Get the currently selected value (for the selected attribute id). This
	 * will be an empty string if no selection has been made.
	 * 
	 * @return The selected attribute value; never null. A zero length string if
	 *         no selection.
	 */
	public String getValue() {
		String value = new String();
		// A disabled value combo reports an empty value even if it still holds a selected item.
		if (this.valueCombo.isEnabled()) {
			Object item = this.valueCombo.getSelectedItem();
			if (item != null) {
				value = (String)item;
			}
		}
		return value;
	}

	// / Panel overrides

	/**
	 * Override to enabled UI components in the panel.
	 * 
	 * @param enable
	 *            True to enable, false to disable.
	 */
	@Override
	public void setEnabled(boolean enable) {
		// Call super for good measure
		super.setEnabled(enable);

		// Control state of panel components
		this.idLabel.setEnabled(enable);
		this.idCombo.setEnabled(enable);
		this.valueLabel.setEnabled(enable);
		this.valueCombo.setEnabled(enable);
	}

	// //// Public Methods

	/**
	 * Populate the attribute combo box based on the information in the passed
	 * MetaMatrix.
	 * 
	 * @param mm
	 *            The metamatrix to operate on.
	 */
	public void populateControls(MetaMatrix mm) {
		List<MetaMatrix> mms = new ArrayList<MetaMatrix>();
		mms.add(mm);
		this.populateControls(mms, mm.getNodesetIds());
	}

	/**
	 * Populate the attribute combo box based on the information in the passed
	 * MetaMatrix.
	 * 
	 * @param mms
	 *            The MetaMatrix list to operate on.
	 * @param nodesetIds 
	 *            The ids of the nodesets to read attributes from.
	 * @return True if any attributes were found.
	 */
	public boolean populateControls(Iterable<MetaMatrix> mms, List<String> nodesetIds) {
		 
		this.metaMatrices = mms;
		// Turn off ItemListener events
		this.idCombo.removeItemListener(this);
		int numMM = 0;
 
		// Ids are merged case-insensitively, so "Age" and "age" from different nodesets collapse
		// into one entry, whichever is added first.
		Set<IPropertyIdentity> ids = new TreeSet<IPropertyIdentity>(new Comparator<IPropertyIdentity>() {
			@Override
			public int compare(IPropertyIdentity o1, IPropertyIdentity o2) {
				return o1.getId().compareToIgnoreCase(o2.getId());
			}
		});

		for (MetaMatrix mm : mms) {
			// The post-increment lets indices 0 through 10 through, so up to 11 meta-matrices are
			// read before the loop stops.
			if (numMM++ > META_MATRIX_SERIES_CUTOFF) {
				break;
			}
			for (String nsid : nodesetIds) {
				Nodeset nodeset = mm.getNodeset(nsid);
				if (!useNodeset(nodeset)) {
					continue;
				}
				for (Map.Entry<IPropertyIdentity.Type, Boolean> entry : this.attributeTypesToShowMap.entrySet()) {
					// If this property type is to be shown...
					if (entry.getValue()) {
						Collection<IPropertyIdentity> typeIds = nodeset.getNodePropertyIdentities(entry.getKey());
						ids.addAll(typeIds);
					}
				}
			}
		}
		
		this.attributeIds.clear();
		this.idCombo.removeAllItems();
		this.valueCombo.removeAllItems();

		// Turn ItemListener event handling back on
		this.idCombo.addItemListener(this);

		// If there are any property ids...
		boolean hasAttributes = !ids.isEmpty();

		// Control state of panel components
		this.setEnabled(hasAttributes);

		// If there are no attributes to display...
		if (!hasAttributes) {
			// Show empty entry with message.
			this.idCombo.addItem(new PropertyIdentity("<No attributes>"));
		}
		else 
		{
			this.attributeIds.addAll(ids);
			// A null comparator sorts by the natural ordering of the identities, which can differ
			// from the case-insensitive order the TreeSet used.
			Collections.sort(this.attributeIds, null);
			this.idCombo.removeAllItems();

			// The placeholder is added first, so the combo's initial selection is SELECT_ID and
			// the value combo starts out disabled.
			if (this.attributeIds.size()>0)
				this.idCombo.addItem(SELECT_ID);
			for (IPropertyIdentity id : this.attributeIds) {
				this.idCombo.addItem(id);
			}
			
			// Get the currently selected attribute id, if any.
			String id = this.idCombo.getSelectedItem().toString();
			// If there is a selected id...
			if (id != null) {
				// Populate the value combo.
				this.populateValue(id);
			}
		}

		return hasAttributes;
	}

	/**
	 * Populate the Value combobox based on the selected Id.
	 */
	private void populateValue(String id) {
		// Clear any existing values
		this.valueCombo.removeAllItems();
		int numMM =0;
		Set<String> values = new HashSet<String>();
		// Depends on populateControls having stored metaMatrices; after reset() no values are
		// listed until the next populate.
		if (metaMatrices == null) {
			return;
		}
		for (MetaMatrix mm : metaMatrices) {
			// Uses the same off-by-one cutoff as populateControls, so values come from the same 11
			// meta-matrices the ids came from.
			if (numMM++ > META_MATRIX_SERIES_CUTOFF) {
				break;
			}
			// All nodesets of each meta-matrix are scanned and filtered by the stored nodesetIds,
			// not by the list passed to populateControls.
			for (Nodeset nodeset : mm.getNodesets()) {
				if (!useNodeset(nodeset)) {
					continue;
				}
				// Loop through all nodes in the network, collecting distinct
				// attribute values.
				for (OrgNode node : nodeset.getNodes()) {
					String value = node.getPropertyValue(id);
					// Blank and whitespace-only values are skipped, but kept values are not
					// trimmed, so "a" and "a " stay distinct entries.
					if (value != null && value.trim().length() > 0) {
						values.add(value);
					}
				}
			}
		}

		List<String> v = new ArrayList<>(values);
		// Alphanumeric ordering puts "2" before "10", which plain string order would reverse.
		Collections.sort(v, ALPHANUM_COMPARATOR);
		for(String i : v)
			this.valueCombo.addItem(i);
	}

	/**
	 * Synthesized from ItemListener interface.
	 */
	@Override
	public void itemStateChanged(ItemEvent event) {
		// If the source of the event is the ID combo...
		if (event.getSource() == idCombo) {
			// If an item has been selected...
			if (event.getStateChange() == ItemEvent.SELECTED) {
				// If an valid attribute has been selected...
				if (isValidAttributeSelected()) {
					// If the selected item was not the SELECT_ID; then the ID
					// combo must enable
					// the value control and populate it for the selected
					// attribute.
					this.valueCombo.setEnabled(true);
					String id = getId();
					this.populateValue(id);
				} else {
					// Otherwise, disable the value combo.
					this.valueCombo.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Checks to see if a valid selection has been made in the ID combo box. If
	 * false, then no attribute has been selected or some action needs to be
	 * taken by the owner to populate the combo.
	 * 
	 * @return True if there is a valid selection.
	 */
	public boolean isValidAttributeSelected() {
		// A disabled id combo, as set when no attributes were found, counts as no selection, so
		// the "<No attributes>" item is never reported as an id.
		if (!this.idCombo.isEnabled())
			return false;

		Object item = this.idCombo.getSelectedItem();

		// If there is no selected item...
		if (item == null) {
			return false;
		}

		// If the SELECT_ID item is selected
		if (item == SELECT_ID) {
			return false;
		}

		return true;
	}

	private boolean useNodeset(Nodeset nodeset) {
		// A missing nodeset, such as an id absent from one meta-matrix in a series, is skipped
		// rather than failing.
		if (null == nodeset)
			return false;

		if (this.nodesetIds.isEmpty())
			return true;

		for (String id : this.nodesetIds) {
			// Nodeset ids match case-insensitively.
			if (id.equalsIgnoreCase(nodeset.getId()))
				return true;
		}
		return false;
	}
}
