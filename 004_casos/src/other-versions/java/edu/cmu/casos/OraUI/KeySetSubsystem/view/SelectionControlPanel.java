/*
 * Shows two buttons that select or unselect the model's visible items, next to a label that
 * reports selection counts. The model is always fetched through the controller when it is used, so
 * setController must be called before updateStatus or any button click. Callers must invoke
 * updateStatus themselves to refresh the label.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.controller.KeySetController;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/** Panel with buttons to select or un-select the visible items and a label showing the selection status. */
public class SelectionControlPanel extends JComponent {
    /**
     * The controls must be created first because layoutControls adds the label and button fields
     * to the box.
     */
    public SelectionControlPanel() { createControls(); layoutControls(); }
    public void setController(KeySetController<?> controller) { this.keySetController = controller; }

    protected KeySetController<?> keySetController;

    public KeySetModel<?> getKeySetModel() { return keySetController.getKeySetModel(); }

    public void updateStatus() {
        // Rebuilds the whole text on each call, for example "3 item(s) selected, 10 visible, 25
        // total." for a model of 25 items with 10 visible and 3 selected.
        statusLabel.setText(
                getKeySetModel().getSelectedItemCount() + " item(s) selected, " +
                getKeySetModel().getVisibleItemCount() + " visible, " +
                getKeySetModel().getSize() + " total."
        );
    }

    public void createControls() { createStatusLabel(); createSelectionButtons(); }

    public void layoutControls() {
        // The component stacks vertically but holds a single horizontal row containing the
        // buttons, a gap and the label.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        final Box main = Box.createHorizontalBox();

        final Box b = new Box(BoxLayout.X_AXIS);
        b.add(selectAllButton); b.add(Box.createHorizontalStrut(5)); b.add(clearAllButton);
        main.add(WindowUtils.wrapRight(b));
        main.add(Box.createHorizontalStrut(5)); main.add(WindowUtils.alignLeft(statusLabel));
        add(WindowUtils.alignLeft(main));
    }

    public void createStatusLabel() { this.statusLabel = new JLabel(); }

    public void createSelectionButtons() {
        this.selectAllButton = new JButton("Select Visible");
        this.clearAllButton  = new JButton("Un-Select Visible");

        // The model is looked up at click time, so the buttons act on whatever model the current
        // controller holds.
        this.selectAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ev) { getKeySetModel().setVisibleItemsSelected(true); }
        });
        this.clearAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ev) { getKeySetModel().setVisibleItemsSelected(false); }
        });

    }

    /**
     * Hides or shows both buttons together and leaves the status label visible.
     */
    public void setSelectionButtonsVisible(boolean b) { selectAllButton.setVisible(b); clearAllButton.setVisible(b); }

    protected JLabel    statusLabel;
    protected JButton selectAllButton, clearAllButton;

}
