package edu.cmu.casos.ora.gui.mainview.datasets.view.composer;

import com.jidesoft.swing.JideTitledBorder;

import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.IDatasetEditorPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * This class empowers inheritors to better support real-time in-place updates (where the property dialog is "live" on
 * an object).
 */
public abstract class AbstractComposerPanel extends AbstractFormPanel implements IDatasetEditorPanel {
    protected static CompoundBorder READ_ONLY_BORDER =
            BorderFactory.createCompoundBorder(new LineBorder(Color.gray),
                    BorderFactory.createEmptyBorder(2, 2, 2, 2));

    protected OraController oraController;

    protected final IdTextFieldControl idControl = new IdTextFieldControl();

    private Component focusOwner;
    private boolean triggeredEvent = false;

    protected AbstractComposerPanel(OraController oraController) {
        this.oraController = oraController;
        this.setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    @Override
    public void loadEditor(IDynamicMetaNetworkElement editorElement) {}

    /**
     * Default assumes valid. Override this to do your own validation.
     */
    protected boolean validateId(String id) {
        return true;
    }

    protected abstract void setId(String id);

    protected abstract String getId();

    /**
     * Try to make in-place updates not switch focus to another window as we go. The idea here is to capture the current
     * focus owner so that we can set it back after we modify the component.
     *
     * @return true if we should proceed (false if the configuration shouldn't proceed)
     */
    protected boolean preUpdateEditor() {
        // Proceeds only when an editor element is loaded and the update was not started by this
        // panel's own publish; otherwise returns false and leaves the saved owner unchanged.
        if (!this.isTriggeredEvent() && this.getEditorElement() != null) {
            // Save focus so we can move focus back after we're done; only owners inside this panel are kept.
            this.focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            // A focus owner outside this panel (or none) is dropped, so postUpdateEditor never
            // pulls focus back from another window.
            if (this.focusOwner == null || !SwingUtilities.isDescendingFrom(this.focusOwner, this)) {
                this.focusOwner = null;
            }
            return true;
        }
        return false;
    }

    /**
     * Moves focus back to the owner, if it was saved off before an update occurs. See preUpdateEditor().
     */
    protected void postUpdateEditor() {
        // Does nothing when preUpdateEditor found no owner inside this panel or was never called.
        if (this.focusOwner != null) {
            this.focusOwner.requestFocus();
        }
    }

    /**
     * True if this event is triggered as a result of an update from this panel's control (e.g., publishing the ID field).
     * This allows us to ignore some events caused by the panel updating itself.
     */
    protected boolean isTriggeredEvent() {
        return this.triggeredEvent;
    }

    protected void setTriggeredEvent(boolean triggeredEvent) {
        this.triggeredEvent = triggeredEvent;
    }

    public void configureCopyPasteContextMenu(final JPanel panel, String title) {
        panel.setToolTipText("<html>" + title + "<br>Right-click for options.");

        // Clipboard
        final Transferable contents = new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                DataFlavor[] flavors = {DataFlavor.stringFlavor};
                return flavors;
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
                return dataFlavor == DataFlavor.stringFlavor;
            }

            @Override
            public Object getTransferData(DataFlavor dataFlavor) throws UnsupportedFlavorException, IOException {
                StringBuilder sb = new StringBuilder();
                // Walks children in label/value pairs: index i is a caption and i + 1 its value,
                // and the extra i++ skips the value. The bound stops one short so i + 1 stays in
                // range; a trailing unpaired child is never read.
                for (int i = 0; i < panel.getComponentCount() - 1; i++) {
                    Component c = panel.getComponent(i);
                    // Borders and fillers are skipped one slot at a time (no i++), so the pairing
                    // realigns on the next child.
                    if ((Object) c instanceof JideTitledBorder || c instanceof Box.Filler) {
                        continue;
                    }

                    // Only JLabel/JLabel pairs are copied, as caption then value on one CRLF line,
                    // e.g. "Name:" and "Alice" give "Name:Alice\r\n".
                    if (panel.getComponent(i) instanceof JLabel && panel.getComponent(i + 1) instanceof JLabel) {
                        sb.append(((JLabel) panel.getComponent(i)).getText());
                        sb.append(((JLabel) panel.getComponent(i + 1)).getText());
                        sb.append("\r\n");
                    }
                    i++;
                }
                return sb.toString();
            }
        };

        // Menu with "copy" option
        final JMenuItem copyMenuItem;
        copyMenuItem = new JMenuItem("Copy values as text");
        copyMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Clipboard clipboard = oraController.getOraFrame().getToolkit().getSystemClipboard();
                clipboard.setContents(contents, null);
            }
        });

        // Listener that adds menu
        panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                if (SwingUtilities.isRightMouseButton(event)) {
                    // A fresh popup is built on every right-click, but the same copy item is
                    // reused in it.
                    JPopupMenu menu = new JPopupMenu();
                    menu.add(copyMenuItem);
                    menu.show(panel, event.getX(), event.getY());
                }
            }
        });
    }

    /**
     * Create a button from the given action, including its small icon.
     */
    protected JButton createButton(Action action) {
        JButton button = new JButton(action);
        button.setIcon((Icon) action.getValue(Action.SMALL_ICON));
        button.setMargin(new java.awt.Insets(2, 8, 2, 8));
        return button;
    }

    /**
     * True if any given element is the editor element or is directly contained in it.
     */
    protected boolean hasDescendant(IDynamicMetaNetworkElement... elements) {
        // No editor element or a null array means nothing can match. A null entry inside the array
        // is not checked and would throw on getContainer().
        if (this.getEditorElement() == null || elements == null) {
            return false;
        }

        IDynamicMetaNetworkElement editorElement = this.getEditorElement();
        for (IDynamicMetaNetworkElement element : elements) {
            // Only identity and one level of containment are checked, not deeper nesting.
            if (element == editorElement || element.getContainer() == editorElement) {
                return true;
            }
        }

        return false;
    }

    /**
     * ID text field that pushes its text to setId when it loses focus or Enter is pressed.
     */
    protected class IdTextFieldControl extends JTextField {
        private final KeyAdapter keyListener;
        private final FocusAdapter focusListener;
        private boolean isPublishing = false;

        public IdTextFieldControl() {
            this.focusListener = new FocusAdapter() {
                @Override
                public void focusLost(final FocusEvent event) {
                    publish();
                }
            };
            this.addFocusListener(this.focusListener);
            this.keyListener = new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        publish();
                    }
                }

            };
            this.addKeyListener(this.keyListener);
        }

        /**
         * Publish the contents of this field to the setId method. This method guards against recursion.
         */
        public void publish() {
            // setId or setText can fire focus or key events that call publish again; the flag
            // stops that re-entry.
            if (this.isPublishing) {
                return; // Guard against recursive loops.
            }

            String currentId = getId();
            String newId = this.getText();
            // An unchanged value is never published. getText() is never null for a JTextField, so
            // getId() may return null; null never equals the text, so the update goes ahead.
            if (newId.equals(currentId)) {
                return; // Nothing to publish
            }

            try {
                this.isPublishing = true;
                if (validateId(newId)) {
                    AbstractComposerPanel.this.setId(newId);
                } else {
                    // A rejected ID puts the current value back in the field instead of keeping
                    // the invalid text.
                    this.setText(currentId);
                }
            } finally {
                // Cleared in finally, so an exception from setId cannot leave publishing blocked.
                this.isPublishing = false;
            }
        }
    }
}
