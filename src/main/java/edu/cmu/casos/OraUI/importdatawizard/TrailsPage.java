/*
 * Input page with three titled groups, Movements, CV and LRF, stacked vertically. Each group has a
 * read-only path field that is filled only by its Select File button. Movements adds a chunking
 * choice and a date range, and CV and LRF each add a match checkbox. The manager is used only to
 * reach preferences for the file choosers; all values leave through the getters, which read the
 * controls at call time.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.gui.controls.date.DateControls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class TrailsPage extends JComponent {
    /**
     * getDuration returns one of these exact strings, so callers comparing against them must use
     * the same text.
     */
    public static final String[] durationOptions = {"One Chunk", "Weekly", "Daily"};
    /**
     * Used only to reach the preferences model when building file choosers.
     */
    private TrailsPageManager manager;
 
    // Movements group
    private JTextField movementFileTextField;
    private JButton openMovementFileButton;
    private JCheckBox inferredSegmentsCheckBox;
    private JComboBox durationCombo;
    /**
     * Read by getMinTime and getMaxTime, which turn their values into java.sql.Date.
     */
    private DateControls.DateCreateControl minDateField, maxDateField;

    // CV group
    private JTextField CVFileTextField;
    private JButton openCVFileButton;
    private JCheckBox CVMatchMovementsCheckBox;

    // LRF group
    private JTextField LRFFileTextField;
    private JButton openLRFFileButton;
    private JCheckBox LRFMatchCVCheckBox;


    public TrailsPage(TrailsPageManager m) {
        manager = m;
        initUI();
    }
    
    private void initUI() {
        JPanel parentPanel = new JPanel(new GridLayout(0,1));
        // The GridLayout passed in is replaced right away, so the panels stack along the page
        // axis.
        parentPanel.setLayout(new BoxLayout(parentPanel, BoxLayout.PAGE_AXIS));   
        
        // Movements
        JPanel panel1 = new JPanel(new BorderLayout());
        panel1.setBorder(BorderFactory.createTitledBorder("Movements"));        
        movementFileTextField = new JTextField();
        movementFileTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Not editable, so the path can come only from the file chooser.
        movementFileTextField.setEditable(false);
        openMovementFileButton = new JButton("Select File");
        openMovementFileButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        openMovementFileButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
                openMovementFileClicked();
            }
        });        
        inferredSegmentsCheckBox = new JCheckBox("Include Inferred Segments");
        durationCombo = new JComboBox(durationOptions);
        minDateField = DateControls.DateCreateControl.createInstance();
        maxDateField = DateControls.DateCreateControl.createInstance();
        panel1.add(movementFileTextField, BorderLayout.CENTER);
        panel1.add(openMovementFileButton, BorderLayout.EAST);
        // Uses the default flow layout, giving one row: duration choice, Restrict, start date, a
        // dash, end date.
        JPanel tempPanel =  new JPanel();               
        tempPanel.add(durationCombo);
        tempPanel.add(new JLabel("Restrict: "));
        tempPanel.add(minDateField);
        tempPanel.add(new JLabel(" - "));
        tempPanel.add(maxDateField);
        // The options row sits under the path field and button.
        panel1.add(tempPanel, BorderLayout.SOUTH);        
        parentPanel.add(panel1);
        
        // CV
        JPanel panel2 = new JPanel(new BorderLayout());
        panel2.setBorder(BorderFactory.createTitledBorder("CV"));        
        CVFileTextField = new JTextField();
        CVFileTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        CVFileTextField.setEditable(false);
        openCVFileButton = new JButton("Select File");
        openCVFileButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        openCVFileButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
                openCVFileClicked();
            }
        });        
        CVMatchMovementsCheckBox = new JCheckBox("Match Movements Only");       
        panel2.add(CVFileTextField, BorderLayout.CENTER);
        panel2.add(openCVFileButton, BorderLayout.EAST);
        panel2.add(CVMatchMovementsCheckBox, BorderLayout.SOUTH);
        parentPanel.add(panel2);
        
        // LRF
        JPanel panel3 = new JPanel(new BorderLayout());
        panel3.setBorder(BorderFactory.createTitledBorder("LRF"));        
        LRFFileTextField = new JTextField();
        LRFFileTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        LRFFileTextField.setEditable(false);
        openLRFFileButton = new JButton("Select File");
        openLRFFileButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        openLRFFileButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
                openLRFFileClicked();
            }
        });        
        LRFMatchCVCheckBox = new JCheckBox("Match CV Only");       
        panel3.add(LRFFileTextField, BorderLayout.CENTER);
        panel3.add(openLRFFileButton, BorderLayout.EAST);
        panel3.add(LRFMatchCVCheckBox, BorderLayout.SOUTH);
        parentPanel.add(panel3);
        
        // Adds a 5-pixel margin on every side around the stacked groups.
        setBorder(new EmptyBorder(5, 5, 5, 5));   
        setLayout(new BorderLayout());
        add(parentPanel, BorderLayout.CENTER);
    }

    //
    // Movements
    //

    public String getDuration() {
        // The combo is never empty, so this is always one of durationOptions.
        return (String) durationCombo.getSelectedItem();
    }

    public boolean getIncludeInferredSegments() {
        return inferredSegmentsCheckBox.isSelected();
    }

    public boolean getCVMatchMovements() {
        return CVMatchMovementsCheckBox.isSelected();
    }

    public boolean getLRFMatchCV() {
        return LRFMatchCVCheckBox.isSelected();
    }

    protected void openMovementFileClicked() {
    	// Allows one file only; any outcome other than approval leaves the field as it was.
    	CasosFileChooser fileChooser = new CasosFileChooser(manager.getOraController().getPreferencesModel());
    	fileChooser.setMultiSelectionEnabled(false);
        int option = fileChooser.showOpenDialog(this);
        if (option != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fileChooser.getSelectedFile();
        // Stores the full path as File.toString gives it.
        movementFileTextField.setText(file.toString());    	
    }
    
    protected void openCVFileClicked() {
    	CasosFileChooser fileChooser = new CasosFileChooser(manager.getOraController().getPreferencesModel());
    	fileChooser.setMultiSelectionEnabled(false);
        int option = fileChooser.showOpenDialog(this);
        if (option != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fileChooser.getSelectedFile();
        CVFileTextField.setText(file.toString());  	
    }

    protected void openLRFFileClicked() {
    	CasosFileChooser fileChooser = new CasosFileChooser(manager.getOraController().getPreferencesModel());
    	fileChooser.setMultiSelectionEnabled(false);
        int option = fileChooser.showOpenDialog(this);
        if (option != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fileChooser.getSelectedFile();
        LRFFileTextField.setText(file.toString());  	
    }

    /**
     * Returns an empty string if no file was ever chosen, because the field starts empty.
     */
    public String getMovementFilename() {
    	return movementFileTextField.getText();
    }
    
    public String getCVFilename() {
    	return CVFileTextField.getText();
    }
    
    public String getLRFFilename() {
    	return LRFFileTextField.getText();
    }

    public Date getMinTime() {
        // Carries the millisecond value over into java.sql.Date, so the same instant is kept,
        // including its time of day.
        return new Date(minDateField.getMetaDate().getTime());
    }

    public Date getMaxTime() {
        // Same conversion as getMinTime, applied to the upper end of the range.
        return new Date(maxDateField.getMetaDate().getTime());
    }
}
