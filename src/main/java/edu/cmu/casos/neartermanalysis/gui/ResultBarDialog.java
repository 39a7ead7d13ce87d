/*
 * Shows simulation cases as a bar chart in a Swing window and lets the user change how it is
 * drawn, save it as a PNG or copy it to the clipboard. The constructor only stores its arguments
 * and, unless told the result is unreachable, schedules window construction on the Swing event
 * thread. Every chart comes from SimulationImageReport.createBarChart, fed from this object's
 * fields. Each menu listener changes one of those fields and then calls drawChart, which builds a
 * new chart from all of them, so the fields are the only state the menu, the panel, saving and
 * copying share. The chart panel exists only after createAndShowGUI has run, and drawChart needs
 * it.
 */
package edu.cmu.casos.neartermanalysis.gui;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.neartermanalysis.core.OraConstructBasic;
import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.core.reportgenerator.SimulationImageReport;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

public class ResultBarDialog
{
    private CasosFrame mainFrame;
    private ChartPanel chartPanel;
    /**
     * The cases to draw; saveImage builds its selection array with one entry per case in this
     * array.
     */
    private SimulationCase[] cases;
    /**
     * Passed unchanged to createBarChart until saveImage replaces it with an all-true array of
     * length cases.length.
     */
    private boolean[] selection;
    private int lastN; //for the back mode , display mode
    private double smoothing; //for the back mode, display mode
    // parameters for the figure drawing
    private int currentMeasure;
    /**
     * Upper bound for the last-N and smoothing values the user may enter; both dialogs reject
     * anything above it.
     */
    private int timepoint;
    private int displayMode = 0; // 0 for distance from the baseline and 1 for improvement compared to the baseline
    /**
     * Holds the text of the chosen background radio item, so its initial value must equal the
     * label of the item that starts selected.
     */
    public String backGroundColor = "White";
    /**
     * These three flags start true, as their check-box items do; the listeners flip the flag
     * rather than read the box, so the two stay matched only if they start matched.
     */
    public boolean gridLine = true;
    public boolean legend = true;
    public boolean showLabel = true;

    protected PreferencesModel preferencesModel;

    public ResultBarDialog(OraConstructBasic model, SimulationCase[] cases, boolean[] selection,
                           int timepoint, int measure, int lastN, double smoothing, boolean unreachable, String[] unreachableStrings, PreferencesModel preferencesModel)
    {
        this.preferencesModel = preferencesModel;
        this.lastN = lastN;
        this.cases = cases;
        this.timepoint = timepoint;
        this.selection = selection;
        this.smoothing = smoothing;
        this.currentMeasure = measure;

        // When unreachable is set, no window is built at all and only a console line is printed.
        if (unreachable)
        {
            System.out.println("Non reachable");
        } else
        {
            // Building the frame is queued on the Swing event thread, so the constructor returns
            // before the window exists and before chartPanel is set.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    createAndShowGUI();
                }
            });
        }
    }

    private void createAndShowGUI() {
        mainFrame = new CasosFrame(preferencesModel);
        mainFrame.setTitle("Bar chart for Near term analysis result");
        mainFrame.setName("Bar chart for Near term analysis result");
        SwingUtilities.updateComponentTreeUI(mainFrame);

        try {
            // If the system look and feel cannot be set, frames fall back to Swing's own window
            // decorations instead of failing.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            JFrame.setDefaultLookAndFeelDecorated(true);
        }

        Box bottomRowBox;
        Box largeBox = new Box(BoxLayout.PAGE_AXIS);

        // cancel button
        bottomRowBox = new Box(BoxLayout.LINE_AXIS);
        bottomRowBox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        bottomRowBox.add(Box.createHorizontalGlue());
        JButton cancelButton = new JButton("Cancel");
        cancelButtonSetup(cancelButton);

        bottomRowBox.add(cancelButton);//Cancel Button
        largeBox.add(bottomRowBox);

        // The first chart uses the values passed to the constructor plus the field defaults, which
        // match the initially selected menu items.
        JFreeChart chart = SimulationImageReport.createBarChart(cases, selection, currentMeasure, lastN, smoothing, displayMode, showLabel, legend, backGroundColor, gridLine);
        // chartPanel is assigned before the menu bar is attached, so any menu action that calls
        // drawChart finds a panel to update.
        chartPanel = new ChartPanel(chart);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        mainPanel.add(chartPanel);

        mainPanel.add(largeBox);

        mainFrame.setJMenuBar(makeMenuBar());
        mainFrame.getContentPane().add(mainPanel);
        mainFrame.setSize(1024, 768);
        // Size is fixed first, then the frame may move to a position stored in the preferences.
        mainFrame.restorePreferredLocation();
        mainFrame.setVisible(true);
    }

    /**
     * Builds the File, Display and Y axis menus, attaching one listener per item through the
     * helper methods below.
     */
    public JMenuBar makeMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu, displayMenu;
        JMenuItem menuItem;

        fileMenu = new JMenu("File");
        menuBar.add(fileMenu);

        menuItem = new JMenuItem("Save the bar chart");
        menuEventSaveSomething(menuItem);
        fileMenu.add(menuItem);

        fileMenu.addSeparator();

        menuItem = new JMenuItem("Close");
        menuEventClose(menuItem);
        fileMenu.add(menuItem);

        displayMenu = new JMenu("Display");
        menuBar.add(displayMenu);

        menuItem = new JMenuItem("Copy the chart in the clipboard");
        displayMenu.add(menuItem);
        clipboardCopy(menuItem);

        // Show Label
        menuItem = new JCheckBoxMenuItem("Bar label in the chart", true);
        displayMenu.add(menuItem);
        changeBarLabelSetting((JCheckBoxMenuItem) menuItem);

        // Grid line
        menuItem = new JCheckBoxMenuItem("Grid lines in the chart", true);
        displayMenu.add(menuItem);
        changeGridLineSetting((JCheckBoxMenuItem) menuItem);

        // Legend
        menuItem = new JCheckBoxMenuItem("Legends in the chart", true);
        displayMenu.add(menuItem);
        changeLegendSetting((JCheckBoxMenuItem) menuItem);


        // for the background selection
        JMenu backgroundMenu = new JMenu("Background color", false);
        // The two background items share a group, so selecting one clears the other.
        ButtonGroup group = new ButtonGroup();

        //default is white
        JRadioButtonMenuItem white = new JRadioButtonMenuItem("White", true);
        backgroundMenu.add(white);
        group.add(white);
        changeBackgroundColor(white);

        JRadioButtonMenuItem grey = new JRadioButtonMenuItem("Gray", false);
        backgroundMenu.add(grey);
        group.add(grey);
        changeBackgroundColor(grey);

        displayMenu.add(backgroundMenu);

        // Set the value for the y axis
        JMenu yAxisMenu;
        yAxisMenu = new JMenu("Y axis value");
        menuBar.add(yAxisMenu);

        group = new ButtonGroup();

        // the distance value
        JRadioButtonMenuItem distanceMenu = new JRadioButtonMenuItem("Distance from the baseline", true);
        yAxisMenu.add(distanceMenu);
        group.add(distanceMenu);
        // Distance starts selected, matching displayMode 0.
        changeYAxis(distanceMenu);

        // the improvement value
        JRadioButtonMenuItem improvementMenu = new JRadioButtonMenuItem("Improvement rate compared to the baseline", false);
        yAxisMenu.add(improvementMenu);
        group.add(improvementMenu);
        changeYAxis(improvementMenu);

        // separator for the measure and others
        yAxisMenu.addSeparator();

        group = new ButtonGroup(); //create a new group so that it will be different from last selection

        //the knowledge measure
        JMenuItem knowledgeDiffusion = new JRadioButtonMenuItem("Knowledge Diffusion", false);
        yAxisMenu.add(knowledgeDiffusion);
        group.add(knowledgeDiffusion);
        // The item is ticked only when currentMeasure equals 0; a value other than 0, 1 or 2
        // leaves no measure item selected.
        changeMeasure(knowledgeDiffusion);
        if (this.currentMeasure == 0)
            knowledgeDiffusion.setSelected(true);

        // the binary task measure
        JMenuItem binaryTaskAccuracy = new JRadioButtonMenuItem("Binary Task Accuracy", false);
        yAxisMenu.add(binaryTaskAccuracy);
        group.add(binaryTaskAccuracy);
        changeMeasure(binaryTaskAccuracy);
        if (this.currentMeasure == 1)
            binaryTaskAccuracy.setSelected(true);

        // the energy task measure
        JMenuItem energyTask = new JRadioButtonMenuItem("Energy Task", false);
        yAxisMenu.add(energyTask);
        group.add(energyTask);
        changeMeasure(energyTask);
        if (this.currentMeasure == 2)
            energyTask.setSelected(true);

        yAxisMenu.addSeparator();

        //the last N value,
        JMenuItem lastN = new JMenuItem("Set the last N for the barchart");
        yAxisMenu.add(lastN);
        changeLastN(lastN);

        //the sliding average window size
        JMenuItem smoothingBar = new JMenuItem("Set the smoothing parameter for the barchart");
        yAxisMenu.add(smoothingBar);
        changeSmoothingFactor(smoothingBar);

        return menuBar;
    }

    /**
     * Asks for a new moving-average window and redraws. The text is parsed as an Integer and
     * widened to double, so "3" gives 3.0 while "2.5" or other text throws, is caught and shows
     * the error dialog without changing smoothing.
     */
    private void changeSmoothingFactor(final JMenuItem item) {
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                try {
                    String value1 = (String) JOptionPane.showInputDialog(mainFrame,
                            "Input the smoothing factor (the window size of the moving average) for drawing the bat chart" +
                                    " (Range from 1 to " + timepoint + ")",
                            "Smoothing factor", JOptionPane.PLAIN_MESSAGE,
                            null, null, smoothing);

                    // Keeps the previous value so an out-of-range entry can be undone before the
                    // error is raised.
                    double oldsmoothing = smoothing;
                    smoothing = new Integer(value1);
                    // Accepted range is 1 to timepoint inclusive; with timepoint 50, an entry of
                    // 60 restores the old value and jumps to the error dialog.
                    if (smoothing > timepoint || smoothing < 1) {
                        smoothing = oldsmoothing;

                        throw new Exception();
                    }

                    drawChart();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(mainFrame, "Error for setting the value",
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }

    /**
     * Asks for how many final time points the bar chart should cover and redraws. The dialog is
     * prefilled with the current lastN.
     */
    private void changeLastN(final JMenuItem item) {
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                try {
                    String value1 = (String) JOptionPane.showInputDialog(mainFrame,
                            "Input the last N time points to be taken into account for drawing the bat chart" +
                                    " (Range from 1 to " + timepoint + ")",
                            "Last N value", JOptionPane.PLAIN_MESSAGE,
                            null, null, lastN);

                    int oldLastN = lastN;
                    // A non-integer entry throws here, before lastN is assigned, so no restore is
                    // needed for that case.
                    lastN = new Integer(value1);

                    // Same rule as smoothing: with timepoint 50, entries 1 through 50 redraw, 0 or
                    // 51 restore the old value and show the error.
                    if (lastN > timepoint || lastN < 1) {
                        lastN = oldLastN;

                        throw new Exception();
                    }

                    drawChart();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(mainFrame, "Error for setting the value",
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }

    /**
     * Maps the clicked item's label back to a measure index, so the labels here must stay
     * identical to those created in makeMenuBar. An unmatched label leaves currentMeasure
     * unchanged but still redraws.
     */
    private void changeMeasure(final JMenuItem item) {
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (item.getText().equals("Binary Task Accuracy")) {
                    currentMeasure = 1;
                } else if (item.getText().equals("Knowledge Diffusion")) {
                    currentMeasure = 0;
                } else if (item.getText().equals("Energy Task")) {
                    currentMeasure = 2;
                }

                drawChart();
            }
        });
    }

    private void changeYAxis(final JMenuItem item) {
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Only the exact distance label gives mode 0; any other item wired to this
                // listener gives mode 1.
                if (item.getText().equals("Distance from the baseline")) {
                    displayMode = 0;
                } else {
                    displayMode = 1;
                }

                drawChart();
            }
        });
    }

    private void changeBarLabelSetting(final JMenuItem item) {
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showLabel = ! showLabel;
                drawChart();
            }
        });
    }

    private void changeLegendSetting(final JMenuItem item) {
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                legend = ! legend;
                drawChart();
            }
        });
    }

    private void changeGridLineSetting(final JMenuItem item) {
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                gridLine = ! gridLine;
                drawChart();
            }
        });
    }

    private void changeBackgroundColor(final JMenuItem item) {
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The item's label itself becomes the colour string handed to createBarChart, so
                // renaming a background item changes the value the chart receives.
                String newColor = ((JMenuItem) evt.getSource()).getText();

                backGroundColor = newColor;

                drawChart();
            }
        });
    }

    private void menuEventSaveSomething(final JMenuItem item) {
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                String menuText = ((JMenuItem) evt.getSource()).getText();
                CasosFileChooser fc_save = new CasosFileChooser(preferencesModel);

                // With the all-files filter off, the PNG filter below is the only one offered; it
                // still accepts directories so the user can browse into folders.
                fc_save.setAcceptAllFileFilterUsed(false);
                // Only the item with this exact label leads to a save; any other item using this
                // listener returns with nothing done.
                if (menuText.equals("Save the bar chart")) {

                    fc_save.setFileFilter(new FileFilter() {
                        public String getDescription() {
                            return "PNG Files (*.png)";
                        }

                        public boolean accept(File f) {
                            if (f.isDirectory()) {
                                return true;
                            } else if (f.getName().toUpperCase().endsWith(".PNG")) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });

                    fc_save.setDialogTitle("Save the bar chart");
                } else {
                    return;
                }

                int returnVal = fc_save.showSaveDialog(mainFrame);
                // Only CANCEL_OPTION ends the save here; other return values go on to read the
                // selected file.
                if (returnVal == JFileChooser.CANCEL_OPTION)
                    return;

                File file = fc_save.getSelectedFile();

                // The test has no dot, so "report" becomes "report.png", while "report.PNG" or
                // "reportpng" are kept as typed.
                if (!file.getName().toUpperCase().endsWith("PNG")) {
                    file = new File(file.getAbsolutePath() + ".png");
                }

                String fileName = file.getAbsolutePath();

                // The overwrite check runs after the extension is added, so it tests the path that
                // will actually be written.
                if (file.exists()) {
                    int result = JOptionPane.showConfirmDialog(mainFrame, "Do you want to overwrite the file?", "Confirm overwrite", JOptionPane.YES_NO_OPTION);
                    if (result == JOptionPane.NO_OPTION)
                        return;
                }

                try {
                    int width = UserImageSaveRoutine.getWidthFromUser(mainFrame);
                    // A zero width or height from the size prompts abandons the save without any
                    // message.
                    if (width == 0)
                        return;
                    int height = UserImageSaveRoutine.getHeightFromUser(mainFrame);
                    if (height == 0)
                        return;

                    File imageFile = new File(fileName);

                    // The current measure, time point and last N are passed, so the saved image
                    // differs from the screen only in that saveImage marks every case as selected.
                    saveImage(imageFile, width, height, currentMeasure, timepoint, lastN);
                } catch (Exception e) {
                    e.printStackTrace();

                    JOptionPane.showMessageDialog(mainFrame, "Error writing file " + file, "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Reached only when saveImage returned normally; any exception above shows the
                // error dialog and returns first.
                JOptionPane.showMessageDialog(mainFrame, "Saved: " + fileName,
                        "Project Saved", JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }

    /**
     * Renders the chart with the given measure, time point and last-N values, then puts the
     * earlier field values back; a write failure is thrown before that. The selection array is replaced by one marking every case as
     * selected. It is not restored, so later redraws include all cases.
     */
    public void saveImage(File imageFile, int width, int height, int currentMeasure, int timepoint, int lastN) throws IOException {
        selection = new boolean[cases.length];
        for (int i = 0; i < cases.length; i++)
            selection[i] = true;

        // store the current global parameter
        int oldCurrentMeasure = this.currentMeasure;
        int oldTimepoint = this.timepoint;
        int oldLastN = this.lastN;

        this.currentMeasure = currentMeasure;
        this.timepoint = timepoint;
        this.lastN = lastN;

        JFreeChart chart = SimulationImageReport.createBarChart(cases, selection, this.currentMeasure, lastN, smoothing, displayMode, showLabel, legend, backGroundColor, gridLine);
        try {
            // A write failure is passed on, so the caller shows its error dialog instead of "Saved".
            ChartUtilities.saveChartAsPNG(imageFile, chart, width, height);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        this.currentMeasure = oldCurrentMeasure;
        this.timepoint = oldTimepoint;
        this.lastN = oldLastN;
    }

    private void menuEventClose(final JMenuItem item) {
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mainFrame.setVisible(false);
            }
        });
    }

    /**
     * Rebuilds the whole chart from the current fields rather than altering the existing one, then
     * swaps it into the panel; every menu listener funnels through here.
     */
    public void drawChart() {
        JFreeChart chart = SimulationImageReport.createBarChart(cases, selection, currentMeasure, lastN, smoothing, displayMode, showLabel, legend, backGroundColor, gridLine);
        chartPanel.setChart(chart);
        chartPanel.repaint();
    }

    private void cancelButtonSetup(JButton b) {
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                mainFrame.setVisible(false);
            }
        });
    }

    private void clipboardCopy(final JMenuItem item) {
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The chart is built before the size prompts, from the same fields drawChart uses,
                // so the copy matches what is on screen.
                JFreeChart chart = SimulationImageReport.createBarChart(cases, selection, currentMeasure, lastN, smoothing, displayMode, showLabel, legend, backGroundColor, gridLine);

                int width = UserImageSaveRoutine.getWidthFromUser(mainFrame);
                if (width == 0)
                    return;
                int height = UserImageSaveRoutine.getHeightFromUser(mainFrame);
                if (height == 0)
                    return;

                // Renders the chart off screen at the requested size, independent of the window's
                // current size.
                BufferedImage img = chart.createBufferedImage(width, height);
                ImageSelection imgSel = new ImageSelection(img);
                // No clipboard owner is registered, so nothing is notified when another program
                // replaces the contents.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, null);
            }
        });
    }

    /**
     * Wraps one image for the system clipboard and offers it in exactly one format,
     * DataFlavor.imageFlavor; asking for any other flavor throws UnsupportedFlavorException.
     */
    public static class ImageSelection implements Transferable {
        private Image image;

        public ImageSelection(Image image) {
            this.image = image;
        }

        // Returns supported flavors
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{DataFlavor.imageFlavor};
        }

        // Returns true if flavor is supported
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return DataFlavor.imageFlavor.equals(flavor);
        }

        // Returns image
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (!DataFlavor.imageFlavor.equals(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            return image;
        }
    }
}
