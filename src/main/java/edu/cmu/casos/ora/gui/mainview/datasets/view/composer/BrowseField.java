/*
 * Shows a file path in a read-only, unfocusable text field beside a button, laid out left to right
 * in one panel. Pressing the button only calls the controller's openMetaNetworkMenu. The file
 * dialog itself is shown by openFiles, which uses the controller's shared file chooser with the
 * filters that setExtensionFiltersByFormats last installed. openFiles saves the current text in
 * lastSelection before the dialog, so undoLastSelection can put it back once. The inner
 * EllipsisTextField keeps the full path for getText and displays its tail prefixed by " ... " when
 * the path is wider than the field.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view.composer;

import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BrowseField extends JPanel {

    /**
     * Values for dialogType; any value other than OPEN_DIALOG makes openFiles show a save dialog.
     */
    public final static int OPEN_DIALOG = 0;
    public final static int SAVE_DIALOG = 1;

    private final JTextField filenameTextField;
    private final JButton browseButton;
    /**
     * Text held just before the last openFiles call; the empty string means there is nothing to
     * undo.
     */
    private String lastSelection = "";

    protected Component parent;
    private final int dialogType;
    private final String defaultPath;
    private final OraController controller;

    public BrowseField(int dialogType, String defaultPath, Component parent, OraController controller) {
        this.controller = controller;
        this.parent = parent;
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // text field
        filenameTextField = new EllipsisTextField(defaultPath);
        filenameTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The user cannot type a path; it changes only through setFilename or openFiles.
        filenameTextField.setEditable(false);
        filenameTextField.setFocusable(false);
        add(filenameTextField);

        // spacer
        add(javax.swing.Box.createHorizontalStrut(5));

        this.dialogType = dialogType;
        this.defaultPath = defaultPath;

        // browse button
        browseButton = new JButton(" ... ");
        // Only a left margin here; configureBrowseButton later replaces it with an even margin
        // around the text and icon.
        browseButton.setMargin(new Insets(0, 5, 0, 0));
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                BrowseField.this.controller.openMetaNetworkMenu();
            }
        });
        add(browseButton);

    }

    // ----------------------
    // Accessor methods
    // ----------------------

    public String getFilename() {
        // Returns the full path kept by EllipsisTextField, not the shortened text shown on screen.
        return filenameTextField.getText();
    }

    public void setFilename(String filename) {
        filenameTextField.setText(filename);
    }

    // --------------------------------------------
    // Convenience Methods
    // --------------------------------------------

    public void configureBrowseButton(String string, Icon icon) {
        browseButton.setText(string);
        browseButton.setMargin(new Insets(2, 8, 2, 8));
        browseButton.setIcon(icon);
    }

    public void undoLastSelection() {
        // Restores the saved text and clears the saved copy, so a second call does nothing until
        // openFiles runs again.
        if (lastSelection.length() != 0) {
            filenameTextField.setText(lastSelection);
            lastSelection = "";
        }
    }

    public void setExtensionFiltersByFormats(OraFileFormat... fileFormats) {
        // The chooser belongs to the controller and is shared, so earlier filters are removed
        // first; the formats given here stay until the filters are reset again.
        controller.getFileChooser().resetChoosableFileFilters();
        for (OraFileFormat fileFormat : fileFormats) {
            controller.getFileChooser().addChoosableFileFilter(fileFormat.getFileFilter());
        }
    }

    public List<File> openFiles() {
        int dialogType = BrowseField.this.dialogType;
        String defaultPath = BrowseField.this.defaultPath;
        int returnVal = 0;
        // Saved before the dialog, so undoLastSelection also works after a canceled dialog that
        // left the text unchanged.
        lastSelection = filenameTextField.getText();
        // With the accept-all filter off, only the formats from setExtensionFiltersByFormats are
        // offered.
        controller.getFileChooser().setAcceptAllFileFilterUsed(false);
        controller.getFileChooser().setCurrentDirectory(new File(defaultPath));
        controller.getFileChooser().setMultiSelectionEnabled(true);
        if (dialogType == OPEN_DIALOG) {
            returnVal = controller.getFileChooser().showOpenDialog(parent);
        } else {
            returnVal = controller.getFileChooser().showSaveDialog(parent);
        }
        // Cancel or an error returns null rather than an empty list, so callers must check for
        // null.
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            // canceled
            return null;
        }
        File[] sFiles = controller.getFileChooser().getSelectedFiles();

        // Always set the text field to the path of the first file selected.
        filenameTextField.setText(sFiles[0].getAbsolutePath());
        // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
        // remove files from it.
        return Arrays.asList(sFiles);
    }

    /**
     * Displays only part of a text field's contents if it's too large. A
     * copy of the text is in the tooltip.
     */
    public static class EllipsisTextField extends JTextField {
        private String originalText;

        public EllipsisTextField() {
            super();
        }

        public EllipsisTextField(String text) {
            super(text);
        }

        public String getText() {
            return originalText;
        }

        public void setText(String text) {
            this.originalText = text;
            // Before layout the width is 0, and before the field is shown getGraphics is null,
            // which makes every required width 0 and keeps the text whole.
            int availableWidth = getWidth();
            String maybeShorter = originalText;
            int shortenBy = 0;
            // Drops five leading characters per pass. For a 12-character path that is too wide,
            // the display becomes " ... " plus the last 7 characters, then " ... " plus the last
            // 2, and then stops because removing 15 would pass the length.
            while (computeRequiredWidth(maybeShorter) > availableWidth
                    && shortenBy + 5 <= originalText.length()) {
                shortenBy += 5;
                maybeShorter = " ... " + originalText.substring(shortenBy);
            }

            // The tooltip carries the full text, so a shortened path can still be read.
            super.setToolTipText(originalText);
            super.setText(maybeShorter);
        }

        /**
         * Measures the string in the field's font; it returns 0 when there is no graphics context,
         * font or render context, and that ends the shortening loop.
         */
        private int computeRequiredWidth(String subject) {
            int width = 0;
            Graphics graphics = getGraphics();
            Font font = getFont();
            if (graphics == null || font == null)
                return width;

            Graphics2D g2d = (Graphics2D) graphics;
            FontRenderContext frc = g2d.getFontRenderContext();
            if (frc != null) {
                Rectangle2D bounds = font.getStringBounds(subject, frc);
                width = (int) bounds.getWidth();
            }
            return width;
        }
    }
}
