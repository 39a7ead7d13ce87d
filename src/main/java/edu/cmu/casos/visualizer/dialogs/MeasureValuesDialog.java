/*
 * Shows one shared panel with a horizontal bar chart of measure values, plus buttons that save the
 * chart as a PNG file or copy it to the clipboard. startupMeasuresChart creates the single
 * instance and docks its panel in a floating "Measure Chart" view. populate then turns the value
 * map into ValuePairs, sorts them by descending value, keeps at most 75 and builds a JFreeChart
 * panel that replaces the scroll pane's content. Both export actions draw the chartPanel most
 * recently built by populate.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.CasosImageChooser;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.charts.view.OraBarChartPanel;
import edu.cmu.casos.ora.gui.controller.ImageWizard;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.ImageBuilder;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.infonode.docking.View;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class MeasureValuesDialog {

    /**
     * Created lazily by startupMeasuresChart and reused on every later call, so all callers share
     * one panel and one chart.
     */
    private static MeasureValuesDialog singleDialog;

    /**
     * Each constant's display text is returned by toString; createBarChartDataset always uses
     * DESCENDING_VALUE.
     */
    enum SortMethod {
        DESCENDING_VALUE("Largest values first"), ASCENDING_VALUE("Smallest values first"), BY_NAME("Alphabetic order by name");

        String displayName;

        SortMethod(String displayName) {
            this.displayName = displayName;
        }

        public String toString() {
            return displayName;
        }

    }

    private JPanel mainPanel;
    private JScrollPane scrollPane;
    private View view;
    /**
     * Replaced on each populate; screenshot, getBufferedImage and copyToClipboard paint whatever
     * panel is stored here at click time.
     */
    private JPanel chartPanel;

    private MeasureValuesDialog() {
        initialize();
    }

    /**
     * Builds the chart in three steps (map to pairs, pairs to dataset, dataset to panel), then
     * swaps the new panel into the scroll pane's viewport so the previous chart is discarded.
     */
    public void populate(Map<Object, Float> measureValues, String currentMeasure) {
        chartPanel = getChartPanel(createBarChartDataset(transformResults(measureValues, currentMeasure)));
        scrollPane.setViewportView(chartPanel);
        mainPanel.repaint();
    }

    /**
     * Keys and values must be non-null, since every key's toString is called and every Float is
     * unboxed unconditionally. The result's order follows the map's iteration order until sorting.
     */
    private List<OraBarChartPanel.ValuePair> transformResults(Map<Object, Float> measureValues, String currentMeasure) {
        List<OraBarChartPanel.ValuePair> result = new ArrayList<>();
        for (Map.Entry<Object, Float> entry : measureValues.entrySet()) {
            String key = entry.getKey().toString();
            // TGNode keys show their label rather than their toString text, and the same string is
            // used both as the pair's key and as its title.
            if (entry.getKey() instanceof TGNode) {
                TGNode tgNode = (TGNode) entry.getKey();
                key = tgNode.getLabel();
            }
            OraBarChartPanel.ValuePair valuePair = new OraBarChartPanel.ValuePair(key);
            valuePair.setMeasureName(currentMeasure);
            valuePair.setValue((double) entry.getValue());
            valuePair.setTitle(key);
            result.add(valuePair);
        }
        return result;
    }

    /**
     * Sorts the given list in place, so the caller's list order changes. For values 0.2, 0.9 and
     * 0.5 the descending branch yields 0.9, 0.5, 0.2.
     */
    public CategoryDataset createBarChartDataset(List<OraBarChartPanel.ValuePair> dataList) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        SortMethod sortMethod = SortMethod.DESCENDING_VALUE;
        int colorIndex = 1;
        Math.max(dataList.size(), 2);
        int i = 1;

        if (sortMethod == SortMethod.BY_NAME) {
            Collections.sort(dataList, new Comparator<OraBarChartPanel.ValuePair>() {
                @Override
                public int compare(OraBarChartPanel.ValuePair o1, OraBarChartPanel.ValuePair o2) {
                    // Ignores case, so "alpha" and "Beta" sort as alpha, Beta.
                    return o1.getTitle().compareToIgnoreCase(o2.getTitle());
                }
            });
        } else if (sortMethod == SortMethod.DESCENDING_VALUE) {
            Collections.sort(dataList, new Comparator<OraBarChartPanel.ValuePair>() {
                @Override
                public int compare(OraBarChartPanel.ValuePair o1, OraBarChartPanel.ValuePair o2) {
                    // Comparing o2 against o1 reverses natural order, putting the largest value
                    // first.
                    return o2.getValue().compareTo(o1.getValue());
                }
            });
        } else if (sortMethod == SortMethod.ASCENDING_VALUE) {
            Collections.sort(dataList, new Comparator<OraBarChartPanel.ValuePair>() {
                @Override
                public int compare(OraBarChartPanel.ValuePair o1, OraBarChartPanel.ValuePair o2) {
                    // Negating the reversed comparison restores ascending order: for o1 = 0.2 and
                    // o2 = 0.5, o2.compareTo(o1) is 1, negated to -1, so 0.2 comes first.
                    return -o2.getValue().compareTo(o1.getValue());
                }
            });
        }
        // restrict number of items
        for (OraBarChartPanel.ValuePair pair : dataList.subList(0, Math.min(dataList.size(), 75))) {
            // The sublist stops at 75 entries: with 10 pairs all 10 are added, with 200 only the
            // first 75 after sorting, which are the 75 largest under descending order. Every bar
            // shares the single row key "Agent" and uses the pair itself as its column key.
            dataset.addValue(pair.getValue(), "Agent", pair);
        }
        return dataset;
    }

    private JPanel getChartPanel(CategoryDataset dataset) {

        // Arguments are title, category-axis label, value-axis label, dataset, orientation,
        // legend, tooltips and URLs, so the chart is horizontal with no legend and with tooltips
        // on.
        JFreeChart chart = ChartFactory.createBarChart("", "", "", dataset, PlotOrientation.HORIZONTAL, false, true, false);
        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        // When the panel is smaller than the minimum draw size or larger than the maximum,
        // ChartPanel draws at that limit and scales the result to fit. The preferred height of 800
        // equals maximumDrawH, so at its preferred size the chart is drawn unscaled.
        int width          = 200;    // Width of panel
        int height         = 800;    // Height of panel
        int minimumDrawW   = 50;     // Minimum width at which to begin scaling the chart
        int minimumDrawH   = 50;     // Minimum height at which to begin scaling the chart.
        int maximumDrawW   = 1000;   // Width at which to stop scaling.
        int maximumDrawH   = 800;    // Height at which to stop scaling.
        boolean useBuffer  = true;   // Whether to double-buffer the chart
        boolean properties = true;   // Whether to enable the Properties menu item
        boolean save       = true;   // Whether to enable the Save menu item
        boolean print      = true;   // Whether to enable the print menu item
        boolean zoom       = false;   // Whether zooming is enabled
        Font font = new Font("Dialog", Font.PLAIN, 12);

        plot.getDomainAxis().setLabelFont(font);
        plot.getRangeAxis().setLabelFont(font);

        plot.getDomainAxis().setAxisLineVisible(false);
        plot.setBackgroundPaint(Color.WHITE);
        // The cast holds because createBarChart installs a BarRenderer; StandardBarPainter paints
        // flat fills instead of the default gradient.
        BarRenderer renderer = (BarRenderer)plot.getRenderer();
        renderer.setShadowVisible(false);
        renderer.setDrawBarOutline(true);
        renderer.setBarPainter(new StandardBarPainter());

        chart.setBackgroundPaint(Color.white);
        // Set subtitles to empty list
        chart.setSubtitles(new Vector());

        // The final true enables tooltips on the panel.
        ChartPanel chartPanel = new ChartPanel(chart, width, height,
                minimumDrawW, minimumDrawH, maximumDrawW, maximumDrawH,
                useBuffer, properties, save, print, zoom, true);
        chartPanel.setBackground(Color.white);

        return chartPanel;
    }

    private void initialize() {
        // An empty placeholder panel fills the viewport until populate supplies a chart.
        scrollPane = new JScrollPane(new JPanel());
        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        buttonPanel.setBackground(Color.white);
        // Zero rows with two columns lets GridLayout add as many rows as needed while keeping the
        // two buttons side by side.
        buttonPanel.setLayout(new GridLayout(0, 2));
        // Add Screenshot Button
        JButton screenshotButton = new JButton("Save...");
        screenshotButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                screenshot();
            }
        });
        // createButton changes this button in place (icon, tooltip, no focus border), so its
        // return value is not needed here.
        createButton(screenshotButton, "save_image_to_file", "Save Legend to File");
        screenshotButton.setBackground(Color.white);
        // Add Copy to Clipboard button
        JButton copyButton = new JButton("Copy...");
        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyToClipboard();
            }
        });
        createButton(copyButton, "copy_image_to_clipboard", "Copy Legend to Clipboard");
        copyButton.setBackground(Color.white);

        buttonPanel.add(screenshotButton);
        buttonPanel.add(copyButton);

        this.mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(this.scrollPane, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.NORTH);
    }


    protected JButton createButton(JButton b, String filename, String tooltip) {
        b.setIcon(getIcon(filename));
        b.setToolTipText(tooltip);
        b.setFocusPainted(false);
        return b;
    }

    protected ImageIcon getIcon(String name) {
        String suffix = "";
        // The icon is loaded from MENU_ICONS_FOLDER plus the given name and ".png".
        String path = OraConstants.MENU_ICONS_FOLDER + name + ".png";
        return new ImageIcon(path);
    }

    /**
     * Save an image of the chart panel to a file.
     *
     */
    private void screenshot() {
        double scale = 1.0;
        // The chooser gets the chart panel, and its save dialog is shown over that same panel.
        CasosImageChooser chooser = new CasosImageChooser(new PreferencesModel(".orapreferences"), false, chartPanel);

        chooser.setAcceptAllFileFilterUsed(false);
        // All non-PNG formats are skipped, so with the accept-all filter turned off only the PNG
        // filter is set.
        for (ImageBuilder.Format format : Arrays.asList(ImageBuilder.Format.values())) {
        	// only offer the PNG format
        	if(ImageBuilder.Format.PNG != format){ continue; }
            chooser.setFileFilter(format.getFilter());
        }

        int returnValue = chooser.showSaveDialog(chartPanel);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
        	// The chooser reports scale as a percentage; casting before dividing keeps fractions,
        	// so 150 becomes 1.5 instead of the integer result 1.
        	scale = (double)chooser.getScale()/100;
            boolean grayscale = chooser.useGrayscale();

            String filename = chooser.getSelectedFile().getAbsolutePath();
            // The format is found again from the selected filter's description, which yields PNG
            // here.
            ImageBuilder.Format format = ImageBuilder.Format.fromDescription(chooser.getFileFilter().getDescription());
            if (filename.length() != 0) {
                try {
                    String extension = format.getExtension();
                    // Adds the extension only when it is missing: "chart" becomes "chart.png",
                    // while "chart.png" stays unchanged.
                    if (!filename.endsWith("." + extension)) {
                        filename = filename + "." + extension;
                    }
                    File outFile = new File(filename);

                    BufferedImage image = getBufferedImage(scale, grayscale);
                    ImageWizard.writePixelImage(image, extension, outFile, grayscale);

                    JOptionPane.showMessageDialog(chartPanel, "<html>Image file saved to: <br>" + outFile.getAbsolutePath());
                } catch (IOException ec) {
                    ec.printStackTrace();
                }
            }
        }
    }
    // Get the buffered image from the gui panel
    private BufferedImage getBufferedImage(double scale, boolean grayscale) {
        // A negative scale falls back to 1.0. For a 400 by 800 panel at scale 1.5 the image is 600
        // by 1200, and g.scale lets the panel paint in its own coordinates while filling the
        // larger image.
        if (scale < 0) { scale = 1.0; }
        int width  = (int) (chartPanel.getWidth()*scale);
        int height = (int) (chartPanel.getHeight()*scale);
        BufferedImage ret;
        if(grayscale){
            ret = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        }else{
            ret = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        }
        Graphics2D g = ret.createGraphics();
        g.scale(scale, scale);
        chartPanel.paint(g);
        return ret;
    }

    /** Copy the chart panel to the clipboard as an image */
    private void copyToClipboard() {
        // Unlike the save path, the copy is taken at the panel's current size, unscaled and always
        // in RGB.
        BufferedImage image = new BufferedImage(chartPanel.getWidth(), chartPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
        chartPanel.paint(image.getGraphics());
        TouchgraphCanvas.setClipboard(image);
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public JPanel getPanel() {
        return mainPanel;
    }

    /**
     * Creates the instance on the first call. It adds a new floating view when there is none yet,
     * when the current view is not visible, or when it is visible but not showing, and then
     * records that view. Callers then call populate on the returned instance.
     */
    public static MeasureValuesDialog startupMeasuresChart(VisualizerController controller) {
        if (singleDialog == null) {
            singleDialog = new MeasureValuesDialog();
        }

        if (singleDialog.getView() == null || !singleDialog.getView().isVisible()) {
            JPanel panel = singleDialog.getPanel();
            View view = controller.getFrame().addFloatingView("Measure Chart", panel, 300, 400);
            singleDialog.setView(view);
        }else{
            if (!singleDialog.getView().isShowing()){
                JPanel panel = singleDialog.getPanel();
                View view = controller.getFrame().addFloatingView("Measure Chart", panel, 300, 400);
                singleDialog.setView(view);
            }
        }
        return singleDialog;
    }

    /**
     * Reads a fixed DyNetML file, creates an OraController with ".OraPreferences" and opens a
     * visualizer on the file's meta-matrix; any failure is only printed.
     */
    public static void main(String[] args) {
        String filename = "C:\\Users\\jdoe\\Documents\\Data\\ult_spider_man.xml";
        try {
            DynamicMetaNetwork dmn = DynetmlImporter.readFile(filename);
            OraController controller = new OraController(".OraPreferences");
            VisualizerFactory.createVisualizer(dmn.getMetaMatrix(), null, controller, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
