package edu.cmu.casos.gui.util;

/**
 * Implement this interface so a combobox set up with ComboBoxUtils.initializeToolTips method will work automatically.
 */
public interface IToolTipProvider {
    /**
     * Text shown as the combobox tooltip while this item is selected.
     */
    String getToolTipText();
}
