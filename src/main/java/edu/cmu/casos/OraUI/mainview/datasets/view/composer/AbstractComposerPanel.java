package edu.cmu.casos.OraUI.mainview.datasets.view.composer;

import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.datasets.view.IDatasetEditorPanel;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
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
 * Base of the dataset editor's composer panels: a form whose ID field is "live" on the edited
 * object, with in-place updates that keep the keyboard focus where it was.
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

    protected abstract void setId(String id);

    /**
     * Adds a labeled file name field whose browse button opens a meta-network.
     */
    public BrowseField addBrowseField(JPanel parentPanel, String label, int columns, String dialogTitle,
                                      OraFileFormats format, Component component, OraController oraController) {
        BrowseField field = new BrowseField(columns, dialogTitle, component, oraController);
        field.setExtensionFiltersByFormats(format);
        addLabeledComponent(parentPanel, label, field);
        return field;
    }

    /**
     * Saves the focus owner inside this panel so postUpdateEditor can give the focus back.
     *
     * @return true if the update should proceed: an element is loaded and the change did not come
     *         from this panel itself
     */
    protected boolean preUpdateEditor() {
        if (!this.triggeredEvent && this.getEditorElement() != null) {
            this.focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (this.focusOwner == null || !SwingUtilities.isDescendingFrom(this.focusOwner, this)) {
                this.focusOwner = null;
            }
            return true;
        }
        return false;
    }

    protected void postUpdateEditor() {
        if (this.focusOwner != null) {
            this.focusOwner.requestFocus();
        }
    }

    /**
     * Set while this panel changes the element itself, so the events that change causes are ignored.
     */
    protected void setTriggeredEvent(boolean triggeredEvent) {
        this.triggeredEvent = triggeredEvent;
    }

    /**
     * Right-click on the panel offers to copy its label/value pairs as text.
     */
    public void configureCopyPasteContextMenu(final JPanel panel, String title) {
        panel.setToolTipText("<html>" + title + "<br>Right-click for options.");

        final Transferable contents = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.stringFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
                return dataFlavor == DataFlavor.stringFlavor;
            }

            public Object getTransferData(DataFlavor dataFlavor) {
                StringBuilder sb = new StringBuilder();
                // Children come in caption/value pairs; fillers are skipped.
                for (int i = 0; i < panel.getComponentCount() - 1; i++) {
                    Component c = panel.getComponent(i);
                    if (c instanceof Box.Filler) {
                        continue;
                    }
                    if (c instanceof JLabel && panel.getComponent(i + 1) instanceof JLabel) {
                        sb.append(((JLabel) c).getText());
                        sb.append(((JLabel) panel.getComponent(i + 1)).getText());
                        sb.append("\r\n");
                    }
                    i++;
                }
                return sb.toString();
            }
        };

        final JMenuItem copyMenuItem = new JMenuItem("Copy values as text");
        copyMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Clipboard clipboard = oraController.getOraFrame().getToolkit().getSystemClipboard();
                clipboard.setContents(contents, null);
            }
        });

        panel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                if (SwingUtilities.isRightMouseButton(event)) {
                    JPopupMenu menu = new JPopupMenu();
                    menu.add(copyMenuItem);
                    menu.show(panel, event.getX(), event.getY());
                }
            }
        });
    }

    /**
     * ID text field that hands its text to setId when it loses focus or Enter is pressed.
     */
    protected class IdTextFieldControl extends JTextField {
        private boolean isPublishing = false;

        public IdTextFieldControl() {
            this.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent event) {
                    publish();
                }
            });
            this.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        publish();
                    }
                }
            });
        }

        /**
         * An unchanged ID is not published; setId may fire events that call this again, which the
         * flag stops.
         */
        public void publish() {
            if (this.isPublishing || getEditorElement() == null || getText().equals(getEditorElement().getId())) {
                return;
            }
            try {
                this.isPublishing = true;
                AbstractComposerPanel.this.setId(getText());
            } finally {
                this.isPublishing = false;
            }
        }
    }
}
