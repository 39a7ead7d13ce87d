/*
 * A window that charts social-network measures computed over a series of time steps. The manager
 * holds the dataset, computes measures and keeps the current measure selection and restriction.
 * The constructor builds the UI, then asks for compute parameters and pushes the results into the
 * measure selector, the restrictor and the chart panel. After that, edits in either side panel go
 * back to the manager and redraw the chart. Toolbar, button row and popup menus act on whichever
 * chart the panel reports as active (Fourier, change, or plain measures), in that order of
 * precedence.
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
import edu.cmu.casos.Utils.CasosFolderChooser;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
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
import org.jfree.data.xy.XYSeriesCollection;

public class OverTimeWindow extends CasosFrame 
{
	// main components
	private final OraController controller;
	/**
	 * Owns the dataset and the computed results; every update method below routes through it
	 * before refreshing the panels.
	 */
	private final OverTimeManager manager;

	// sub components
	private OverTimeComputePanel.ParametersDialog computeParametersDialog;
	
	// docking panels
	private RestrictionPane restrictorPanel;
	/**
	 * Passed to the manager as its selected-measures source right after setupUI creates it.
	 */
	private OverTimeMeasureSelectorPanel measurePanel;
	private OverTimePanel panel;
	/**
	 * Assigned only at the end of the main constructor, after the first compute has run.
	 */
	private OverTimeSaveManager saveManager;
	private RootWindow rootWindow;

	private JPopupMenu displayPopupMenu;
	/**
	 * Replaced each time the popup is rebuilt; after a rebuild it refers to the last submenu made,
	 * the "Line Width" one.
	 */
	private JMenu linemenu = new JMenu ("Re-color Lines");
	/**
	 * Recreated on each recolor so the OK listener reads the chooser it was created with.
	 */
	private JColorChooser colorChoose;

	/**
	 * The title is set after delegating because setupUI sets the plain "Measures Over Time" title;
	 * this appends the network id on top of it.
	 */
	public OverTimeWindow(final OraController controller, final DynamicMetaNetwork network)
	{
		// both constructors call this form:
		this(controller, new OverTimeDynamicDataset(network));
		setTitle("Measures Over Time - " + network.getId());
	}

	/**
	 * Unlike the network constructor, this leaves the default title from setupUI.
	 */
	public OverTimeWindow(final OraController controller, final IMetaMatrixTimeSeries meta_matrix)
	{
		// both constructors call this form:
		this(controller, new OverTimeDataset(meta_matrix));
	}
	
	public OverTimeWindow(final OraController controller, final IOverTimeDataset dataset)
	{
		super(controller.getPreferencesModel());
		
		this.controller = controller;
		// The manager is created before the size check, so it exists even when the window returns
		// early.
		this.manager = new OverTimeManager(this, controller, dataset);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// With zero or one meta-network there is nothing to compare over time; the constructor
		// warns and returns, leaving the panels, the dialog and saveManager unset and the frame
		// never shown.
		if (dataset.getTimeSeries().size() <= 1)
		{
			JOptionPane.showMessageDialog(controller.getOraFrame(), 
					"<html>View Measures Over Time requires at least two meta-networks.",
					"Too Few Meta-Networks",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		// The panels must exist before the manager is pointed at them and before the first compute
		// initializes them.
		this.setupUI();
		this.setVisible(true);
		manager.setRestrictorParameters(restrictorPanel);
		manager.setSelectedMeasures(measurePanel);

		computeParametersDialog = new OverTimeComputePanel.ParametersDialog(OverTimeWindow.this, controller, dataset);
		// The dialog's result is read as soon as setVisible returns. Cancelling the first dialog
		// hides the window instead of leaving it empty.
		if(!this.showComputeMeasuresDialog())
		{
			this.setVisible(false);
		}
		else
		{
			updateComputeParameters(computeParametersDialog.getComputeParameters());
			setVisible(true);
		}
		
		saveManager = new OverTimeSaveManager();
	}

	public OverTimeManager getManager()
	{
		return manager;
	}

	public OraController getOraController()
	{
		return controller;
	}

	public void updateMeasureSelection(final IOverTimeSelectedMeasures selected_measures)
	{
		manager.setSelectedMeasures(selected_measures);
		panel.update();
	}

	public void updateRestrictorParameters(final IOverTimeRestrictorParameters restrictor_parameters)
	{
		manager.setRestrictorParameters(restrictor_parameters);
		panel.update();
	}

	public void updateComputeParameters(final IOverTimeComputeParameters compute_parameters)
	{
		// The compute happens first because both side panels are initialized from the manager's
		// freshly computed results, and the chart is cleared so no series from the old run remain.
		manager.computeMeasures(compute_parameters);
		final OverTimeManager.ComputedMeasures computed_measures = manager.getComputedMeasures();
		
		restrictorPanel.initialize(computed_measures);
		measurePanel.initialize(computed_measures);
		panel.clear();

		// The save action starts disabled in addToolBar and is enabled here only once a compute
		// has produced results.
		SAVE_COMPUTED_MEASURES_ACTION.setEnabled(computed_measures != null);
	}

	final protected AbstractAction SAVE_COMPUTED_MEASURES_ACTION = new AbstractAction("Save Computed Measures")
	{
		@Override
		public void actionPerformed(ActionEvent action_event)
		{
			// The success message appears only when saveComputedMeasures reports true; a cancelled
			// chooser or a failed write shows nothing here.
			if (OverTimeWindow.this.saveComputedMeasures(manager.getComputedMeasures(), manager.isScaledMeasures()))
			{
				JOptionPane.showMessageDialog(
					OverTimeWindow.this, 
					"Computed measures were successfully saved.",
					"Success",
					JOptionPane.INFORMATION_MESSAGE);
			}
		}
	};
	
	/**
	 * Returns true only when there are results, the user approves a folder, and the save manager
	 * writes without an IOException; an IOException is shown to the user and yields false.
	 */
	public boolean saveComputedMeasures(final OverTimeManager.ComputedMeasures computed_measures, final boolean scaled_measures)
	{
		boolean saved = false;
		if (computed_measures != null)
		{
			final CasosFolderChooser folder_save = new CasosFolderChooser(getPreferencesModel());
			if (JFileChooser.APPROVE_OPTION == folder_save.showSaveDialog(this))
			{
				final File output_folder = folder_save.getSelectedFolder();
				try 
				{
					saveManager.saveComputedMeasures(output_folder, computed_measures, scaled_measures);
					saved = true;
				} 
				catch (IOException ioe) 
				{
					JOptionPane.showMessageDialog(this, ioe.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		return saved;
	}

	private void setupUI()
	{
		setTitle("Measures Over Time");
		setName("over time window");
		restorePreferredLocation ();
		//If the dimension of this window is less than 20x20, set the size to
		//a default and center it.
		Dimension dimension = this.getSize();
		if(dimension.width < 20 || dimension.height < 20)
		{
			this.setSize(800, 800);
			this.setLocationRelativeTo(null);
		}

		getContentPane().setLayout(new BorderLayout());

		addToolBar();
		measurePanel = new OverTimeMeasureSelectorPanel(this);
		restrictorPanel = new RestrictionPane(this);
		panel = new OverTimePanel(this);
		// The docking layout is added to the content pane on a later event-queue pass, so it
		// appears after setupUI (and the constructor's first setVisible) have returned.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				buildInfoNodeDockingFrame();
			}
		});
		// The button row is added inside the chart panel, so it lives in the Charts view rather
		// than under the whole window.
		addButtonPanel();
	}

    private void buildInfoNodeDockingFrame() 
    {
		ViewMap map = new ViewMap();
		View dimmensionview = new View("Measure Selector", null, measurePanel);
		map.addView(0, dimmensionview);
		View restrictorview = new View("Restrictor", null, restrictorPanel);
		map.addView(1, restrictorview);
		View chartsview = new View("Charts", null, panel);
		map.addView(2, chartsview);
		
		// The same ViewMap serves as both the view list and the view serializer for the root
		// window.
		rootWindow = DockingUtil.createRootWindow(map, map, true);

		//Lay out the views in the root window
		final SplitWindow splitWindow = new SplitWindow(false, 0.125f, restrictorview, chartsview);
		// The inner split is vertical, with the restrictor on top taking 12.5% above the charts;
		// the outer split is horizontal, with the measure selector on the left at 30%.
		final SplitWindow splitWindow2 = new SplitWindow(true, 0.3f, dimmensionview, splitWindow);
		rootWindow.setWindow(splitWindow2);
		DockingWindowsTheme theme = new ClassicDockingTheme();
		RootWindowProperties properties = new RootWindowProperties();
		// The theme's properties are layered in as a parent, so they act as defaults beneath the
		// root window's own settings.
		properties.addSuperObject(theme.getRootWindowProperties());
		rootWindow.getRootWindowProperties().addSuperObject(properties);
		getContentPane().add(rootWindow, BorderLayout.CENTER);
    }

	private void addToolBar()
	{
		JToolBar toolbar = new JToolBar();
		toolbar.setBorderPainted(false);
		
		// Recompute measures
		JButton recompute_button = new JButton("Recompute measures");
		toolbar.add(recompute_button);
		recompute_button.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent arg0)
			{
				// Recompute reuses the dialog made in the constructor; on cancel the current
				// results and panels stay as they are.
				if (showComputeMeasuresDialog())
				{
					updateComputeParameters(computeParametersDialog.getComputeParameters());
				}
			}
		});
		
		toolbar.add(Box.createHorizontalStrut(10));
		
		// Save results
		SAVE_COMPUTED_MEASURES_ACTION.setEnabled(false);
		JButton save_results_button = new JButton(SAVE_COMPUTED_MEASURES_ACTION);
		toolbar.add(save_results_button);

		getContentPane().add(toolbar, BorderLayout.PAGE_START);
	}

	private boolean showComputeMeasuresDialog()
	{
		computeParametersDialog.setVisible(true);
		if(computeParametersDialog.isCancelled())
		{
			return false;
		}
		return true;
	}

	private void addButtonPanel()
	{
		JButton close;
		JButton chartoptions;
		JButton saveas;
		JButton markers;

		Box buttonPanel = Box.createHorizontalBox();
		close = new JButton("Close");
		close.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent arg0)
			{
				OverTimeWindow.this.dispose();
			}
		});

		chartoptions = new JButton("Display Options...");
		chartoptions.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent arg0)
			{
				// The popup is rebuilt on every click so its submenus list the series of whichever
				// chart is active at that moment.
				setUpDisplayPopup();

				JButton tempobj = (JButton)arg0.getSource();
				// The popup is placed relative to the button, using the pressed button's own x and
				// y as the offset.
				displayPopupMenu.show(chartoptions, tempobj.getX(), tempobj.getY());
			}
		});

		saveas = new JButton("Save Chart As...");
		saveas.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent arg0)
			{
				saveAs();
			}
		});
		
		markers = new JButton("Date markers...");
		markers.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				MarkerDialog md = new MarkerDialog(OverTimeWindow.this, controller);
				
				md.initialize(panel.getMarkerMap());
				
				md.setVisible(true);
				if (md.isOkay())
				{
					panel.setMarkerMap(md.getMarkerMap());
				}
			}
		});

		buttonPanel.add(chartoptions);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(saveas);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(markers);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(close);

		panel.add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Displays a file chooser dialog 
	 */
	private void saveAs()
	{
		// User preferences
		final CasosFileChooser chooser = new CasosFileChooser(controller.getPreferencesModel());
		chooser.setAcceptAllFileFilterUsed(false);
		final FileNameExtensionFilter filterpng = new FileNameExtensionFilter("PNG format", "png");
		// setFileFilter also adds each filter to the chooser's list; the last one set becomes the
		// preselected choice, CSV when the plot is active and JPEG otherwise.
		chooser.setFileFilter(filterpng);
		final FileNameExtensionFilter filterjpg = new FileNameExtensionFilter("JPEG format", "jpg");
		chooser.setFileFilter(filterjpg);
		if(panel.isPlotActive())
		{
			final FileNameExtensionFilter filtercsv = new FileNameExtensionFilter("CSV format", "csv");
			chooser.setFileFilter(filtercsv);
		}
		
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) 
		{
			// The chosen format is identified by the filter's description text, which the branches
			// below match against.
			final String type = chooser.getFileFilter().getDescription();
			File f = chooser.getSelectedFile();
			String path = f.getAbsolutePath();
			
	        if(path.length() != 0) 
	        {
	        	try 
	        	{
	        		ChartPanel chartPanel;
	        		JFreeChart chart;
        			if(panel.isFourierActive())
        			{
        				chartPanel = panel.getFourierPanel();
        				chart = panel.getFourierChart();
        			}
        			else if (panel.isChangeActive())
        			{
        				chartPanel = panel.getChangePanel();
        				chart = panel.getChangePanel().getChart();
        			}
        			else
        			{
        				chartPanel = panel.getChartPanel();
        				chart = panel.getChart();
        			}
        			
        			// Images are saved at the chart panel's current on-screen width and height.
        			int h = chartPanel.getHeight();
	                int w = chartPanel.getWidth();
	                if(type.compareTo(filterpng.getDescription()) == 0)
	        		{
	                	// The extension comes from the chosen filter: for example, a typed
	                	// "result.txt" with the PNG filter gives getPathNoExtension's result plus
	                	// ".png".
	                	String final_path = FileUtils.getPathNoExtension(path) + ".png";
	    	            ChartUtilities.saveChartAsPNG(new File(final_path), chart, w, h);
	        		}
	        		else if(type.compareTo(filterjpg.getDescription()) == 0)
	        		{
	        			String final_path = FileUtils.getPathNoExtension(path) + ".jpg";
	    	            ChartUtilities.saveChartAsJPEG(new File(final_path), chart, w, h);
	        		}
	        		else if(type.compareTo("CSV format") == 0)
	        		{
	        			String final_path = FileUtils.getPathNoExtension(path) + ".csv";
	        			// CSV writes panel.getDataset(), the main measures dataset, through the
	        			// save manager.
	        			saveManager.saveDatasetAsCSV(new File(final_path), panel.getDataset());
	        		}
		            
	                JOptionPane.showMessageDialog(this, "Successfully saved to: " + f.getAbsolutePath(), "Save Successful", JOptionPane.INFORMATION_MESSAGE);
				} 
	        	catch (IOException ioe) 
				{
					JOptionPane.showMessageDialog(this, ioe.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
					ioe.printStackTrace();
				}
	        }

		}
	}
	
	private void setUpDisplayPopup()
	{
        // Series keys come from the active chart: Fourier, then change, then the main measures
        // dataset.
        List<Object> keys = null;
		displayPopupMenu = new JPopupMenu("Display Options");
		createRenameSubmenu();
		try{
			List<Object> dataKeys = new ArrayList<Object>();
			if(panel.isFourierActive())
			{
				for(int i = 0; i < panel.getFourierDataset().getSeriesCount(); i++)
					dataKeys.add(panel.getFourierDataset().getSeriesKey(i));
			}
			else if (panel.isChangeActive())
				dataKeys = getSeriesKeys(panel.getChangeDataset());
			else
				dataKeys = getSeriesKeys(panel.getDataset());
				
				// Both submenus below depend on keys; if filling them throws a
				// NullPointerException, the catch leaves the popup with whatever items were
				// already added.
				keys = dataKeys;
			
			displayPopupMenu.addSeparator();
			if(keys != null)
				createLinkSubmenu(keys);
			if(keys != null)
				displayPopupMenu.addSeparator();
			if(keys != null)
				createStrokeSubmenu(keys);
		} catch (NullPointerException e){}
	}
	
	private void createRenameSubmenu()
	{
		JMenu renameMenu = new JMenu("Rename Axes");
		displayPopupMenu.add(renameMenu);
		
		// Create "Rename X-Axis" menu item
		JMenuItem xEntity = new JMenuItem("Rename X-Axis");
		renameMenu.add(xEntity);
		xEntity.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
                String temp = JOptionPane.showInputDialog(null, "New X-Axis title"); 
                // Cancel returns null and an empty entry is ignored, so the current label is kept
                // in both cases.
                if(temp == null || temp.isEmpty())
                	return;
                if(panel.isFourierActive())
    				panel.getFourierPlot().getDomainAxis().setLabel(temp);
    			else if(panel.isChangeActive())
    				panel.getChangePlot().getDomainAxis().setLabel(temp);
    			else
    				panel.getMeasuresPlot().getDomainAxis().setLabel(temp);
			}
		});
		
		// Create "Rename Y-Axis" menu item
		JMenuItem yEntity = new JMenuItem("Rename Y-Axis");
		renameMenu.add(yEntity);
		yEntity.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				String temp = JOptionPane.showInputDialog(null, "New Y-Axis title");
				if(temp == null || temp.isEmpty())
					return;
    			if(panel.isFourierActive())
    				panel.getFourierPlot().getRangeAxis().setLabel(temp);
    			else if(panel.isChangeActive())
    				panel.getChangePlot().getRangeAxis().setLabel(temp);
    			else
    				panel.getMeasuresPlot().getRangeAxis().setLabel(temp);
			}
		});
	}
	
	private void createLinkSubmenu(final List<Object> keys)
	{
		linemenu = new JMenu ("Re-color Lines");
		// Each submenu item is labelled with its series key's text; a click maps that text back to
		// a series index through getIndex.
		displayPopupMenu.remove(linemenu);
		displayPopupMenu.add(linemenu);
		if(keys == null)
			return;
		for (int i = 0; i < keys.size(); i++){
			JMenuItem nextEntity = new JMenuItem(keys.get(i).toString());
			linemenu.add(nextEntity);
			nextEntity.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					String recolorable = ((JMenuItem)ae.getSource()).getText();
					// getIndex returns the first series whose key text matches, so two keys with
					// the same text both map to the earlier series.
					recolor(getIndex(recolorable));
				}
			});			
		}
	}
	private void createStrokeSubmenu(final List<Object> keys)
	{
		linemenu = new JMenu ("Line Width");
		displayPopupMenu.remove(linemenu);
		displayPopupMenu.add(linemenu);
		if(keys == null)
			return;
		for (int i = 0; i < keys.size(); i++)
		{
			JMenuItem nextEntity = new JMenuItem(keys.get(i).toString());
			linemenu.add(nextEntity);
			nextEntity.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					String restrokeable = ((JMenuItem)ae.getSource()).getText();
					reStroke(getIndex(restrokeable));
				}
			});			
		}
	}
	
	private void reStroke(int index)
	{
		// The active chart's current stroke prefills the prompt; the cast assumes its renderer
		// holds BasicStroke values.
		BasicStroke tempStroke = (BasicStroke)panel.getMeasuresPlot().getRenderer().getSeriesStroke(index);
		BasicStroke plotStroke;
		if(panel.isFourierActive())
			plotStroke = (BasicStroke)panel.getFourierPlot().getRenderer().getSeriesStroke(index);
		else if(panel.isChangeActive())
			plotStroke = (BasicStroke)((XYPlot)panel.getChangePanel().getChart().getPlot()).getRenderer().getSeriesStroke(index);
		else
			plotStroke = (BasicStroke)panel.getMeasuresPlot().getRenderer().getSeriesStroke(index);
        String temp = JOptionPane.showInputDialog(null, "Input New Stroke Width", plotStroke.getLineWidth());
        // Cancel or an empty entry leaves the stroke unchanged.
        if(temp == null || temp.isEmpty())
        	return;
        // Float.valueOf throws NumberFormatException for non-numeric input such as "wide".
        Float size = Float.valueOf(temp);
		if(panel.isFourierActive())
			panel.getFourierPlot().getRenderer().setSeriesStroke(index, new BasicStroke(size));
		else if(panel.isChangeActive())
			((XYPlot)panel.getChangePanel().getChart().getPlot()).getRenderer().setSeriesStroke(index, new BasicStroke(size));
		else
			panel.getMeasuresPlot().getRenderer().setSeriesStroke(index, new BasicStroke(size));
	}
	
	private void recolor(int index)
	{
		colorChoose = new JColorChooser();

        JPanel previewPanel = new JPanel();
        // An empty JPanel replaces the chooser's default preview area.
        colorChoose.setPreviewPanel( previewPanel );
        // A final copy of the index so the OK listener can read it.
        final int index2 = index;
        JFreeChart chart = panel.getChart();
	    final XYPlot plot = (XYPlot) chart.getPlot();
	    
        colorChoose.getSelectionModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
            }
        });
        
        
        ActionListener okListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
            	Color temp = colorChoose.getSelectionModel().getSelectedColor();
            	setPanelSeriesColor(index2, temp);
            }
        }; 
        
        ActionListener cancelListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {

            }
        };
        
        // The dialog is modal; OK applies the selected color through setPanelSeriesColor and
        // Cancel changes nothing.
        final JDialog dialog = JColorChooser.createDialog(OverTimeWindow.this,
                "Select an Entity Color",
                true,  
                colorChoose,
                okListener, 
                cancelListener  
               );
        
        dialog.setVisible(true); 
	}

	private void setPanelSeriesColor(int index, Color temp)
	{
		// An index of -1, from a key getIndex could not find, is ignored, so no series is
		// repainted.
		if(index >= 0)
		{
			if(panel.isFourierActive())
				panel.getFourierPlot().getRenderer().setSeriesPaint(index, temp);
			else if(panel.isChangeActive())
			{
				((XYPlot)panel.getChangePanel().getChart().getPlot()).getRenderer().setSeriesPaint(index, temp);
				// The change chart also revalidates and repaints the whole window; every branch
				// ends by repainting the chart panel.
				validate();
				repaint();
			}
			else
			{
				panel.getMeasuresPlot().getRenderer().setSeriesPaint(index, temp);
			}
			panel.repaint();
		}
	}
	
	/**
	 * Rebuilds the key list from the active chart in the same order as the series, so list
	 * position i is series index i in that chart's renderer. A linear scan returns the first key
	 * whose text matches exactly, or -1.
	 */
	private int getIndex(String searchKey)
	{
		List<Object> dataKeys = new ArrayList<Object>();
		if(panel.isFourierActive())
			for(int i = 0; i < panel.getFourierDataset().getSeriesCount(); i++)
				dataKeys.add(panel.getFourierDataset().getSeriesKey(i));
		else if (panel.isChangeActive())
			dataKeys = getSeriesKeys(panel.getChangeDataset());
		else
			dataKeys = getSeriesKeys(panel.getDataset());
		if(dataKeys == null)
			return -1;
		for(int i = 0; i < dataKeys.size(); i++)
		{
			if(dataKeys.get(i).toString().compareTo(searchKey) == 0)
				return i;
		}
		return -1;
	}

	/**
	 * Keys are collected in series order, which keeps list positions aligned with the renderer's
	 * series indices.
	 */
	private List<Object> getSeriesKeys(XYSeriesCollection collection)
	{
		List<Object> keys = new ArrayList<Object>();
		for(int i = 0; i < collection.getSeriesCount(); i++)
			keys.add(collection.getSeries(i).getKey());
		return keys;
	}
}
