/*
 * Lets the user choose which measures the reports may use, through a MeasureManagerModel of its
 * own built over the controller's measures model and its percentage-scale setting. Four radio
 * buttons apply presets to that model (all, fast and normal, fast only) or reveal the full measure
 * manager view for hand selection. The model exists from construction with everything selected,
 * while the view and buttons are created in lazyInitialize. Callers read the result through
 * getMeasureManagerModel.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerView;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

public class SelectMeasuresPage extends PageListPanel.Page {
    private final GenerateReportsDialog dialog;
    private final MeasureManagerModel measureManagerModel;
    private final OraController oraController;
    private MeasureManagerView measureManagerView;
    private JRadioButton allButton;
    private JRadioButton fastAndNormalButton;
    private JRadioButton fastButton;
    private JRadioButton customButton;

    public SelectMeasuresPage(final GenerateReportsDialog dialog) {
        super("Measures");
        this.dialog = dialog;
        this.oraController = dialog.getOraController();
        this.measureManagerModel = new MeasureManagerModel(oraController.getOraMeasuresModel(),
                oraController.getMeasureManagerModel().isPercentageScale());
        // Everything starts selected to match the "all measures" button being selected by default,
        // so the page is consistent even if never opened.
        measureManagerModel.getKeySetModel().setAllItemsSelected(true);
    }

    public void lazyInitialize() {
        super.lazyInitialize();
        measureManagerView = new MeasureManagerView(oraController, measureManagerModel);
        measureManagerView.setVisible(false); // NOTE: don't show unless custom mode is selected;
        allButton = new JRadioButton("Run with all measures", true);
        fastAndNormalButton = new JRadioButton("Run with fast and normal measures");
        fastButton = new JRadioButton("Run with only fast measures");
        customButton = new JRadioButton("Run with specific measures");
        allButton.setOpaque(false);
        fastAndNormalButton.setOpaque(false);
        fastButton.setOpaque(false);
        customButton.setOpaque(false);
        allButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // Each preset hides the detailed view, so it is only on screen in custom mode.
                measureManagerModel.selectAll();
                measureManagerView.setVisible(false);
            }
        });
        fastAndNormalButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // selectAll comes first so measures cleared by an earlier fast-only preset return
                // before the slow ones are removed, leaving fast and normal.
                measureManagerModel.selectAll();
                measureManagerModel.selectSlowMeasures(false);
                measureManagerView.setVisible(false);
            }
        });
        fastButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // Clearing first ensures only fast measures remain, whatever the previous preset
                // or custom choice left selected.
                measureManagerModel.selectNone();
                measureManagerModel.selectFastMeasures();
                measureManagerView.setVisible(false);
            }
        });
        customButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // Custom mode changes no selection; the user edits starting from whatever the last
                // preset left in the model.
                measureManagerView.setVisible(true);
            }
        });
        WindowUtils.createButtonGroup(allButton, fastAndNormalButton, fastButton, customButton);
        final WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft("<html><b>Measures:</b> select which measures to allow the reports to use in analysis. " +
            "A report does not necessarily use all measures.");
        panel.strut(10);
        panel.alignLeft(allButton);
        panel.alignLeft(fastAndNormalButton);
        panel.alignLeft(fastButton);
        panel.alignLeft(customButton);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);

        final WindowUtils.VerticalBoxPanel panel2 = new WindowUtils.VerticalBoxPanel();
        // The view sits in its own panel, indented by 10, filling the centre below the buttons.
        panel2.alignLeft(10, measureManagerView);
        add(panel2, BorderLayout.CENTER);
    }

    public MeasureManagerModel getMeasureManagerModel() {
        return measureManagerModel;
    }

    public boolean validateUserInput() {
        // Always accepts, even when the custom selection leaves no measures chosen.
        return true;
    }

    public void updatePanel() {

    }

    public void release() {

    }
}
