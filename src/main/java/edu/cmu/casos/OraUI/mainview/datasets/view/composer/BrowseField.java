package edu.cmu.casos.OraUI.mainview.datasets.view.composer;

import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.OraUI.controller.OraController;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A read-only file name field with a browse button that opens a meta-network through the
 * controller; the controller's file chooser is shared, so filters set here stay on it.
 */
public class BrowseField extends JPanel {

    private final JTextField filenameTextField;
    private final JButton browseButton;

    protected Component parent;
    private final OraController controller;

    public BrowseField(int dialogType, String defaultPath, Component parent, OraController controller) {
        this.controller = controller;
        this.parent = parent;
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // The text is set before the field has graphics, so it starts unshortened. Shortening only
        // happens on later setFilename calls once the field is shown.
        filenameTextField = new EllipsisTextField(defaultPath);
        filenameTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The name can change only through setFilename.
        filenameTextField.setEditable(false);
        filenameTextField.setFocusable(false);
        add(filenameTextField);

        add(javax.swing.Box.createHorizontalStrut(5));

        browseButton = new JButton(" ... ");
        browseButton.setMargin(new Insets(0, 5, 0, 0));
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This field's text is not changed here. Callers update it with setFilename.
                BrowseField.this.controller.openMetaNetworkMenu();
            }
        });
        add(browseButton);
    }

    public void setFilename(String filename) {
        filenameTextField.setText(filename);
    }

    public void configureBrowseButton(String string, Icon icon) {
        browseButton.setText(string);
        browseButton.setMargin(new Insets(2, 8, 2, 8));
        browseButton.setIcon(icon);
    }

    /**
     * Replaces every filter on the shared chooser.
     */
    public void setExtensionFiltersByFormats(OraFileFormats... fileFormats) {
        // The chooser is shared, so this also changes the filters every other user of the
        // controller's chooser sees.
        controller.getFileChooser().resetChoosableFileFilters();
        for (OraFileFormats fileFormat : fileFormats) {
            controller.getFileChooser().addChoosableFileFilter(fileFormat.getFileFilter());
        }
    }

    /**
     * Displays only the end of a text that is too wide, with the whole text in the tooltip.
     */
    public static class EllipsisTextField extends JTextField {
        private String originalText;

        public EllipsisTextField() {
            super();
        }

        public EllipsisTextField(String text) {
            super(text);
        }

        /**
         * This returns the full text, not the shortened one that is displayed.
         */
        public String getText() {
            return originalText;
        }

        /**
         * Drops five characters at a time from the front, prefixed by " ... ", until the text
         * fits the current width.
         */
        public void setText(String text) {
            this.originalText = text;
            int availableWidth = getWidth();
            String maybeShorter = originalText;
            int shortenBy = 0;
            // Example: for a 23-character text, shortenBy can reach 5, 10, 15 and 20, leaving at
            // most " ... " plus the last 3 characters. The width is measured only once, when the
            // text is set, and includes the prefix.
            while (computeRequiredWidth(maybeShorter) > availableWidth
                    && shortenBy + 5 <= originalText.length()) {
                shortenBy += 5;
                maybeShorter = " ... " + originalText.substring(shortenBy);
            }
            super.setToolTipText(originalText);
            super.setText(maybeShorter);
        }

        /**
         * 0 while there is no graphics context or font, as before the field is shown.
         */
        private int computeRequiredWidth(String subject) {
            Graphics graphics = getGraphics();
            Font font = getFont();
            if (graphics == null || font == null) {
                return 0;
            }
            FontRenderContext frc = ((Graphics2D) graphics).getFontRenderContext();
            Rectangle2D bounds = font.getStringBounds(subject, frc);
            // A fractional width is truncated.
            return (int) bounds.getWidth();
        }
    }
}
