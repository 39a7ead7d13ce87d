/*
 * Builds the pair of Select All and Clear All buttons for an item selector and forwards their
 * clicks to the ButtonEventListener given at construction. The constructor only creates the
 * buttons, so initialize must be called before they appear. It picks their container from the
 * requested ButtonPanelLocation: a JIDE ButtonPanel for RIGHT, and a non-floating toolbar with a
 * separator for any other value.
 */
package edu.cmu.casos.gui.controls.itemselector;

import com.jidesoft.dialog.ButtonPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class ItemSelectorButtonPanel extends JPanel {

    private JButton selectAllButton;
    private JButton clearAllButton;
    private final ButtonEventListener listener;

    public ItemSelectorButtonPanel(ButtonEventListener listener) {
        super(new BorderLayout());
        this.listener = listener;
        setOpaque(false);
        createButtons();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the two buttons are switched; the panel's own enabled flag is left as it was.
        selectAllButton.setEnabled(enabled);
        clearAllButton.setEnabled(enabled);
    }

    public void initialize(ItemSelector.ButtonPanelLocation location) {
        // Clearing first lets initialize be called again to move the buttons into a new container;
        // Swing takes a component out of its old parent when it is added elsewhere.
        removeAll();
        selectAllButton.setFocusPainted(false);
        clearAllButton.setFocusPainted(false);
        if(location == ItemSelector.ButtonPanelLocation.RIGHT) {
            ButtonPanel buttonPanel = new ButtonPanel();
            int alignment = location == ItemSelector.ButtonPanelLocation.RIGHT ? 1 : 0;
            buttonPanel.setAlignment(alignment);
            buttonPanel.addButton(selectAllButton);
            buttonPanel.addButton(clearAllButton);
            add(buttonPanel, BorderLayout.CENTER);

        } else {
            JToolBar toolbar = new JToolBar();
            toolbar.setFloatable(false);
            toolbar.add(selectAllButton);
            toolbar.addSeparator();
            toolbar.add(clearAllButton);
            add(toolbar, BorderLayout.CENTER);
        }
    }

    public interface ButtonEventListener extends EventListener {
        void selectAll();

        void clearAll();
    }

    /**
     * Both action listeners call through the final listener field, so a null listener given to the
     * constructor only fails when a button is clicked.
     */
    private void createButtons() {
        selectAllButton = new JButton("Select All");
        selectAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.selectAll();
            }
        });
        selectAllButton.setMnemonic('A');

        clearAllButton = new JButton("Clear All");
        clearAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.clearAll();
            }
        });
    }

}
