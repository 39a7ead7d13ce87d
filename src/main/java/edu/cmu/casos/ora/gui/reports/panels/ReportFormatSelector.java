/*
 * An item selector over the SavePanel.ReportFormats values, in which every format is shown as a
 * checkbox. The PPT entry also shows a combo box that chooses which slides to export. Toggling a
 * checkbox fires the selector's selection event. isPowerPointOnlyImageSlides reads the PPT combo
 * to tell the caller whether only chart and picture slides are wanted.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

class ReportFormatSelector extends ItemSelector<SavePanel.ReportFormats> {

	@Override
	public ItemComponent createItemComponent(SavePanel.ReportFormats item) {
		return new ItemComponent(item);
	}
	
	public boolean isPowerPointOnlyImageSlides() {
		// The cast and lookup assume a PPT item is among the selector's items. Otherwise
		// getItemComponent's result is dereferenced directly.
		return ((ItemComponent) getItemComponent(SavePanel.ReportFormats.PPT)).getPowerPointOption() == PowerPointOption.IMAGE_SLIDES_ONLY;
	}
	
	enum PowerPointOption {
		ALL_SLIDES("All slides"),
		IMAGE_SLIDES_ONLY("Only slides with charts and pictures");
		
		String label;
		PowerPointOption(String label) {
			this.label = label;
		}
		
		@Override
		public String toString() {
			return label;
		}
	}
	
	class ItemComponent extends AbstractItemComponent<SavePanel.ReportFormats, WindowUtils.VerticalBoxPanel> {
		private JCheckBox checkbox = new JCheckBox();
		/**
		 * Every item gets a combo box, but only the PPT item places it on screen, so for other
		 * formats it is never visible.
		 */
		private JComboBox<PowerPointOption> options = new JComboBox<>(PowerPointOption.values());
		
		public ItemComponent(SavePanel.ReportFormats item) {
			super(item, new WindowUtils.VerticalBoxPanel()); 
			checkbox.setText(item.toString());
			checkbox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					fireSelectionEvent();
				}
			});
			if ( item == SavePanel.ReportFormats.PPT ) {
				getComponent().alignLeft(checkbox, WindowUtils.wrapLeft(options));
			} else {
				getComponent().alignLeft(checkbox);
			}
		}

		@Override
		public void setSelected(boolean value) {
			checkbox.setSelected(value);
		}

		@Override
		public boolean isSelected() {
			return checkbox.isSelected();
		}

		@Override
		public void setEnabled(boolean selected) {
			// Enabling and disabling apply to both controls, so greying out PPT also greys out its
			// slide option.
			checkbox.setEnabled(selected);
			options.setEnabled(selected);
		}

		@Override
		public boolean isEnabled() {
			return checkbox.isEnabled();
		}
		
		public PowerPointOption getPowerPointOption() {
			return options == null ? null : (PowerPointOption) options.getSelectedItem();
		}
	}
}
