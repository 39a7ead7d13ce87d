/*
 * Shows a count of attribute names next to a button whose caption switches between the show and
 * hide captions on each click. Callers register their own toggle listeners on that button to react
 * to the clicks.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view.composer;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

class AttributeNamesPanel extends JPanel {
    static final String SHOW_MORE = "Show table >>";
    static final String SHOW_LESS = "Hide table <<";

    private JLabel label = new JLabel();
    private JButton showMeButton = new JButton(SHOW_MORE);

    public AttributeNamesPanel() {
        // The label column fills the leftover width, and the button column takes a quarter of the
        // total width, with a 5-pixel gap between them.
        double[][] table = {{TableLayout.FILL, 0.25 }, {TableLayout.PREFERRED}};
        TableLayout layout = new TableLayout(table);
        layout.setHGap(5);
        this.setLayout(layout);
        this.add(this.label, "0,0");
        this.add(this.showMeButton, "1,0");
        // This listener is registered in the constructor, so the caption flips on every click,
        // whatever toggle listeners callers add later.
        this.showMeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                toggleButtonText();
            }
        });
    }

    protected void toggleButtonText() {
        if (this.showMeButton.getText() == SHOW_MORE) {
            this.showMeButton.setText(SHOW_LESS);
        } else {
            this.showMeButton.setText(SHOW_MORE);
        }
    }

    public void initialize(List<String> attributes) {
        // Only the number of names is shown: an empty list shows 0, and a null list throws.
        this.label.setText(Integer.toString(attributes.size()));
    }

    public void addToggleListener(ActionListener listener) {
        this.showMeButton.addActionListener(listener);
    }

    public void removeToggleListener(ActionListener listener) {
        this.showMeButton.removeActionListener(listener);
    }
}
