/*
 * Builds the import form for trail data: three titled sections, Movements, CV and LRF, are stacked
 * vertically, and each has a read-only path field that only its "Select File" button can fill. The
 * Movements section also offers a duration choice and a min/max date range. TrailsPageManager
 * reads every value back through the getters when the import runs; an empty path field means that
 * file is skipped. Each file chooser is built from the manager's controller preferences, so the
 * manager passed in must already be able to supply getOraController() when a button is clicked.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.controls.DateControls;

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

/**
 * Owns no import logic; it only collects file paths and options for TrailsPageManager.loadData.
 */
public class TrailsPage extends JComponent{
    /**
     * Used only to reach the preferences model for the file choosers.
     */
    private TrailsPageManager manager;

    private JTextField movementFileTextField;
    private JButton openMovementFileButton;
    private JCheckBox inferredSegmentsCheckBox;
    private JComboBox durationCombo;
    private DateControls.DateCreateControl minDateField;
    private DateControls.DateCreateControl maxDateField;

    private JTextField CVFileTextField;
    private JButton openCVFileButton;
    private JCheckBox CVMatchMovementsCheckBox;

    private JTextField LRFFileTextField;
    private JButton openLRFFileButton;
    private JCheckBox LRFMatchCVCheckBox;


    /**
     * TrailsPageManager maps these strings to chunk lengths by array index (0 = no chunking, 1 =
     * weekly, 2 = daily), so reordering or renaming entries here changes the import's chunking.
     */
    public final static String[] durationOptions = {"One Chunk", "Weekly", "Daily"};



    public TrailsPage(TrailsPageManager manager){
        this.manager = manager;
        initUI();
    }

    private void initUI(){
        JPanel outerPanel = new JPanel(new GridLayout(0,1));
        // The BoxLayout replaces the GridLayout given in the constructor, so the three sections
        // stack top to bottom at their preferred heights.
        BoxLayout boxLayout = new BoxLayout(outerPanel, BoxLayout.PAGE_AXIS);
        outerPanel.setLayout(boxLayout);

        JPanel movementPanel = new JPanel(new BorderLayout());
        movementPanel.setBorder(BorderFactory.createTitledBorder("Movements"));

        movementFileTextField  = new JTextField();
        movementFileTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Read-only, so the text is either empty or a path chosen in the dialog; an empty text
        // tells loadData to skip the movement import.
        movementFileTextField.setEditable(false);

        openMovementFileButton = new JButton("Select File");
        openMovementFileButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        openMovementFileButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                openMovementFileClicked();
            }
        });

        inferredSegmentsCheckBox = new JCheckBox("Include Inferred Segments");
        // The combo starts on the first entry, "One Chunk", so by default the movements are not
        // split by time.
        durationCombo = new JComboBox(durationOptions);
        minDateField = new DateControls.DateCreateControl();
        maxDateField = new DateControls.DateCreateControl();

        movementPanel.add(movementFileTextField, BorderLayout.CENTER);
        movementPanel.add(openMovementFileButton, BorderLayout.EAST);

        JPanel optionsPanel = new JPanel();
        optionsPanel.add(durationCombo);
        optionsPanel.add(new JLabel("Restrict: "));
        optionsPanel.add(minDateField);
        optionsPanel.add(new JLabel(" - "));
        optionsPanel.add(maxDateField);

        // The duration and date-range row sits under the path field and button.
        movementPanel.add(optionsPanel, BorderLayout.SOUTH);

        outerPanel.add(movementPanel);


        JPanel cvPanel = new JPanel(new BorderLayout());
        cvPanel.setBorder(BorderFactory.createTitledBorder("CV"));

        CVFileTextField = new JTextField();
        CVFileTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        CVFileTextField.setEditable(false);

        openCVFileButton = new JButton("Select File");
        openCVFileButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        openCVFileButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                openCVFileClicked();
            }
        });

        // The state of this box is passed to the CV importer as its match flag.
        CVMatchMovementsCheckBox = new JCheckBox("Match Movements Only");

        cvPanel.add(CVFileTextField, BorderLayout.CENTER);
        cvPanel.add(openCVFileButton, BorderLayout.EAST);
        cvPanel.add(CVMatchMovementsCheckBox, BorderLayout.SOUTH);

        outerPanel.add(cvPanel);

        JPanel lrfPanel = new JPanel(new BorderLayout());
        lrfPanel.setBorder(BorderFactory.createTitledBorder("LRF"));

        LRFFileTextField = new JTextField();
        LRFFileTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        LRFFileTextField.setEditable(false);

        openLRFFileButton = new JButton("Select File");
        openLRFFileButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        openLRFFileButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                openLRFFileClicked();
            }
        });

        // The state of this box is passed to the LRF importer as its match flag.
        LRFMatchCVCheckBox = new JCheckBox("Match CV Only");

        lrfPanel.add(LRFFileTextField, BorderLayout.CENTER);
        lrfPanel.add(openLRFFileButton, BorderLayout.EAST);
        lrfPanel.add(LRFMatchCVCheckBox, BorderLayout.SOUTH);

        outerPanel.add(lrfPanel);




        // The 5-pixel empty border pads the whole page inside the wizard.
        setBorder(new EmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout());

        add(outerPanel, BorderLayout.CENTER);
    }

    public String getDuration(){
        // Every item comes from durationOptions, so the cast to String holds.
        return (String) durationCombo.getSelectedItem();
    }

    public boolean getIncludeInferredSegments(){
        return inferredSegmentsCheckBox.isSelected();
    }

    public boolean getCVMatchMovements(){
        return CVMatchMovementsCheckBox.isSelected();
    }

    public boolean getLRFMatchCV(){
        return LRFMatchCVCheckBox.isSelected();
    }

    /**
     * A new chooser is built on each click with multi-selection off; if the dialog is cancelled or
     * closed, the method returns early and the previously shown path stays unchanged.
     */
    protected void openMovementFileClicked(){
        CasosFileChooser chooser = new CasosFileChooser(manager.getOraController().getPreferencesModel());
        chooser.setMultiSelectionEnabled(false);
        int response = chooser.showOpenDialog(this);

        if (response != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = chooser.getSelectedFile();
        // The chosen file's path string becomes the value getMovementFilename returns later.
        movementFileTextField.setText(file.toString());

    }

    /**
     * Works the same way as openMovementFileClicked, but fills the CV path field.
     */
    protected void openCVFileClicked(){
        CasosFileChooser chooser = new CasosFileChooser(manager.getOraController().getPreferencesModel());
        chooser.setMultiSelectionEnabled(false);
        int response = chooser.showOpenDialog(this);

        if (response != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = chooser.getSelectedFile();
        CVFileTextField.setText(file.toString());

    }

    /**
     * Works the same way as openMovementFileClicked, but fills the LRF path field.
     */
    protected void openLRFFileClicked(){
        CasosFileChooser chooser = new CasosFileChooser(manager.getOraController().getPreferencesModel());
        chooser.setMultiSelectionEnabled(false);
        int response = chooser.showOpenDialog(this);

        if (response != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = chooser.getSelectedFile();
        LRFFileTextField.setText(file.toString());

    }

    /**
     * Returns an empty string when no file has been chosen; loadData tests the length to decide
     * whether to import.
     */
    public String getMovementFilename(){
        return movementFileTextField.getText();
    }
    public String getCVFilename(){
        return CVFileTextField.getText();
    }
    public String getLRFFilename(){
        return LRFFileTextField.getText();
    }

    /**
     * Copies the control's millisecond value into a java.sql.Date, which keeps the same instant;
     * the value is passed as the lower time bound of the movement import.
     */
    public Date getMinTime(){
        return new Date(minDateField.getDate().getTime());
    }
    /**
     * Provides the upper time bound of the movement import, built the same way as getMinTime.
     */
    public Date getMaxTime(){
        return new Date(maxDateField.getDate().getTime());
    }


}
