/*
 * A row of header controls, one per header in a HeaderListModel, laid out side by side in a
 * TableLayout. update builds one control per model header through the subclass's
 * createHeaderControl and then lays them out. runFilter narrows the shown subset without
 * rebuilding the controls. Select-all, select-none, validation and counting work on the full
 * control list, so headers hidden by a filter keep their selection state. One header can be marked
 * as the ego column: it cannot be selected, and it is skipped when counting and validating.
 */
package edu.cmu.casos.ora.gui.dataimport.header;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

public abstract class HorizontalHeaderControlPanel<HeaderControlType extends HeaderControl> extends JPanel {
    protected HeaderListModel headerListModel;
    /**
     * Every control, in model order. It is rebuilt by createControls and indexed directly by
     * getColumnControl.
     */
    protected final List<HeaderControlType> columnControlList = new ArrayList<HeaderControlType>();
    /**
     * The subset currently laid out. It always holds controls from columnControlList, in the same
     * relative order.
     */
    protected final List<HeaderControlType> visibleColumnControlList = new ArrayList<HeaderControlType>();
    /**
     * Holds the ordinal of the ego header. The value -1 means no header is ego.
     */
    private Integer egoColumnIndex = -1;

    public HorizontalHeaderControlPanel(HeaderListModel headerListModel) {
        this.headerListModel = headerListModel;
    }

    /**
     * Controls must exist before layoutControls places them, hence this order. Calling update
     * again discards all controls and any previous selection or filter.
     */
    public void update() {
        createControls();
        layoutControls();
    }

    protected abstract HeaderControlType createHeaderControl(Header header);

    /**
     * An empty filter lets every control through. Otherwise only headers the filter accepts stay
     * visible. With the demo headers Name, Age and Employment, a filter accepting "age" shows only
     * the Age control in column 0.
     */
    public void runFilter(FilterFactory.IFilter<Header> filter) {
        visibleColumnControlList.clear();
        for (HeaderControl control : columnControlList) {
            if (filter.isEmpty() || filter.accept(control.getHeader())) {
                visibleColumnControlList.add((HeaderControlType) control);
            }
        }
        layoutControls();
    }

    public void selectAll() {
        for (HeaderControl control : columnControlList) {
            control.setSelected(true);
        }
    }

    public void selectNone() {
        for (HeaderControl control : columnControlList) {
            control.setSelected(false);
        }
    }

    /**
     * The panel is laid out again so the enabled states for the new ego header take effect at
     * once.
     */
    public void setEgoIndex(Integer index) {
        this.egoColumnIndex = index;
        layoutControls();
        validate();
        repaint();
    }

    public boolean isEgoHeader(HeaderControl control) {
        // Matches on the header's ordinal in the model, not on its position among the visible
        // controls, so filtering does not move the ego mark.
        if (egoColumnIndex != -1 && control.getHeader().getOrdinal() == egoColumnIndex) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Indexes the full list, so this gives the model's column even when a filter hides some
     * controls.
     */
    public HeaderControlType getColumnControl(int column) {
        return columnControlList.get(column);
    }

    /**
     * Rebuilding also resets the visible list to every control, which drops any active filter.
     */
    private final void createControls() {
        this.columnControlList.clear();
        for (int i = 0; i < headerListModel.getSize(); ++i) {
            HeaderControl control = createHeaderControl(headerListModel.getHeader(i));
            control.initialize();
            columnControlList.add((HeaderControlType) control);
        }
        visibleColumnControlList.clear();
        visibleColumnControlList.addAll(columnControlList);
    }

    private final void layoutControls() {
        removeAll();

        // No columns are given at first, and one preferred-width column is inserted per visible
        // control below. There are two rows: the controls go in the preferred-height row 0, and
        // the second row is fixed at 20 pixels.
        double[][] cellSize = {{},
                {TableLayout.PREFERRED, 20}};
        TableLayout layout = new TableLayout(cellSize);
        layout.setVGap(3);
        setLayout(layout);

        // A single border instance is shared by all controls.
        CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                BorderFactory.createEmptyBorder(3, 3, 3, 3));

        int col = 0;
        for (HeaderControl control : visibleColumnControlList) {
            control.setBorder(border);
            layout.insertColumn(col, TableLayout.PREFERRED);
            add(control, String.valueOf(col) + ",0");

            // The ego control has its checkbox and the component itself disabled. Any other
            // control keeps an active checkbox, while the component is enabled only when it is
            // selected.
            if (isEgoHeader(control)) {
                control.setSelectable(false);
                control.setEnabled(false);
            } else {
                control.setSelectable(true);
                control.setEnabled(control.isSelected());
            }
            col++;
        }
        revalidate();
        repaint();
    }

    /**
     * Hidden controls are included, ego and unselected ones are skipped, and the first control
     * that refuses makes the whole check fail.
     */
    public boolean validateControlState(Window owner) {
        for (HeaderControl control : columnControlList) {
            if (isEgoHeader(control)) {
                continue;
            }
            if (control.isSelected() && !control.validateControlState(owner)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts hidden selected headers too but never the ego header. With three selected headers,
     * one of them ego, the result is 2.
     */
    public int getSelectedHeaderCount() {
        int count = 0;
        for (HeaderControl control : columnControlList) {
            if (isEgoHeader(control))
                continue;
            if (control.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Standalone demo: it opens a dialog on the Swing event thread with three plain header
     * controls.
     */
    public static void main(String[] args) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                WindowUtils.setNativeLookAndFeel();
                JDialog dialog = new JDialog();
                dialog.setBounds(0, 0, 400, 400);
                dialog.setLocationRelativeTo(null);
                final HeaderListModel model = new HeaderListModel();
                model.create(new String[]{"Name", "Age", "Employment"});
                HorizontalHeaderControlPanel panel = new HorizontalHeaderControlPanel<HeaderControl>(model) {
                    @Override
                    protected HeaderControl createHeaderControl(Header header) {
                        return new HeaderControl(header);
                    }
                };
                panel.update();

                dialog.setContentPane(panel);

                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                dialog.setVisible(true);
            }
        });
    }
}
