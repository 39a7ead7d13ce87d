/*
 * Builds the Trails import form as three titled sections, one each for the movement, CV and LRF
 * files. Each section has a read-only path field that only its own file chooser fills, plus that
 * section's options. The movement section also holds the chunking choice and a minimum and maximum
 * date. TrailsPageManager reads every value back through the public getters when it imports, and
 * an empty path field means that file is skipped. The page keeps its manager only to reach the
 * controller's preferences model for the file choosers.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.controls.date.DateControls;

import java.awt.BorderLayout;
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

    // Controls
    public static final String[] durationOptions = {"One Chunk", "Weekly", "Daily"};

    private TrailsPageManager manager;

    /**
     * Not editable, so its text is either empty or a path set by openMovementFileClicked.
     */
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

    public TrailsPage(TrailsPageManager manager) {
        this.manager = manager;

        initUI();
    }

    private void initUI()
    {
        JPanel controlsPanel = new JPanel(new GridLayout(0, 1));
        // The BoxLayout replaces the GridLayout given to the constructor, so the three sections
        // stack top to bottom along the page axis.
        controlsPanel.setLayout(new BoxLayout(controlsPanel, BoxLayout.PAGE_AXIS));

        // Movements Panel
        JPanel movementPanel = new JPanel(new BorderLayout());
        movementPanel.setBorder(BorderFactory.createTitledBorder("Movements"));
        movementFileTextField = new JTextField();
        movementFileTextField.setAlignmentX(LEFT_ALIGNMENT);
        movementFileTextField.setEditable(false);
        openMovementFileButton = new JButton("Select File");
        openMovementFileButton.setAlignmentX(LEFT_ALIGNMENT);
        openMovementFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openMovementFileClicked();
            }
        });

        inferredSegmentsCheckBox = new JCheckBox("Include Inferred Segments");
        durationCombo = new JComboBox(durationOptions);
        minDateField = DateControls.DateCreateControl.createInstance();
        maxDateField = DateControls.DateCreateControl.createInstance();

        // The path field takes the center and stretches with the panel, leaving the button its
        // preferred width on the east side.
        movementPanel.add(movementFileTextField, BorderLayout.CENTER);
        movementPanel.add(openMovementFileButton, BorderLayout.EAST);

        // The default FlowLayout lines up the duration combo and the date range in one row under
        // the movement file path.
        JPanel timePanel = new JPanel();
        timePanel.add(durationCombo);
        timePanel.add(new JLabel("Restrict: "));
        timePanel.add(minDateField);
        timePanel.add(new JLabel(" - "));
        timePanel.add(maxDateField);

        movementPanel.add(timePanel, BorderLayout.SOUTH);

        controlsPanel.add(movementPanel);

        // CV Panel
        JPanel CVPanel = new JPanel(new BorderLayout());
        CVPanel.setBorder(BorderFactory.createTitledBorder("CV"));
        CVFileTextField = new JTextField();
        CVFileTextField.setAlignmentX(LEFT_ALIGNMENT);
        CVFileTextField.setEditable(false);
        openCVFileButton = new JButton("Select File");
        openCVFileButton.setAlignmentX(LEFT_ALIGNMENT);
        openCVFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openCVFileClicked();
            }
        });
        // Its state is passed to the manager's CV import as the match flag.
        CVMatchMovementsCheckBox = new JCheckBox("Match Movements Only");

        CVPanel.add(CVFileTextField, BorderLayout.CENTER);
        CVPanel.add(openCVFileButton, BorderLayout.EAST);
        CVPanel.add(CVMatchMovementsCheckBox, BorderLayout.SOUTH);

        controlsPanel.add(CVPanel);

        // LRF Panel
        JPanel LRFPanel = new JPanel(new BorderLayout());
        LRFPanel.setBorder(BorderFactory.createTitledBorder("LRF"));
        LRFFileTextField = new JTextField();
        LRFFileTextField.setAlignmentX(LEFT_ALIGNMENT);
        LRFFileTextField.setEditable(false);
        openLRFFileButton = new JButton("Select File");
        openLRFFileButton.setAlignmentX(LEFT_ALIGNMENT);
        openLRFFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openLRFFileClicked();
            }
        });
        // Its state is passed to the manager's LRF import as the match flag.
        LRFMatchCVCheckBox = new JCheckBox("Match CV Only");

        LRFPanel.add(LRFFileTextField, BorderLayout.CENTER);
        LRFPanel.add(openLRFFileButton, BorderLayout.EAST);
        LRFPanel.add(LRFMatchCVCheckBox, BorderLayout.SOUTH);

        controlsPanel.add(LRFPanel);

        // Page
        setBorder(new EmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout());
        add(controlsPanel, BorderLayout.CENTER);
    }

    // Getters

    public String getDuration() {
        // Always one of the durationOptions strings, since the combo holds only those and is not
        // editable.
        return (String)durationCombo.getSelectedItem();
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
        // Each click builds a new chooser from the preferences model; a cancelled or closed dialog
        // returns early and leaves the current path unchanged.
        CasosFileChooser fileChooser = new CasosFileChooser(manager.getOraController().getPreferencesModel());
        fileChooser.setMultiSelectionEnabled(false);
        int option = fileChooser.showOpenDialog(this);
        if (option != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fileChooser.getSelectedFile();
        // The chosen file's full path replaces any earlier choice.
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

    public String getMovementFilename()
    {
        // Empty when no file was chosen, which the manager treats as no movement data.
        return movementFileTextField.getText();
    }

    public String getCVFilename()
    {
        return CVFileTextField.getText();
    }

    public String getLRFFilename()
    {
        return LRFFileTextField.getText();
    }

    public Date getMinTime() {
        // Converts the control's date to a java.sql.Date through its millisecond time; the manager
        // passes this and getMaxTime to importMovements.
        return new Date(minDateField.getMetaDate().getTime());
    }

    public Date getMaxTime() {
        return new Date(maxDateField.getMetaDate().getTime());
    }
}
