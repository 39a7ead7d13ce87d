/*
 * Error dialog that shows a message beside the standard error icon and can expand to show the full
 * stack trace of a Throwable. The constructor captures the trace text, builds the layout and wires
 * the buttons. The static show method places it near a component and displays it. A View
 * Error/Hide Error button toggles the trace pane in and out and resizes the dialog to match.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import com.jidesoft.dialog.ButtonPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Simple exception dialog that takes in title and message.
 */
public class ExceptionDialog extends JDialog {

    /**
     * Collapsed size; the expanded size adds 100 pixels of height for the trace pane.
     */
    private int dialogWidth = 500;
    private int dialogHeight = 140;

    private JLabel iconLabel = new JLabel();

    /**
     * True while the trace pane is shown; the View Error listener uses it to decide which way to
     * toggle.
     */
    private boolean open = false;
    private JLabel errorTextArea = new JLabel();
    private JTextArea exceptionTextArea = new JTextArea("");
    private JScrollPane exceptionTextAreaSP = new JScrollPane();
    private JButton okButton = new JButton("OK");
    private JButton viewButton = new JButton("View Error");
    private JPanel topPanel = new JPanel(new BorderLayout());

    /**
     * Prints the trace to standard error and also renders it into a string for the text area.
     */
    public ExceptionDialog(String title, String message, Throwable e) {
        super();
        setTitle(title);
        setResizable(true);
        e.printStackTrace();

        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        setSize(dialogWidth, dialogHeight);
        // The later call wins, so the user cannot resize the dialog.
        setResizable(false);
        errorTextArea.setText(message);
        exceptionTextArea.setText(sw.toString());
        // The scroll pane field is replaced here so it wraps the text area; the listener adds and
        // removes this instance.
        exceptionTextAreaSP = new JScrollPane(exceptionTextArea);
        iconLabel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
        iconLabel.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
        setupUI();
        setUpListeners();
    }

    /**
     * Passes a null message, which leaves the message label without text.
     */
    public ExceptionDialog(String title, Throwable e) {
        this(title, null, e);
    }

    /**
     * The no-argument JDialog constructor makes a modeless dialog, so this returns as soon as the
     * dialog is shown.
     */
    public static void show(JComponent component, String title, String message, Throwable e) {
        ExceptionDialog dialog = new ExceptionDialog(title, message, e);
        dialog.setLocationRelativeTo(component);
        dialog.setVisible(true);
    }

    public void setupUI() {
        setTitle("Error");
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.addButton(okButton);
        buttonPanel.addButton(viewButton);
        errorTextArea.setBackground(iconLabel.getBackground());
        JScrollPane errorTextPane = new JScrollPane(errorTextArea);
        errorTextPane.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        exceptionTextAreaSP.setPreferredSize(new Dimension(100, 100));
        topPanel.add(iconLabel, BorderLayout.WEST);
        // Added with no constraint, so the message pane takes the BorderLayout centre of the top
        // panel.
        topPanel.add(errorTextPane);
        // Goes to the centre of the content pane, with the button row below it.
        add(topPanel);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    private void setUpListeners() {
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ExceptionDialog.this.setVisible(false);
            }
        });
        viewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (open) {
                    viewButton.setText("View Error");
                    topPanel.remove(exceptionTextAreaSP);
                    // Back to the collapsed size; revalidate then lays out the top panel again
                    // without the trace pane.
                    ExceptionDialog.this.setSize(dialogWidth, dialogHeight);
                    topPanel.revalidate();
                    open = false;
                } else {
                    viewButton.setText("Hide Error");
                    // The trace goes below the message inside the top panel. The dialog grows by
                    // 100 pixels, matching the preferred height set for the pane in setupUI.
                    topPanel.add(exceptionTextAreaSP, BorderLayout.SOUTH);
                    ExceptionDialog.this.setSize(dialogWidth, dialogHeight + 100);
                    topPanel.revalidate();
                    open = true;
                }
            }
        });
    }
}
