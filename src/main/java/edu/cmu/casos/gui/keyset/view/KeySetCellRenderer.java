/*
 * Renders key-set grid cells as text chosen by the column's property identity: numbers are shown
 * in locale form, and strings or lists are joined into a delimited string. The two static
 * formatters are also used by KeySetCellEditor. They take a caller-supplied StringBuilder, so each
 * caller reuses its own buffer.
 */
package edu.cmu.casos.gui.keyset.view;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.keyset.model.KeySetGridModel;
import edu.cmu.casos.gui.util.PropertyUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.Component;
import java.util.Collection;
import java.util.List;

import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.GenericCellRenderer;
import net.sf.jeppers.grid.JGrid;

public class KeySetCellRenderer extends GenericCellRenderer {

	private final KeySetGridModel<?> gridModel;
	private final StringBuilder stringBuilder = new StringBuilder(); // reused for every cell that gets rendered

	public KeySetCellRenderer(KeySetGridModel<?> gridModel) {
		this.gridModel = gridModel;
	}

	public Component getRendererComponent(final int row, final int col, final Object value, final CellStyle style,
			final boolean selected, final boolean focus, final JGrid grid) {
		// The superclass prepares the component and its style first, and then its text is replaced
		// with the formatted string.
		Component component = super.getRendererComponent(row, col, value, style, selected, focus, grid);
		IPropertyIdentity identity = gridModel.getColumnIdentity(col);

		String displayString;
		if (identity.getType().isNumerical()) {
			displayString = getDisplayNumberText(stringBuilder, identity, value);
		} else {
			displayString = getDisplayText(stringBuilder, identity, value);
		}
		setText(displayString);

		return component;
	}

	/**
	 * Strings pass through unchanged and lists are joined with delimiters. Any other value,
	 * including a Number in a non-numeric column, gives null.
	 */
	public static String getDisplayText(StringBuilder stringBuilder, IPropertyIdentity identity, Object value) {
		final String label;

		if (value instanceof String) {
			label = (String) value;
		} else if (value instanceof List) {
			label = PropertyUtils.createDelimitedString(stringBuilder, (List<?>) value);
		} else {
			label = null;
		}

		return label;
	}

	/**
	 * Converts stored number forms to locale text. It returns null for null, for an empty list, or
	 * for a list whose first element is neither a Number nor a String.
	 */
	public static String getDisplayNumberText(StringBuilder stringBuilder, IPropertyIdentity identity, Object value) {
		String label = null;

		if (value instanceof Number) {
			label = CasosNumberFormat.format((Number) value);
		} else if (value instanceof String) {
			// A single-valued string is converted whole. A multi-valued string is first split on
			// the delimiter, and each part is converted.
			if (identity.isSingleValued()) {
				label = PropertyUtils.createLocaleNumberString((String) value);
			} else {
				Collection<String> numberList = PropertyUtils.parseDelimitedString((String) value);
				label = PropertyUtils.createDelimitedLocaleNumberString(stringBuilder, numberList);
			}
		} else if (value instanceof List) {
			List<?> list = (List<?>) value;

			if (!list.isEmpty()) {
				Object firstItem = list.get(0);

				// Only the first element is inspected, and its type decides how the whole list is
				// converted.
				if (firstItem instanceof Number) {
					label = PropertyUtils.createDelimitedLocaleNumberStringFromNumberList(stringBuilder, (List<? extends Number>) value);
				} else if (firstItem instanceof String) {
					label = PropertyUtils.createDelimitedLocaleNumberString(stringBuilder, (List<String>) value);
				}
			}
		}

		return label;
	}

}
