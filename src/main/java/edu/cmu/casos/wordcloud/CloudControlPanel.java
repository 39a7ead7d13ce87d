/*
 * Swing side panel that edits word-cloud settings and triggers a run. It holds three spinners, a
 * horizontal-percentage slider, a layout combo box and a Run button, stacked in one column with
 * SpringLayout. Spinner changes are pushed to the WordCloudController at once, while the slider
 * only updates its label until Run reads it. setController must be called before any spinner
 * change or Run, because every listener dereferences the controller field.
 */
package edu.cmu.casos.wordcloud;

import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CloudControlPanel extends JPanel {
    private String percentString = "Horizontal Words:";
    private SpringLayout layout;
    private WordCloudController controller;
    private JLabel horizontalLabel;
    private JSlider percentHorizontalSlider;
    private JComboBox layoutComboBox;
    private JLabel layoutSelectLabel = new JLabel("Select a Layout");
    private LabeledSpinnerComponent maxWords;
    private LabeledSpinnerComponent maxFontSize;
    private LabeledSpinnerComponent minFontSize;
    private JButton runButton;

    public CloudControlPanel() {

        // Fixes the panel width at 175 px; the East constraints stretch each component across that
        // width.
        setPreferredSize(new Dimension(175, 11));

        initComponents();
        layoutComponents();
    }

    public void setController(WordCloudController controller) {
        this.controller = controller;
    }

    private void initComponents() {
        minFontSize = new LabeledSpinnerComponent("Min Font Size:");
        // Defaults of 7 and 20 match the initial fontSizeMin and fontSizeMax in CloudPanel.
        SpinnerNumberModel minFontSizeModel = new SpinnerNumberModel(7, //initial value
                1, //min
                100, //max
                1); //step
        minFontSize.setModel(minFontSizeModel);

        maxFontSize = new LabeledSpinnerComponent("Max Font Size:");
        SpinnerNumberModel maxFontSizeModel = new SpinnerNumberModel(20, //initial value
                1, //min
                100, //max
                1); //step
        maxFontSize.setModel(maxFontSizeModel);


        maxWords = new LabeledSpinnerComponent("Max Words:");
        SpinnerNumberModel maxWordsModel = new SpinnerNumberModel(150, //initial value
                1, //min
                1000, //max
                1); //step
        maxWords.setModel(maxWordsModel);
        // All three spinners are capped at maxWords' minimum size, so they keep the same compact
        // size under SpringLayout.
        maxWords.setMaximumSize(maxWords.getMinimumSize());
        maxFontSize.setMaximumSize(maxWords.getMinimumSize());
        minFontSize.setMaximumSize(maxWords.getMinimumSize());

        maxFontSize.getSpinner().addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                // Reads the value through its string form, so any Number the model returns parses
                // to an int, e.g. 20 becomes "20" and then 20.
                int maxFont = Integer.parseInt(maxFontSize.getSpinner().getModel().getValue().toString());
                controller.setFontSizeMax(maxFont);
            }
        });

        minFontSize.getSpinner().addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                int minFont = Integer.parseInt(minFontSize.getSpinner().getModel().getValue().toString());
                controller.setFontSizeMin(minFont);
            }
        });

        maxWords.getSpinner().addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                int maxWordsTemp = Integer.parseInt(maxWords.getSpinner().getModel().getValue().toString());
                controller.setWordNumberMax(maxWordsTemp);
            }
        });

        // Range 0 to 100 with an initial value of 50, so the label starts at "Horizontal
        // Words:50%".
        percentHorizontalSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
        percentHorizontalSlider.setMajorTickSpacing(20);
        percentHorizontalSlider.setMinorTickSpacing(5);
        percentHorizontalSlider.setPaintTicks(true);
        percentHorizontalSlider.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                // No space is inserted, so a value of 35 shows "Horizontal Words:35%".
                horizontalLabel.setText(percentString + percentHorizontalSlider.getValue() + "%");
            }
        });
        // Created after the listener is attached; the listener reads horizontalLabel only when the
        // slider moves, which happens only after construction.
        horizontalLabel = new JLabel(percentString + percentHorizontalSlider.getValue() + "%");

        // Layout Type
        layoutComboBox = new JComboBox();
        // Item order matters: run() maps index 0 to the Cloud layout and any other index to
        // Square.
        layoutComboBox.addItem("Cloud Layout");
        layoutComboBox.addItem("Square Layout");

        runButton = new JButton("Run");
        runButton.addActionListener(new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                run();
            }
        });
    }

    private void layoutComponents() {
        layout = new SpringLayout();
        setLayout(layout);
        add(horizontalLabel);
        add(percentHorizontalSlider);
        add(layoutComboBox);
        add(layoutSelectLabel);
        add(runButton);

        add(maxFontSize);
        add(minFontSize);
        add(maxWords);

        // Each component is pinned 5 px inside both the West and East edges, so its width follows
        // the panel.
        layout.putConstraint("West", horizontalLabel, 5, "West", this);
        layout.putConstraint("North", horizontalLabel, 5, "North", this);
        layout.putConstraint("East", horizontalLabel, -5, "East", this);
        layout.putConstraint("West", percentHorizontalSlider, 5, "West", this);
        layout.putConstraint("North", percentHorizontalSlider, 2, "South", horizontalLabel);
        layout.putConstraint("East", percentHorizontalSlider, -5, "East", this);

        layout.putConstraint("West", layoutSelectLabel, 5, "West", this);
        // The 20 and 25 px gaps visually separate the slider, layout and spinner groups.
        layout.putConstraint("North", layoutSelectLabel, 20, "South", percentHorizontalSlider);
        layout.putConstraint("East", layoutSelectLabel, -5, "East", this);
        layout.putConstraint("West", layoutComboBox, 5, "West", this);
        layout.putConstraint("North", layoutComboBox, 2, "South", layoutSelectLabel);
        layout.putConstraint("East", layoutComboBox, -5, "East", this);

        layout.putConstraint("West", minFontSize, 5, "West", this);
        layout.putConstraint("North", minFontSize, 25, "South", layoutComboBox);
        layout.putConstraint("East", minFontSize, -5, "East", this);

        layout.putConstraint("West", maxFontSize, 5, "West", this);
        layout.putConstraint("North", maxFontSize, 2, "South", minFontSize);
        layout.putConstraint("East", maxFontSize, -5, "East", this);

        layout.putConstraint("West", maxWords, 5, "West", this);
        layout.putConstraint("North", maxWords, 25, "South", maxFontSize);
        layout.putConstraint("East", maxWords, -5, "East", this);

        layout.putConstraint("West", runButton, 5, "West", this);
        // The Run button is anchored to the bottom edge of the panel, not below maxWords.
        layout.putConstraint("South", runButton, -5, "South", this);
        layout.putConstraint("East", runButton, -5, "East", this);

    }

    private void run() {
        // Converts the slider percentage to a fraction, e.g. 35 becomes 0.35.
        float percent = (float) percentHorizontalSlider.getValue() / (float) 100.0;
        CloudConstants.Layout layout;
        // Any selection other than index 0 falls through to Square.
        if (layoutComboBox.getSelectedIndex() == 0) {
            layout = CloudConstants.Layout.Cloud;
        } else {
            layout = CloudConstants.Layout.Square;
        }
        controller.run(percent, layout);
    }
}
