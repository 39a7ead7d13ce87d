/*
 * A single labelled checkbox that stands for one table header and shows it in the header panels.
 * The checkbox starts unchecked. Its state is what the owning panel reads and writes when it
 * selects, counts and validates headers. Subclasses can override the validation hook to check
 * extra settings.
 */
package edu.cmu.casos.ora.gui.dataimport.header;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class HeaderControl extends JComponent {
    protected final Header header;
    protected final JCheckBox headerCheckbox;

    public HeaderControl(Header header) {
        this.header = header;

        // The label is a 1-based position, a dash and the header's toString. Because evaluation
        // runs left to right, ordinal + 1 is added as a number before the string join, so ordinal
        // 0 with header "Name" gives "1-Name", not "01-Name".
        this.headerCheckbox = new JCheckBox(header.getOrdinal() + 1 + "-" + header.toString(), false);
    }

    public void initialize() {
        setLayout(new BorderLayout());

        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft(headerCheckbox);

        add(panel, BorderLayout.NORTH);
    }

    public Header getHeader() {
        return header;
    }

    public void setSelected(boolean bSelected) {
        headerCheckbox.setSelected(bSelected);
    }

    public boolean isSelected() {
        return headerCheckbox.isSelected();
    }

    /**
     * Accepts by default. The panel calls this only for selected, non-ego headers, so an override
     * can refuse an incomplete setting and stop the dialog from proceeding.
     */
    public boolean validateControlState(Window owner) { return true; }

    /**
     * Changes only the checkbox's enabled state, not the component's own enabled flag. The panel
     * sets that flag separately.
     */
    public void setSelectable(boolean bEnable) {
        headerCheckbox.setEnabled(bEnable);
    }
}
