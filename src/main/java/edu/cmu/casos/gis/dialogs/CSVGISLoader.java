/*
 * A Swing window that lets the user pick a CSV file and map its columns to a label, a latitude and
 * a longitude. Choosing a file fills the three column combo boxes from the file's first line. Next
 * validates that every choice is made, then builds a CSVLayer, hands it to the owning
 * AbstractGISFrame and hides the window. In every combo box, index 0 is a placeholder, so item i+1
 * stands for zero-based column i.
 */
package edu.cmu.casos.gis.dialogs;

import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.gis.layers.CSVLayer;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosFrame;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * CSVGISLoader is the dialog box with options to load
 * a CSV file. The user selects the label, latitude
 * and longitude columns.
 *
 */
public class CSVGISLoader {

    /**
     * Receives the finished CSVLayer through addGISLayer; its preferences model is also used for
     * the window and the file chooser.
     */
    AbstractGISFrame gisFrame;
    private final JFrame mainFrame;
    public JTextField txtFilename;
    public JComboBox txtHeader;
    public JComboBox txtLabel;
    public JComboBox txtLatitude;
    public JComboBox txtLongitude;
    /**
     * Zero-based column indices, written only when Next passes validation.
     */
    public int idxLabel;
    public int idxLatitude;
    public int idxLongitude;
    public String filepath;
    /**
     * True only when "Yes" was chosen in the header combo box.
     */
    public boolean boolHeader;

    public CSVGISLoader(AbstractGISFrame gisFrame) {
        this.gisFrame = gisFrame;
        mainFrame = new CasosFrame(gisFrame.getPreferencesModel());
        mainFrame.setTitle("ORA GIS CSV File Loader");
        mainFrame.setName("ORA GIS CSV File Loader");
        SwingUtilities.updateComponentTreeUI(mainFrame);

        // Components created after this call use the system look and feel; if it cannot be set,
        // default decorated frames are requested instead.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception exc) {
            JFrame.setDefaultLookAndFeelDecorated(true);
        }
        Box leftPanel = new Box(BoxLayout.PAGE_AXIS);

        Box bxFilename = new Box(BoxLayout.LINE_AXIS);
        JLabel lbFilename = new JLabel(" Filename : ");
        bxFilename.add(lbFilename);
        txtFilename = new JTextField(50);
        txtFilename.setEditable(false);
        bxFilename.add(txtFilename);
        JButton btFileOpen = new JButton("Open");
        bxFilename.add(btFileOpen);
        addFileOpenEvent(btFileOpen);

        Box bxBool = new Box(BoxLayout.LINE_AXIS);
        JLabel lbBool = new JLabel(" Header : ");
        bxBool.add(lbBool);
        txtHeader = new JComboBox();
        // Index 0 "Select" counts as no choice, index 1 means the file has a header and index 2
        // means it has none.
        txtHeader.addItem("Select");
        txtHeader.addItem("Yes");
        txtHeader.addItem("No");
        txtHeader.setSelectedIndex(0);
        bxBool.add(txtHeader);

        Box bxLabels = new Box(BoxLayout.LINE_AXIS);
        JLabel lbLabels = new JLabel(" Label column : ");
        bxLabels.add(lbLabels);
        txtLabel = new JComboBox();
        // The placeholder stays until setupCSVFile replaces the items, so Next rejects the form
        // until a file has been loaded.
        txtLabel.addItem("Load a file");
        txtLabel.setSelectedIndex(0);
        bxLabels.add(txtLabel);

        Box bxLatitude = new Box(BoxLayout.LINE_AXIS);
        JLabel lbLatitude = new JLabel(" Latitude column : ");
        bxLatitude.add(lbLatitude);
        txtLatitude = new JComboBox();
        txtLatitude.addItem("Load a file");
        txtLatitude.setSelectedIndex(0);
        bxLatitude.add(txtLatitude);

        Box bxLongitude = new Box(BoxLayout.LINE_AXIS);
        JLabel lbLongitude = new JLabel(" Longitude column : ");
        bxLongitude.add(lbLongitude);
        txtLongitude = new JComboBox();
        txtLongitude.addItem("Load a file");
        txtLongitude.setSelectedIndex(0);
        bxLongitude.add(txtLongitude);

        // Buttons
        Box bxButtons = new Box(BoxLayout.LINE_AXIS);
        bxButtons.add(Box.createHorizontalGlue());
        JButton ok = new JButton("Next");
        addNextEvent(ok);
        bxButtons.add(ok);
        bxButtons.add(Box.createHorizontalStrut(10));
        JButton cancel = new JButton("Cancel");
        addEventClose(cancel);
        bxButtons.add(cancel);
        bxButtons.add(Box.createHorizontalGlue());

        // The huge width lets rows stretch sideways, while the height, taken from the header row,
        // stops them growing taller when the window is resized.
        Dimension boxMax = new Dimension(999999, bxBool.getPreferredSize().height);
        bxFilename.setMaximumSize(boxMax);
        bxBool.setMaximumSize(boxMax);
        bxLabels.setMaximumSize(boxMax);
        bxLatitude.setMaximumSize(boxMax);
        bxLongitude.setMaximumSize(boxMax);
        bxButtons.setMaximumSize(boxMax);

        // Every label gets the Longitude label's preferred size so that the fields in all rows
        // start at the same position.
        Dimension size = new Dimension(lbLongitude.getPreferredSize().width, lbLongitude.getPreferredSize().height);
        lbFilename.setPreferredSize(size);
        lbBool.setPreferredSize(size);
        lbLabels.setPreferredSize(size);
        lbLatitude.setPreferredSize(size);
        lbLongitude.setPreferredSize(size);

        leftPanel.add(bxFilename);
        leftPanel.add(bxBool);
        leftPanel.add(bxLabels);
        leftPanel.add(bxLatitude);
        leftPanel.add(bxLongitude);
        leftPanel.add(bxButtons);

        mainFrame.setContentPane(leftPanel);
        mainFrame.pack();
        mainFrame.setVisible(true);
        addFrameCloseEvent();
        // The saved location is restored after pack and setVisible, so the size is already known
        // when the window is placed.
        if (mainFrame instanceof CasosFrame) ((CasosFrame)mainFrame).restorePreferredLocation();
    }

    public void addNextEvent(JButton bt) {
        bt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Checks run in order: filename, header, label, longitude, latitude. Every failure
                // shows the same message, so the user is not told which item is missing.
                if (txtFilename.getText() != null && !txtFilename.getText().equals("")) {
                    if (txtHeader.getSelectedIndex() != 0) {
                        if (txtLabel.getSelectedIndex() != 0) {
                            if (txtLongitude.getSelectedIndex() != 0) {
                                if (txtLatitude.getSelectedIndex() != 0) {
                                    // Subtracting 1 removes the placeholder: choosing "lat (3
                                    // col.)" at combo index 3 gives idxLatitude 2.
                                    idxLabel = txtLabel.getSelectedIndex()-1;
                                    idxLatitude = txtLatitude.getSelectedIndex()-1;
                                    idxLongitude = txtLongitude.getSelectedIndex()-1;
                                    filepath = txtFilename.getText();
                                    if (txtHeader.getSelectedIndex() == 1) boolHeader = true;
                                    else boolHeader = false;
                                    CSVLayer layer = new CSVLayer(idxLabel, idxLatitude, idxLongitude, filepath, boolHeader);
                                    gisFrame.addGISLayer(layer);
                                    // The window is hidden, not disposed, so its fields and
                                    // selections remain after the layer is added.
                                    mainFrame.setVisible(false);
                                } else {
                                    JOptionPane.showMessageDialog(mainFrame,
                                                                  "Please select all the items",
                                                                  "Error",
                                                                  JOptionPane.ERROR_MESSAGE);
                                }
                            } else {
                                JOptionPane.showMessageDialog(mainFrame,
                                                              "Please select all the items",
                                                              "Error",
                                                              JOptionPane.ERROR_MESSAGE);
                            }
                        } else {
                            JOptionPane.showMessageDialog(mainFrame,
                                                          "Please select all the items",
                                                          "Error",
                                                          JOptionPane.ERROR_MESSAGE);
                        }
                    } else {
                        JOptionPane.showMessageDialog(mainFrame,
                                                      "Please select all the items",
                                                      "Error",
                                                      JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    JOptionPane.showMessageDialog(mainFrame,
                                                  "Please select all the items",
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }

    public void setupCSVFile(String filename) {
        // The filename is shown before the file is read, so it stays in the field even if reading
        // fails.
        txtFilename.setText(filename);
        try {
            BufferedReader in = new BufferedReader(new FileReader(new File(filename)));
            // Only the first line is read, and it supplies the column names whether or not the
            // file has a header. An empty file gives null here, and the resulting exception is
            // caught below.
            String header = in.readLine();
            // StringTokenizer yields no token for an empty field between adjacent commas, so the
            // columns after it are offered with numbers one lower than their real position.
            StringTokenizer st1 = new StringTokenizer(header, ",");
            String[] fields;
            fields = new String[st1.countTokens()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = st1.nextToken();
                // Entries read like "lat (3 col.)", using a one-based column number, while the
                // index derived from the combo box is zero-based.
                fields[i] = fields[i] + " (" + (i+1) + " col.)";
            }

            // Each load replaces all column choices and resets them to the placeholder, so a new
            // file forces the user to choose again.
            txtLabel.removeAllItems();
            txtLongitude.removeAllItems();
            txtLatitude.removeAllItems();
            txtLabel.addItem("Please select");
            txtLongitude.addItem("Please select");
            txtLatitude.addItem("Please select");
            for (int i = 0; i < fields.length; i++) {
                txtLabel.addItem(fields[i]);
                txtLongitude.addItem(fields[i]);
                txtLatitude.addItem(fields[i]);
            }
            txtLabel.setSelectedIndex(0);
            txtLongitude.setSelectedIndex(0);
            txtLatitude.setSelectedIndex(0);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        mainFrame.repaint();
    }

    public void addFrameCloseEvent() {
        mainFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window only hides it, just as Cancel and a successful Next do.
                mainFrame.setVisible(false);
            }
        });
    }

    private void addEventClose(JButton bt) {
        bt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mainFrame.setVisible(false);
            }
        });
    }

    public void addFileOpenEvent(JButton bt) {
        bt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CasosFileChooser cfc = new CasosFileChooser(gisFrame.getPreferencesModel());
                cfc.setAcceptAllFileFilterUsed(false);
                cfc.setFileFilter(
                    new FileFilter() {
                        public String getDescription() {
                            return("CSV Files (*.csv)");
                        }

                        // Directories are accepted so the user can browse; files are matched by a
                        // case-insensitive ".csv" ending, so "DATA.CSV" passes.
                        public boolean accept(File f) {
                            if (f.isDirectory()) {
                                return(true);
                            }
                            String extension = f.getName().toUpperCase();
                            if (extension.endsWith(".CSV")) {
                                return(true);
                            }
                            return(false);
                        }
                    });

                cfc.setDialogTitle("Load a CSV file with geospatial information");
                // A save-style dialog is used for picking the file; cancelling leaves the window
                // unchanged.
                int returnVal = cfc.showSaveDialog(mainFrame);
                if (returnVal == JFileChooser.CANCEL_OPTION) {
                    return;
                }
                File selectedFile = cfc.getSelectedFile();
                String path = selectedFile.getAbsolutePath();
                try {
                    // On success the combo boxes are refilled from the new file, and the user must
                    // then choose the header setting and all three columns before pressing Next.
                    setupCSVFile(selectedFile.getAbsolutePath());
                } catch (Exception exc) {
                    exc.printStackTrace();
                    JOptionPane.showMessageDialog(mainFrame, "Error reading file " + selectedFile, "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }
}
