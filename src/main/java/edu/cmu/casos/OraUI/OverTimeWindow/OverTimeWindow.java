/*
 * Computes measures over a time series of meta-networks and shows them as charts in a Swing frame
 * with three docked views: a measure selector, a restrictor and the chart panel. An
 * OverTimeManager holds the dataset and the computed measures, and the views read from it. The
 * constructor builds the UI and gives the manager the selector and restrictor panels as its
 * parameters. It then shows a modal compute dialog, and only OK triggers the first computation.
 * After that, selector or restrictor changes go into the manager, followed by a chart redraw.
 * Display options and saving act on the active chart, checked in the order Fourier, change, then
 * measures; the chart can be saved as PNG, JPEG or CSV.
 */
package edu.cmu.casos.OraUI.OverTimeWindow;

import edu.cmu.casos.OraUI.OverTimeWindow.components.MarkerDialog;
import edu.cmu.casos.OraUI.OverTimeWindow.components.RestrictionPane;
import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeComputeParameters;
import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeDataset;
import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeRestrictorParameters;
import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeSelectedMeasures;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.ClassicDockingTheme;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.ViewMap;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Frame that shows measures computed over a time series of meta-networks as charts.
 */
public class OverTimeWindow extends CasosFrame
{
	/**
	 * Supplies the preferences model, the parent frame for the warning dialog, and the controller
	 * handed to the manager, compute dialog and marker dialog.
	 */
	private final OraController controller;

	/**
	 * Owns the dataset and the last computed measures; the selector, restrictor and chart panels
	 * all get their data through it.
	 */
	private final OverTimeManager manager;

	/**
	 * Built once in the constructor and reused by the toolbar's recompute button, so both paths
	 * read parameters from the same dialog instance.
	 */
	private OverTimeComputePanel.ParametersDialog computeParametersDialog;
	
	private RestrictionPane restrictorPanel;

	private OverTimeMeasureSelectorPanel measurePanel;
	
	private OverTimePanel panel;

    /**
     * Assigned only when buildInfoNodeDockingFrame runs on the event thread, so it is still null
     * when setupUI returns.
     */
    private RootWindow rootWindow;

    /**
     * Rebuilt from scratch on every Display Options click by setUpDisplayPopup.
     */
    private JPopupMenu displayPopupMenu;
   /**
    * Reassigned by both createLinkSubmenu and createStrokeSubmenu, so after a popup is built it
    * refers to the Line Width menu.
    */
   private JMenu linemenu = new JMenu("Re-color Lines");
    /**
     * Recreated on each recolor call; the OK listener reads the chosen colour back from this
     * field.
     */
    private JColorChooser colorChoose;


    /**
     * The title set here replaces the generic one from setupUI, but only after the delegated
     * constructor returns, which includes the modal compute dialog.
     */
    public OverTimeWindow(OraController controller, DynamicMetaNetwork dynamicMetaNetwork)
	{
		this(controller, new OverTimeDynamicDataset(dynamicMetaNetwork));
        setTitle("Measures Over Time - " + dynamicMetaNetwork.getId());
	}

	/**
	 * Wraps a plain time series and keeps the generic title set by setupUI.
	 */
	public OverTimeWindow(OraController controller, IMetaMatrixTimeSeries metaMatrixTimeSeries)
	{
		this(controller, new OverTimeDataset(metaMatrixTimeSeries));
	}

	/**
	 * All three constructors end here; the dataset must hold at least two meta-networks or no UI
	 * is built at all.
	 */
	public OverTimeWindow(OraController controller, IOverTimeDataset overTimeDataset)
	{
		super(controller.getPreferencesModel());

		this.controller = controller;
		this.manager = new OverTimeManager(this, controller, overTimeDataset);

		// Closing disposes the frame rather than hiding it, so a reopened window starts over with
		// a new manager.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// make sure there are at least 2 elements
		if (overTimeDataset.getTimeSeries().size() <= 1)
		{
			// On this path setupUI never runs, so panel, measurePanel, restrictorPanel and
			// computeParametersDialog stay null and the frame is never shown.
			JOptionPane.showMessageDialog(controller.getOraFrame(), "<html>View Measures Over Time requires at least two meta-networks.", "Too Few Meta-Networks", JOptionPane.WARNING_MESSAGE);
		}
		else
		{
			// create our UI components
			setupUI();

			// The frame is made visible before the modal compute dialog opens, so the dialog has a
			// visible owner behind it.
			setVisible(true);

			// generate an initial set of parameters and display them
			// separately from evaluating measures
			manager.setRestrictorParameters(restrictorPanel);
			// The panels themselves implement the parameter interfaces, so the manager starts from
			// whatever state the freshly built panels hold.
			manager.setSelectedMeasures(measurePanel);

			// build the parameters dialog but don't show it
			computeParametersDialog = new OverTimeComputePanel.ParametersDialog(this, controller, overTimeDataset.getTimeSeries());

			// show the measures calculation panel; and only if OK was clicked, otherwise we don't show the window at all
			boolean show = showComputeMeasuresDialog();
			// Cancel hides the frame without disposing it, and no measures are computed.
			if (show)
			{
				// First computation, using the values the user confirmed in the dialog.
				updateComputeParameters(computeParametersDialog.getComputeParameters());
			}
			else
			{
				setVisible(false);
			}
		}
	}

	public OverTimeManager getManager()
	{
		return manager;
	}

	public OraController getOraController()
	{
		return controller;
	}

	/**
	 * Stores the new selection in the manager, then asks the chart panel to redraw from it;
	 * setupUI must have run first.
	 */
	public void updateMeasureSelection(IOverTimeSelectedMeasures selectedMeasures)
	{
		manager.setSelectedMeasures(selectedMeasures);

		panel.update();
	}

	/**
	 * Same pattern as updateMeasureSelection: the manager is updated before the chart panel
	 * redraws, so the redraw sees the new restriction.
	 */
	public void updateRestrictorParameters(IOverTimeRestrictorParameters restrictorParameters)
	{
		manager.setRestrictorParameters(restrictorParameters);

		panel.update();
	}

	/**
	 * The order matters: compute first, then fetch the result, clear old charts, and re-seed the
	 * restrictor before the selector so both views match the new measures.
	 */
	public void updateComputeParameters(IOverTimeComputeParameters computedParameters)
	{
		manager.computeMeasures(computedParameters);

		OverTimeManager.ComputedMeasures computedMeasures = manager.getComputedMeasures();

		panel.clear();

		// The restrictor is re-initialised even when nothing was computed; only the selector has a
		// separate empty case.
		restrictorPanel.initialize(computedMeasures);

		// if nothing was computed then just clear the selector panel
		if (computedMeasures.size() > 0)
		{
			measurePanel.initialize(computedMeasures);
		}
		else
		{
			measurePanel.clear();
		}
	}

	/**
	 * Puts the toolbar at the top, creates the three views, defers the docking layout to the event
	 * thread and adds the button row to the chart panel.
	 */
	private void setupUI()
	{
		setTitle("Measures Over Time");

		setName("over time window");

		restorePreferredLocation();
		Dimension d = getSize();
		// A remembered size smaller than 20 pixels on either side is treated as unusable and
		// replaced by 800 by 800, centred on screen.
		if (d.width < 20 || d.height < 20)
		{
			setSize(800, 800);
			setLocationRelativeTo(null);
		}

		getContentPane().setLayout(new BorderLayout());

		addToolBar();

		measurePanel = new OverTimeMeasureSelectorPanel(this);

		restrictorPanel = new RestrictionPane(this);
		// The chart panel must exist before addButtonPanel, which places the button row inside it.
		panel = new OverTimePanel(this);

		// Runs later on the event thread, so the docked views appear after setupUI returns, not
		// during it.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				buildInfoNodeDockingFrame();
			}
		});

		addButtonPanel();
	}

	/**
	 * Lays out the selector on the left at 30% of the width, and on the right the restrictor above
	 * the charts at 12.5% of the height.
	 */
	private void buildInfoNodeDockingFrame()
	{
		ViewMap viewMap = new ViewMap();

		View measureViewer = new View("Measure Selector", null, measurePanel);
		viewMap.addView(0, measureViewer);

		View restrictor = new View("Restrictor", null, restrictorPanel);
		viewMap.addView(1, restrictor);

		View charts = new View("Charts", null, panel);
		viewMap.addView(2, charts);

		// The same ViewMap serves as both the view lookup and the serializer; the true flag turns
		// on heavyweight component support.
		rootWindow = DockingUtil.createRootWindow(viewMap, viewMap, true);
		SplitWindow restrictPlotSplit = new SplitWindow(false, 0.125f, restrictor, charts);
		rootWindow.setWindow(new SplitWindow(true, 0.3f, measureViewer, restrictPlotSplit));

		DockingWindowsTheme theme = new ClassicDockingTheme();

		// The theme's properties are chained in as a super object, so they supply defaults that
		// the root window's own properties can still override.
		RootWindowProperties titleBarStyleProperties = new RootWindowProperties();
		titleBarStyleProperties.addSuperObject(theme.getRootWindowProperties());
		rootWindow.getRootWindowProperties().addSuperObject(titleBarStyleProperties);
		getContentPane().add(rootWindow, BorderLayout.CENTER);
	}

	private void addToolBar()
	{
		JToolBar toolbar = new JToolBar();

		JButton recalculateButton = new JButton("Recompute measures");

		toolbar.add(recalculateButton);

		recalculateButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A cancelled dialog leaves the current charts and panels untouched.
				if (showComputeMeasuresDialog())
				{
					updateComputeParameters(computeParametersDialog.getComputeParameters());
				}
			}
		});

		toolbar.add(recalculateButton);

		getContentPane().add(toolbar, BorderLayout.PAGE_START);
	}

	/**
	 * Reads isCancelled right after setVisible returns, so the dialog must be modal for the result
	 * to reflect the user's choice.
	 */
	private boolean showComputeMeasuresDialog()
	{
		computeParametersDialog.setVisible(true);

		return !computeParametersDialog.isCancelled();
	}

	private void addButtonPanel()
	{
		Box buttonPanel1 = Box.createHorizontalBox();

		//button to close graph, etc.
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});

		// Despite its variable name, this button opens the display options popup, which is rebuilt
		// on each click from the active chart's series.
		final JButton rename = new JButton("Display Options...");
		rename.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
                setUpDisplayPopup();
                final JButton b = (JButton) e.getSource();
                // The button's own position within its parent is used as the offset relative to
                // the button.
                displayPopupMenu.show(rename, b.getX(), b.getY());

			}
		});

		JButton saveAs = new JButton("Save Chart As...");
		saveAs.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveAs();

			}
		});


		JButton dates = new JButton("Date markers...");
		dates.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				// The dialog starts from the chart's current markers; its edited map replaces them
				// only when the user confirms with OK.
				MarkerDialog markerDialog = new MarkerDialog(OverTimeWindow.this, controller);
				markerDialog.initialize(panel.getMarkerMap());
				markerDialog.setVisible(true);

				if(markerDialog.isOkay())
				{
					panel.setMarkerMap(markerDialog.getMarkerMap());
				}
			}
		});

		// add buttons to panel
		buttonPanel1.add(rename);
		buttonPanel1.add(Box.createHorizontalGlue());
		buttonPanel1.add(saveAs);
		buttonPanel1.add(Box.createHorizontalGlue());

		buttonPanel1.add(dates);
		buttonPanel1.add(Box.createHorizontalGlue());

		buttonPanel1.add(closeButton);

		// The button row goes into the chart panel's south area, so it sits under the charts
		// rather than along the frame's edge.
		panel.add(buttonPanel1, BorderLayout.SOUTH);
	}

	/**
	 * Lets the user pick a format and file, then writes the active chart as an image, or the
	 * measures data as CSV.
	 */
	private void saveAs()
	{
        final CasosFileChooser fc = new CasosFileChooser(controller.getPreferencesModel());
        fc.setAcceptAllFileFilterUsed(false);

        FileNameExtensionFilter filter1 = new FileNameExtensionFilter("PNG format", "png");
        FileNameExtensionFilter filter2 = new FileNameExtensionFilter("JPEG format", "jpg");
        fc.setFileFilter(filter1);
        // Each setFileFilter call also adds the filter to the list, and the last call decides the
        // preselected one: JPEG, or CSV when a plot is active.
        fc.setFileFilter(filter2);
        if (panel.isPlotActive())
        {
            FileNameExtensionFilter csv = new FileNameExtensionFilter("CSV format", "csv");
            fc.setFileFilter(csv);
        }

        int returnVal = fc.showSaveDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            // The format comes from the chosen filter's description, not from the typed name; any
            // extension the user typed is replaced below.
            String fileType = fc.getFileFilter().getDescription();
            File file = fc.getSelectedFile();

            String filePath = file.getAbsolutePath();
            if (0 == filePath.length())
            {
                return;
            }
            try
            {
                JFreeChart chart;
                int height, width;
                ChartPanel tmpPanel;
                // Picks the chart in the same order used elsewhere: Fourier first, then change,
                // then the measures chart.
                if (panel.isFourierActive())
                {
                    tmpPanel = panel.getFourierPanel();
                    chart = panel.getFourierChart();
                }
                else if (panel.isChangeActive())
                {
                    tmpPanel = panel.getChangePanel();
                    chart = panel.getChangePanel().getChart();
                }
                else
                {
                    tmpPanel = panel.getChartPanel();
                    chart = panel.getChart();
                }

                // Images are written at the panel's current on-screen size, so a 600 by 400 panel
                // gives a 600 by 400 image.
                height = tmpPanel.getHeight();
                width = tmpPanel.getWidth();

                if (fileType.compareTo("PNG format") == 0)
                {
                    String outFile = FileUtils.getPathNoExtension(filePath) + ".png";
                    ChartUtilities.saveChartAsPNG(new File(outFile), chart, width, height);
                }
                else if (fileType.compareTo("JPEG format") == 0)
                {
                    String outFile = FileUtils.getPathNoExtension(filePath) + ".jpg";
                    ChartUtilities.saveChartAsJPEG(new File(outFile), chart, width, height);
                }
                else if (fileType.compareTo("CSV format") == 0)
                {
                    String outFile = FileUtils.getPathNoExtension(filePath) + ".csv";
                    // The CSV is built from the measures dataset returned by getDataset.
                    saveChartAsCSV(new File(outFile),panel.getDataset());
                }

                JOptionPane.showMessageDialog(this, "Successfully saved to: " + file.getAbsolutePath(),
                        "Save Successful", JOptionPane.INFORMATION_MESSAGE);
            }
            catch (IOException e)
            {
                // A write failure is only printed to the console; the user gets no dialog.
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes one CSV row per series, under a header of all x values sorted ascending, with a blank
     * first header cell. For example, series A with points (1,5) and (3,7) and series B with (2,4)
     * give a header of ",1.0,2.0,3.0" and rows "A,5.0,0.0,7.0" and "B,0.0,4.0,0.0": an x value a
     * series lacks is written as 0.0.
     */
    private void saveChartAsCSV(File file, XYSeriesCollection data) throws IOException
    {
        // The TreeSet keeps the union of x values across all series, sorted and without
        // duplicates, which fixes the column order.
        Set<Double> xValues = new TreeSet<Double>();
        for (int i = 0; i < data.getSeriesCount(); i++)
        {
            XYSeries series = data.getSeries(i);
            for (int j = 0; j < series.getItemCount(); j++)
                xValues.add(series.getDataItem(j).getXValue());
        }
        //set up map for fast popoulation
        Map<Double, Integer> xValueIndex = new HashMap<Double, Integer>();
        int index = 0;
        List<String> xValueLabels = new ArrayList<String>();
        for (Double d : xValues)
        {
        	// values this large are treated as millisecond timestamps
        	if(d >= 10000000)
			{
				Date date = new Date(d.longValue());
				xValueLabels.add(MetaMatrixFactory.PRETTY_DATE_FORMAT.format(date));
			}
			else
			{
				xValueLabels.add(d.toString());
			}
            // The column index is each x value's position in sorted order, so each data point
            // finds its column in constant time.
            xValueIndex.put(d, index++);
        }
        double value[][] = new double[data.getSeriesCount()][xValues.size()];
        List<String> seriesLabels = new ArrayList<String>();
        for (int i = 0; i < data.getSeriesCount(); i++)
        {
            XYSeries series = data.getSeries(i);
            String label = series.getKey().toString();
            seriesLabels.add(label);
            for (int j = 0; j < series.getItemCount(); j++)
            {
                XYDataItem item = series.getDataItem(j);
                // Every x was put in the map by the first pass, so this lookup finds its column.
                Integer xindex = xValueIndex.get(item.getXValue());
                if (xindex != null)
                    value[i][xindex] = item.getYValue();
            }
        }
        //write to disk
        FileOutputStream fout = new FileOutputStream(file);
        PrintStream pout = new PrintStream(fout);
        String header = "";
        for (String s : xValueLabels)
        {
            // Labels containing a comma are quoted so they do not split into extra columns; quotes
            // inside a label are left as they are.
            if (s.indexOf(',') >= 0)
                s = "\"" + s + "\"";
            header += "," + s;
        }
        pout.println(header);
        for (int i = 0; i < value.length; i++)
        {
            String line = seriesLabels.get(i);
            if (line.indexOf(',') >= 0)
                line = "\"" + line + "\"";
            for (int j = 0; j < value[i].length; j++)
            {
                line += "," + value[i][j];
            }
            pout.println(line);
        }
        // Closing the PrintStream also closes the underlying file stream.
        pout.close();
    }

    /**
     * Builds a popup with the axis-rename menu, then re-colour and line-width menus listing the
     * active chart's series keys.
     */
    private void setUpDisplayPopup()
    {
        displayPopupMenu = new JPopupMenu("Display Options");
        createRenameSubmenu();
        // If a chart's dataset is not there yet, the NullPointerException is swallowed and the
        // popup keeps only the rename menu.
        try
        {
            List<Object> seriesKeys = new ArrayList<Object>();
            if (panel.isFourierActive())
            {
                for (int i = 0; i < panel.getFourierDataset().getSeriesCount(); i++)
                    seriesKeys.add(panel.getFourierDataset().getSeriesKey(i));
            }
            else if (panel.isChangeActive())
                seriesKeys = getSeriesKeys(panel.getChangeDataset());
            else
                seriesKeys = getSeriesKeys(panel.getDataset());
            displayPopupMenu.addSeparator();
            //re-color lines
            if (seriesKeys != null)
                createLinkSubmenu(seriesKeys);
            if (seriesKeys != null)
                displayPopupMenu.addSeparator();
            if (seriesKeys != null)
                createStrokeSubmenu(seriesKeys);
        } catch (NullPointerException e) { //plot is not created yet
        }
    }

    /**
     * Each item prompts for a title; cancel or empty input leaves the label unchanged, otherwise
     * the label is set on the active plot's axis.
     */
    private void createRenameSubmenu()
    {
        JMenu renameSubmenu = new JMenu("Rename Axes");
        displayPopupMenu.add(renameSubmenu);
        JMenuItem changeMenuButton = new JMenuItem("Rename X-Axis");
        renameSubmenu.add(changeMenuButton);
        changeMenuButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                String output = JOptionPane.showInputDialog(null, "New X-Axis title");
                if (output == null || output.isEmpty()) { return; }
                if (panel.isFourierActive())
                    panel.getFourierPlot().getDomainAxis().setLabel(output);
                else if (panel.isChangeActive())
                    panel.getChangePlot().getDomainAxis().setLabel(output);
                else
                    panel.getMeasuresPlot().getDomainAxis().setLabel(output);
            }
        });
        JMenuItem changeStrokeBtn = new JMenuItem("Rename Y-Axis");
        renameSubmenu.add(changeStrokeBtn);
        changeStrokeBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                String output = JOptionPane.showInputDialog(null, "New Y-Axis title");
                if (output == null || output.isEmpty())
                    return;
                if (panel.isFourierActive())
                    panel.getFourierPlot().getRangeAxis().setLabel(output);
                else if (panel.isChangeActive())
                    panel.getChangePlot().getRangeAxis().setLabel(output);
                else
                    panel.getMeasuresPlot().getRangeAxis().setLabel(output);
            }
        });
    }

    /**
     * Each item's text is a series key's string; the click turns that text back into an index
     * through getIndex, using whichever dataset is active at click time.
     */
    private void createLinkSubmenu(List seriesKeys)
    {

        linemenu = new JMenu("Re-color Lines");
        displayPopupMenu.remove(linemenu);//refresh
        displayPopupMenu.add(linemenu);
        final List<?> LinkTypes = seriesKeys;
        if (LinkTypes == null)
            return;
        for (int i = 0; i < LinkTypes.size(); i++)
        {
            JMenuItem button1 = new JMenuItem(LinkTypes.get(i).toString());
            linemenu.add(button1);
            button1.addActionListener(new ActionListener()
            {
                public void actionPerformed(final ActionEvent e)
                {
                    String ltypename = ((JMenuItem) e.getSource()).getText();
                    recolor(getIndex(ltypename));

                }
            });
        }
    }

    private void createStrokeSubmenu(List seriesKeys)
    {
        linemenu = new JMenu("Line Width");
        displayPopupMenu.remove(linemenu);//refresh
        displayPopupMenu.add(linemenu);
        final List<?> LinkTypes = seriesKeys;
        if (LinkTypes == null)
            return;
        for (int i = 0; i < LinkTypes.size(); i++)
        {
            JMenuItem button1 = new JMenuItem(LinkTypes.get(i).toString());
            linemenu.add(button1);
            button1.addActionListener(new ActionListener()
            {
                public void actionPerformed(final ActionEvent e)
                {
                    String ltypename = ((JMenuItem) e.getSource()).getText();
                    reStroke(getIndex(ltypename));

                }
            });
        }
    }

    /**
     * Shows the active plot's current stroke width as the default, then replaces that series'
     * stroke with a new BasicStroke of the entered width. Cancel or empty input changes nothing;
     * text that is not a number makes Float.valueOf throw NumberFormatException out of the
     * listener.
     */
    private void reStroke(int i)
    {
        java.awt.BasicStroke bs = (java.awt.BasicStroke) panel.getMeasuresPlot().getRenderer().getSeriesStroke(i);
        if(panel.isFourierActive())
           bs = (java.awt.BasicStroke) panel.getFourierPlot().getRenderer().getSeriesStroke(i);
        else if(panel.isChangeActive())
           bs = (java.awt.BasicStroke) ((XYPlot)panel.getChangePanel().getChart().getPlot()).getRenderer().getSeriesStroke(i);
        else
           bs = (java.awt.BasicStroke) panel.getMeasuresPlot().getRenderer().getSeriesStroke(i);
        String input = JOptionPane.showInputDialog(null, "Input New Stroke Width",bs.getLineWidth());
        if(input==null || input.isEmpty())
            return;
        Float s = Float.valueOf(input);
        if(panel.isFourierActive())
            panel.getFourierPlot().getRenderer().setSeriesStroke(i, new java.awt.BasicStroke(s));
        else if(panel.isChangeActive())
            ((XYPlot)panel.getChangePanel().getChart().getPlot()).getRenderer().setSeriesStroke(i, new java.awt.BasicStroke(s));
        else
            panel.getMeasuresPlot().getRenderer().setSeriesStroke(i, new java.awt.BasicStroke(s));

    }

    /**
     * Opens a modal colour chooser for series i; OK applies the chosen colour to the active plot,
     * Cancel does nothing.
     */
    private void recolor(int i)
    {
        colorChoose = new JColorChooser();
        colorChoose.setPreviewPanel(new JPanel());
        final int index = i;
        final XYPlot lio = (XYPlot) panel.getChart().getPlot();

        colorChoose.getSelectionModel().addChangeListener(new ChangeListener()
        {
            //This gets called every time the color changes.
            public void stateChanged(ChangeEvent e)
            {

            }
        });
        //The OK button was pressed.
        ActionListener actionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Color colorOut = colorChoose.getSelectionModel().getSelectedColor();
                setPanelSeriesColor(index, colorOut);
            }
        };

        //The CANCEL button was pressed.
        ActionListener actionListener2 = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            }
        };

        //Create a modal dialog box for the color chooser.
        JDialog dialog = JColorChooser.createDialog(this, "Select an Entity Color", true, colorChoose, actionListener, actionListener2);

        dialog.setVisible(true);
    }

    /**
     * A negative index, which getIndex returns for a name it cannot find, is ignored.
     */
    private void setPanelSeriesColor(int i, Color c)
	{
		if (i >= 0)
        {
            if( panel.isFourierActive())
                 panel.getFourierPlot().getRenderer().setSeriesPaint(i, c);
            else if(panel.isChangeActive())
            {
                ((XYPlot)panel.getChangePanel().getChart().getPlot()).getRenderer().setSeriesPaint(i, c);
                validate();repaint();
            }
            else
                panel.getMeasuresPlot().getRenderer().setSeriesPaint(i, c);
            panel.repaint();
        }
	}
    /**
     * Rebuilds the active chart's key list and returns the position of the first key whose string
     * equals the name, so with keys A, B, A a click on A gives 0. Returns -1 if there is no match.
     */
    private int getIndex(String ltypename)
	{
		// look up the ltypename in the arraylist
        List<Object> seriesKeys = new ArrayList<Object>();
        if (panel.isFourierActive())
        {
            for (int i = 0; i < panel.getFourierDataset().getSeriesCount(); i++)
                seriesKeys.add(panel.getFourierDataset().getSeriesKey(i));
        }
        else if (panel.isChangeActive())
             seriesKeys = getSeriesKeys(panel.getChangeDataset());
        else
             seriesKeys = getSeriesKeys(panel.getDataset());
        		   
        if (seriesKeys == null) return -1;
		for (int ii = 0; ii < seriesKeys.size(); ii++)
		{
			if (0 == seriesKeys.get(ii).toString().compareTo(ltypename))
			{
				return ii;
			}
		}
		return -1; // error
	}
    /**
     * Keys are returned in series order, so a key's position is the series index the renderer
     * uses.
     */
    private List<Object> getSeriesKeys(XYSeriesCollection dataset)
    {
       List<Object> seriesKeys = new ArrayList<Object>();
       for(int i = 0; i < dataset.getSeriesCount(); i++)
       {
           XYSeries series = dataset.getSeries(i);
           Comparable comp = series.getKey();
           seriesKeys.add(comp);
       }
        return seriesKeys;
    }
}
