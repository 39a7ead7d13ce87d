/*
 * Builds the side panel of controls for a word cloud and passes the user's settings to a
 * WordCloudController. Changes to the minimum font size, maximum font size and maximum word count
 * spinners go to the controller at once. The horizontal-word slider and the layout choice are read
 * only when Run is pressed. The constructor creates the widgets before laying them out.
 * setController must be called before any spinner changes or Run is pressed, since those listeners
 * and run dereference the controller field.
 */
package edu.cmu.casos.wordcloud;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;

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
    /**
     * Prefix shared by the initial label text and the slider listener, followed by the slider
     * value and a percent sign, e.g. "Horizontal Words:50%".
     */
    private String percentString = "Horizontal Words:";

    private SpringLayout layout;

    /**
     * Null until setController is called; receives font sizes, the word limit and run requests.
     */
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
        super();
        // Fixes the preferred width at 175 pixels; each control is stretched to this width minus a
        // 5-pixel margin on both sides.
        this.setPreferredSize(new Dimension(175, 11));
        this.initComponents();
        this.layoutComponents();
    }

    public void setController(WordCloudController controller) {
        this.controller = controller;
    }

    private void initComponents() {
        minFontSize = new LabeledSpinnerComponent("Min Font Size:");
        // Each SpinnerNumberModel is (initial, minimum, maximum, step), so both font sizes range
        // over 1 to 50 and start at 7 and 20.
        SpinnerNumberModel minFontModel = new SpinnerNumberModel(7, 1, 50, 1);
        minFontSize.setModel(minFontModel);

        maxFontSize = new LabeledSpinnerComponent("Max Font Size:");
        SpinnerNumberModel maxFontModel = new SpinnerNumberModel(20, 1, 50, 1);
        maxFontSize.setModel(maxFontModel);

        maxWords = new LabeledSpinnerComponent("Max Words:");
        SpinnerNumberModel maxWordsModel = new SpinnerNumberModel(150, 1, 1000, 1);
        maxWords.setModel(maxWordsModel);

        // All three spinners are capped at the minimum size of the word-count spinner, so none
        // grows beyond it under SpringLayout.
        maxWords.setMaximumSize(maxWords.getMinimumSize());
        maxFontSize.setMaximumSize(maxWords.getMinimumSize());
        minFontSize.setMaximumSize(maxWords.getMinimumSize());

        maxFontSize.getSpinner().addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent event)
            {
                // The model was built from ints, so it holds Integer values, and toString followed
                // by parseInt recovers the int.
                int newMax = Integer.parseInt(maxFontSize.getSpinner().getModel().getValue().toString());
                controller.setFontSizeMax(newMax);
            }
        });

        minFontSize.getSpinner().addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent event)
            {
                int newMin = Integer.parseInt(minFontSize.getSpinner().getModel().getValue().toString());
                controller.setFontSizeMin(newMin);
            }
        });

        maxWords.getSpinner().addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent event)
            {
                int newMax = Integer.parseInt(maxWords.getSpinner().getModel().getValue().toString());
                controller.setWordNumberMax(newMax);
            }
        });

        // Ranges over 0 to 100 percent and starts at 50, with ticks every 5 and major ticks every
        // 20.
        percentHorizontalSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
        percentHorizontalSlider.setMajorTickSpacing(20);
        percentHorizontalSlider.setMinorTickSpacing(5);
        percentHorizontalSlider.setPaintTicks(true);
        percentHorizontalSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                // Only refreshes the label; the slider value reaches the controller when Run is
                // pressed.
                horizontalLabel.setText(percentString + percentHorizontalSlider.getValue() + "%");
            }
        });
        // Created after the listener is registered, which works because the listener reads this
        // field only when the slider later changes.
        horizontalLabel = new JLabel(percentString + percentHorizontalSlider.getValue() + "%");

        // Item order matters: run maps index 0 to the cloud layout and any other index to the
        // square layout.
        layoutComboBox = new JComboBox();
        layoutComboBox.addItem("Cloud Layout");
        layoutComboBox.addItem("Square Layout");

        runButton = new JButton("Run");
        runButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                run();
            }
        });
    }

    private void layoutComponents() {
        // Each component is pinned 5 pixels from the west and east edges and stacked from the top:
        // label, slider, layout label, combo box, min font, max font, word count. Gaps are 2
        // pixels within a group and 20 or 25 pixels between groups.
        layout = new SpringLayout();
        this.setLayout(layout);
        this.add(horizontalLabel);
        this.add(percentHorizontalSlider);
        this.add(layoutComboBox);
        this.add(layoutSelectLabel);
        this.add(runButton);
        this.add(maxFontSize);
        this.add(minFontSize);
        this.add(maxWords);

        layout.putConstraint(SpringLayout.WEST, horizontalLabel, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.NORTH, horizontalLabel, 5, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.EAST, horizontalLabel, -5, SpringLayout.EAST, this);

        layout.putConstraint(SpringLayout.WEST, percentHorizontalSlider, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.NORTH, percentHorizontalSlider, 2, SpringLayout.SOUTH, horizontalLabel);
        layout.putConstraint(SpringLayout.EAST, percentHorizontalSlider, -5, SpringLayout.EAST, this);

        layout.putConstraint(SpringLayout.WEST, layoutSelectLabel, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.NORTH, layoutSelectLabel, 20, SpringLayout.SOUTH, percentHorizontalSlider);
        layout.putConstraint(SpringLayout.EAST, layoutSelectLabel, -5, SpringLayout.EAST, this);

        layout.putConstraint(SpringLayout.WEST, layoutComboBox, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.NORTH, layoutComboBox, 2, SpringLayout.SOUTH, layoutSelectLabel);
        layout.putConstraint(SpringLayout.EAST, layoutComboBox, -5, SpringLayout.EAST, this);

        layout.putConstraint(SpringLayout.WEST, minFontSize, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.NORTH, minFontSize, 25, SpringLayout.SOUTH, layoutComboBox);
        layout.putConstraint(SpringLayout.EAST, minFontSize, -5, SpringLayout.EAST, this);

        layout.putConstraint(SpringLayout.WEST, maxFontSize, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.NORTH, maxFontSize, 2, SpringLayout.SOUTH, minFontSize);
        layout.putConstraint(SpringLayout.EAST, maxFontSize, -5, SpringLayout.EAST, this);

        layout.putConstraint(SpringLayout.WEST, maxWords, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.NORTH, maxWords, 25, SpringLayout.SOUTH, maxFontSize);
        layout.putConstraint(SpringLayout.EAST, maxWords, -5, SpringLayout.EAST, this);

        layout.putConstraint(SpringLayout.WEST, runButton, 5, SpringLayout.WEST, this);
        // The Run button is anchored to the bottom edge rather than to the stack, so it stays 5
        // pixels above the bottom at any panel height.
        layout.putConstraint(SpringLayout.SOUTH, runButton, -5, SpringLayout.SOUTH, this);
        layout.putConstraint(SpringLayout.EAST, runButton, -5, SpringLayout.EAST, this);
    }

    private void run() {
        // Turns the slider percentage into a fraction, e.g. 50 becomes 0.5f and 35 becomes 0.35f.
        float value = percentHorizontalSlider.getValue() / 100.0f;
        CloudConstants.Layout designStyle;
        if(layoutComboBox.getSelectedIndex() == 0)
            designStyle = CloudConstants.Layout.Cloud;
        else
            designStyle = CloudConstants.Layout.Square;
        // Sends the fraction and the chosen layout to the controller.
        controller.run(value, designStyle);
    }
}
