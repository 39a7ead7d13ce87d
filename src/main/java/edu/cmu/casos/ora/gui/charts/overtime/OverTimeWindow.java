/*
 * Runs the Measures Over Time frame: a toolbar, a docked layout of measure selector, restrictor
 * and chart panels, and a row of buttons under the chart. Showing the frame opens the input
 * dialog. On OK, the chosen dataset goes to the manager and the compute parameters start the
 * measure computation, after which both side panels are initialized from the computed measures and
 * the chart is cleared. Later edits in the selector or restrictor are stored in the manager and
 * the chart redraws. Display options, saving and axis, color and width edits act on the active
 * chart, checked as Fourier first, then change, then the plain measures chart. Hiding the frame
 * resets the manager, the dialog and both panels.
 */
package edu.cmu.casos.ora.gui.charts.overtime;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosFolderChooser;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.metamatrix.MetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;
import edu.cmu.casos.ora.gui.charts.overtime.components.MarkerDialog;
import edu.cmu.casos.ora.gui.charts.overtime.components.OverTimeInputDialog;
import edu.cmu.casos.ora.gui.charts.overtime.components.RestrictionPane;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeComputeParameters;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeDataset;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeRestrictorParameters;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeSelectedMeasures;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeToolbarListener;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.FileUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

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
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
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
import org.jfree.data.general.Series;
import org.jfree.data.xy.XYSeriesCollection;

public class OverTimeWindow
  extends CasosFrame implements IOverTimeToolbarListener
{
  private final OraController controller;
  /**
   * Holds the dataset, selected measures, restrictor parameters and computed measures that this
   * window pushes in and the chart panel reads back.
   */
  private final OverTimeManager manager;
  private OverTimeInputDialog inputDialog;
  private RestrictionPane restrictorPanel;
  private OverTimeMeasureSelectorPanel measurePanel;
  private OverTimePanel panel;
  /**
   * Created in setupUI, so it is null until the constructor finishes.
   */
  private OverTimeSaveManager saveManager;
  private RootWindow rootWindow; //field used for infoNode docking window
  private JPopupMenu displayPopupMenu; //popup when "Display Options" pressed 
  /**
   * Reassigned by both createLinkSubmenu and createStrokeSubmenu, so once the popup is built this
   * field refers to the "Line Width" menu, not the color menu.
   */
  private JMenu linemenu = new JMenu("Re-color Lines"); //submenu for color of lines 
  private JColorChooser colorChoose; //popup when selecting a color for lines
  
  private OverTimeToolbar toolbar;

  public OverTimeWindow(OraController controller) {
    super(controller.getPreferencesModel());
    this.controller = controller;
    this.manager = new OverTimeManager(this, controller);
    this.inputDialog = new OverTimeInputDialog(this, controller);
    setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
	// Create toolbar  
    this.toolbar = new OverTimeToolbar(this, this);
    // The toolbar must exist before this call, because setupUI adds it to the content pane; the
    // manager must exist too, because setupUI hands it the restrictor and selector panels.
    setupUI();
  }

  /**
   * Runs each time the frame is hidden through setVisible(false), so a later show starts from an
   * empty state; the panels it clears are created in setupUI.
   */
  public void reset() { 
    manager.reset();
    inputDialog.reset();
    panel.clear();
    measurePanel.clear();
  }

  @Override
  public void setVisible(boolean flag) {
    super.setVisible(flag);
    if (flag) {
      // When the dialog is cancelled, or fewer than two meta-networks exist, the frame hides
      // itself again, which re-enters this method with false and so runs reset.
      if (!showInputDialog()) {
        setVisible(false);
      }
    } else {
      reset();
    }
  }

  /**
   * Wraps a raw time series in an OverTimeDataset; clearComputedMeasures passes an empty series
   * here.
   */
  public void setDateset(IMetaMatrixTimeSeries ts) {
    setDataset(new OverTimeDataset(ts));
  }

  public void setDataset(IOverTimeDataset dataset) {
    manager.setDataset(dataset);
  }

  public OverTimeManager getManager() {
    return manager;
  }
  
  public OraController getOraController() {
	  return controller;
  }

  /**
   * Stores the new selection in the manager first, so the chart redraw that follows reads it.
   */
  public void updateMeasureSelection(IOverTimeSelectedMeasures selectedMeasures) {
    manager.setSelectedMeasures(selectedMeasures);
    panel.update();
  }

  public void updateRestrictorParameters(IOverTimeRestrictorParameters restrictorParameters) {
    manager.setRestrictorParameters(restrictorParameters);
    panel.update();
  }

  /**
   * Computation runs before the panels are initialized, because both panels are built from the
   * computed measures it produces. The chart is cleared because any plot drawn from earlier
   * results no longer matches them, and the toolbar buttons are enabled only once results exist.
   */
  public void setComputeParameters(IOverTimeComputeParameters computeParameters) {
    manager.computeMeasures(computeParameters);
    OverTimeComputedMeasures ctm = manager.getComputedMeasures();
    restrictorPanel.initialize(ctm);
    measurePanel.initialize(ctm);
    panel.clear();
    toolbar.setAllButtonsEnabled();
  }

  @Override
  public boolean saveComputedMeasures() {
    OverTimeComputedMeasures ctm = manager.getComputedMeasures();
    boolean isScaled = manager.isScaledMeasures();
    boolean isSaved = false;
    if (ctm != null) {
      CasosFolderChooser imageChooser = new CasosFolderChooser(getPreferencesModel());
      int returnVal = imageChooser.showSaveDialog(this);
      if (JFileChooser.APPROVE_OPTION == returnVal) {
        File dir = imageChooser.getSelectedFolder();
        try {
          saveManager.saveComputedMeasures(dir, ctm, isScaled);
          isSaved = true;
        } catch (Exception e) {
          JOptionPane.showMessageDialog(this, e.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    }
    return isSaved;
  }

  @Override
  public boolean clearComputedMeasures() {
    // Replaces the manager's dataset with one built from an empty time series and always reports
    // success.
    setDateset(new MetaMatrixTimeSeries());
    return true;
  }

  @Override
  public boolean recomputeMeasures() {
    return showInputDialog();
  }

  /**
   * helper method to show the input dialog
   *
   * @return user "OK" or "Cancel".
   */
  private boolean showInputDialog() {
    // The dataset is read before the meta-network check so the dialog can be pre-filled with the
    // current choice.
    final IOverTimeDataset dataset = manager.getDataset();

    // The count comes from the controller's dataset model, not from the manager's dataset, so the
    // check holds even before any dataset is set here.
    if (getOraController().getDatasetModel().getKeyframeSeries().size() < 2) {
      JOptionPane.showMessageDialog(controller.getOraFrame(),
          "<html>View Measures Over Time requires at least two meta-networks.",
          "Too Few Meta-Networks",
          JOptionPane.WARNING_MESSAGE);
      return false;
    }

    inputDialog.initialize(dataset);
    inputDialog.setVisible(true);
    inputDialog.setLocationRelativeTo(this);

    // Settings are applied only on OK. The dataset is set before computing so the computation runs
    // on the newly chosen data.
    if (!inputDialog.isCancelled()) {
      setDataset(inputDialog.getOverTimeDataset());
      setComputeParameters(inputDialog.getOverTimeComputeParameters());
    }
    // True means OK, false means Cancel; setVisible and recomputeMeasures both rely on this value.
    return !inputDialog.isCancelled();
  }

  /**
   * Set up User Interface.
   */
  private void setupUI() {
    setTitle("Measures Over Time");
    setName("over time window");
    restorePreferredLocation();

    // Fall back to a default size if the restored size is too small
    Dimension frameDimension = this.getSize();
    // A restored size of, for example, 0 by 0 or 15 by 600 fails this check, so the frame becomes
    // 800 by 800 and is centered on the screen.
    if (frameDimension.width < 20 || frameDimension.height < 20) {
      setSize(800, 800);
      this.setLocationRelativeTo(null);
    }
    this.getContentPane().setLayout(new BorderLayout());
    this.getContentPane().add(toolbar, BorderLayout.PAGE_START);

    measurePanel = new OverTimeMeasureSelectorPanel(this);    
    restrictorPanel = new RestrictionPane(this);
    panel = new OverTimePanel(this);
    saveManager = new OverTimeSaveManager();

    // The docking layout is built on a later event-queue turn, so rootWindow stays null until that
    // task runs.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        buildInfoNodeDockingFrame();
      }
    });

    // The panels themselves are given to the manager as its restrictor parameters and measure
    // selection, so the manager reads their live values.
    manager.setRestrictorParameters(restrictorPanel);
    manager.setSelectedMeasures(measurePanel);

    // Must follow the creation of the chart panel, because the buttons are added to that panel.
    addButtonPanel();
  }

  private void buildInfoNodeDockingFrame() {   
    // Create a RootWindow
    ViewMap viewMap = new ViewMap();
    // Each view is keyed 0, 1 and 2 in the view map that is passed to createRootWindow.
    View measureSelectView = new View("Measure Selector", null, measurePanel);
    viewMap.addView(0, measureSelectView);
    View restrictorView = new View("Restrictor", null, restrictorPanel);
    viewMap.addView(1, restrictorView);
    View chartView = new View("Charts", null, panel);
    viewMap.addView(2, chartView);

    rootWindow = DockingUtil.createRootWindow(viewMap, viewMap, true);

    // Restrictor window will be above Charts window, 1/8 of total height (=0.125) 
    SplitWindow splitRight = new SplitWindow(false, 0.125f, restrictorView, chartView);
    
    // Set Measure Selector window to be on the left, .30 of width
    SplitWindow measureSplit = new SplitWindow(true, 0.30f, measureSelectView, splitRight);
    rootWindow.setWindow(measureSplit);

    // Set classic theme on rootWindow

    DockingWindowsTheme currentTheme = new net.infonode.docking.theme.ClassicDockingTheme();
    // The classic theme becomes a super object of an intermediate properties object, which in turn
    // becomes a super object of the root window's properties, so settings made on the root window
    // override the theme.
    RootWindowProperties titleBarProperties = new RootWindowProperties();
    titleBarProperties.addSuperObject(currentTheme.getRootWindowProperties());
    rootWindow.getRootWindowProperties().addSuperObject(titleBarProperties);

    // Add rootWindow to frame
    this.getContentPane().add(rootWindow, java.awt.BorderLayout.CENTER);
  }  

  /**
   * The button row goes in the chart panel's south area, not in the frame's, so it sits below the
   * charts inside the docked Charts view.
   */
  private void addButtonPanel() {
    Box buttonPanel = Box.createHorizontalBox();

    JButton closeButton = new JButton("Close");
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        dispose();
      }
    });
    
    JButton displayOptionsBtn = new JButton("Display Options...");

    //if Display Options is pressed, run setUpDisplayPopup() and then show it    
    displayOptionsBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {

        // The popup is rebuilt on every press, so its recolor and width lists match the series of
        // the chart that is active at that moment.
        setUpDisplayPopup();
        JButton optionsBtn = (JButton) event.getSource();
        // The popup is placed at the button's own position within its parent, used as an offset
        // inside the button.
        displayPopupMenu.show(displayOptionsBtn, optionsBtn.getX(), optionsBtn.getY());

      }
    });

    JButton saveAsBtn = new JButton("Save Chart As...");
    saveAsBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        saveAs();
      }
    });

    JButton markerButton = new JButton("Date markers...");
    markerButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // The dialog starts from the panel's current marker map; the panel's map is replaced only
        // when OK is pressed.
        MarkerDialog markerDialog = new MarkerDialog(OverTimeWindow.this, controller);
        markerDialog.initialize(panel.getMarkerMap());
        markerDialog.setVisible(true);
        if (markerDialog.isOkay()) { //ok pressed, change marker map 
          panel.setMarkerMap(markerDialog.getMarkerMap());
        }
      }
    });

    //put buttons in order on button panel
    buttonPanel.add(displayOptionsBtn);
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(saveAsBtn);
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(markerButton);
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(closeButton);

    panel.add(buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * Saves an displayed plot as an image or comma separated values (CSV). 
   * allows for selecting of desired filetype to save as 
   */
  private void saveAs() {
    // Each setFileFilter call adds a filter and selects it, so the last one added is the default:
    // CSV when a plot is active, JPEG otherwise.
    CasosFileChooser fileChooser = new CasosFileChooser(controller.getPreferencesModel());
    fileChooser.setAcceptAllFileFilterUsed(false);
    FileNameExtensionFilter filterPNG = new FileNameExtensionFilter("PNG format", "png");
    fileChooser.setFileFilter(filterPNG);
    FileNameExtensionFilter filterJPG = new FileNameExtensionFilter("JPEG format", "jpg");
    fileChooser.setFileFilter(filterJPG);
    
    // only offer the CSV option while a plot is active
    if (panel.isPlotActive()) {
      FileNameExtensionFilter filterCSV = new FileNameExtensionFilter("CSV format", "csv");
      fileChooser.setFileFilter(filterCSV);
    }

    int returnVal = fileChooser.showSaveDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      // The output format is chosen by the selected filter's description, not by any extension the
      // user typed.
      String fileFormat = fileChooser.getFileFilter().getDescription();
      File file = fileChooser.getSelectedFile();
      String filename = file.getAbsolutePath();

      if (filename.length() != 0) {
        try {
          ChartPanel cp;
          JFreeChart chart;
          // The chart to save is picked in the same order used everywhere else in this window:
          // Fourier, then change, then the measures chart.
          if (panel.isFourierActive()) {
            cp = panel.getFourierPanel();
            chart = panel.getFourierChart();
          } else if (panel.isChangeActive()) {
            cp = panel.getChangePanel();
            chart = panel.getChangePanel().getChart();
          } else {
            cp = panel.getChartPanel();
            chart = panel.getChart();
          }

          // Images are written at the chart panel's current on-screen size.
          int height = cp.getHeight();
          int width = cp.getWidth();

          if (fileFormat.compareTo("PNG format") == 0) {
            
            // The chosen path is passed through FileUtils.getPathNoExtension and ".png" is
            // appended, so a typed "report.txt" would be saved as "report.png".
            filename = FileUtils.getPathNoExtension(filename);
            filename = filename + ".png";
            
            File pngFile = new File(filename);
            ChartUtilities.saveChartAsPNG(pngFile, chart, width, height);
            
          } else if (fileFormat.compareTo("JPEG format") == 0) {
            
            filename = FileUtils.getPathNoExtension(filename);
            filename = filename + ".jpg";
            File jpegFile = new File(filename);
            ChartUtilities.saveChartAsJPEG(jpegFile, chart, width, height);
            
          } else if (fileFormat.compareTo("CSV format") == 0) {
          File csvFile;
          filename = FileUtils.getPathNoExtension(filename);
          filename = filename + ".csv";
          csvFile = new File(filename);
          // CSV output always writes panel.getDataset(), whichever chart is active.
          saveManager.saveDatasetAsCSV(csvFile, panel.getDataset());
          }
          JOptionPane.showMessageDialog(this, "Successfully saved to: " + file.getAbsolutePath(),
              "Save Successful", JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException ex) {
          JOptionPane.showMessageDialog(this, ex.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
          ex.printStackTrace();
        }
      }
    }
  }
  
  /**
   * helper method to add display options menu items to popup menu 
   * options include 2 submenus for line colors and widths, and popup options for renaming axis   
   */
  private void setUpDisplayPopup() {
    // The menu is built in this order: the rename submenu, a separator, the recolor submenu, a
    // separator, and then the line width submenu.
    displayPopupMenu = new JPopupMenu("Display Options");
    
    //add all display options to menu
    createRenameSubmenu();
    
    List<Object> keys;
    try {
      keys = new ArrayList<Object>();
      
      // The Fourier dataset is read series by series, while the other two charts go through
      // getSeriesKeys; either way a key's list position equals its series index.
      if (panel.isFourierActive()) {
        for (int i = 0; i < panel.getFourierDataset().getSeriesCount(); i++) {
          keys.add(panel.getFourierDataset().getSeriesKey(i));
        }
      } else if (panel.isChangeActive()) {
        keys = getSeriesKeys(panel.getChangeDataset());
      } else {
        keys = getSeriesKeys(panel.getDataset());
      }    
    displayPopupMenu.addSeparator();

    if (keys != null) {      
      createLinkSubmenu(keys);
    }    
    if (keys != null) {      
      displayPopupMenu.addSeparator();
    }
    if (keys != null) {      
      createStrokeSubmenu(keys);
    }
    } 
    catch (NullPointerException e) {
    }
  }

  /**
   * helper method to add submenu of renaming options to "Display Options" menu 
   */
  private void createRenameSubmenu() {
    //configure "Rename" submenu 
    JMenu renameMenu = new JMenu("Rename Axes");
    displayPopupMenu.add(renameMenu);
    
    //submenu option to rename X axis  
    JMenuItem renameX = new JMenuItem("Rename X-Axis");
    renameMenu.add(renameX);
    renameX.addActionListener(new ActionListener() {      
      public void actionPerformed(ActionEvent event) {
        
        String newName = JOptionPane.showInputDialog(null, "New X-Axis title");
        // A cancelled dialog returns null and an empty entry returns ""; both leave the label
        // unchanged.
        if (newName == null || newName.isEmpty()) {
          return;
        }
        if (panel.isFourierActive()) {
          panel.getFourierPlot().getDomainAxis().setLabel(newName);
        } 
        else if (panel.isChangeActive()) {
          panel.getChangePlot().getDomainAxis().setLabel(newName);
        } 
        else {
          panel.getMeasuresPlot().getDomainAxis().setLabel(newName);
        }
      }
    });

    //submenu option to rename Y axis
    JMenuItem renameY = new JMenuItem("Rename Y-Axis");
    renameMenu.add(renameY);
    renameY.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        String newName = JOptionPane.showInputDialog(null, "New Y-Axis title");
        if (newName == null || newName.isEmpty()) {
          return;
        }
        // The Y-axis label goes to whichever chart is active, using the same Fourier, change,
        // measures order as the X-axis item.
        if (panel.isFourierActive()) {
          panel.getFourierPlot().getRangeAxis().setLabel(newName);
        }
        else if (panel.isChangeActive()) {
          panel.getChangePlot().getRangeAxis().setLabel(newName);
        }
        else {
          panel.getMeasuresPlot().getRangeAxis().setLabel(newName);
        }
      }
    });
  }

  /**
   * Creates the linkMenu/"Re-color Lines" submenu 
   * gives list of all links, clicking lets you change color 
   * 
   */
  private void createLinkSubmenu(List<Object> links) {
    linemenu = new JMenu("Re-color Lines");
    displayPopupMenu.remove(linemenu);
    displayPopupMenu.add(linemenu);

    if (links == null) {
      return; //return in case list is null
    }
    // Each item's label is its series key's toString. A click maps the label back to an index
    // through getIndex, so if two keys print alike, both items act on the first of them.
    for (int i = 0; i < links.size(); i++) {
      final JMenuItem item = new JMenuItem(links.get(i).toString());
      linemenu.add(item);
        item.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            String text = ((JMenuItem) e.getSource()).getText();           
            OverTimeWindow.this.recolor(getIndex(text));
          }
        });
    }
  }

  /**
   * Creates the strokeMenu/"Line Width" submenu
   * gives list of all links, clicking lets you change the width of line  
   */
  private void createStrokeSubmenu(List<Object> links) {
    linemenu = new JMenu("Line Width");
    displayPopupMenu.remove(linemenu);
    displayPopupMenu.add(linemenu);

    if (links == null) {
      return; //return in case list is null
    }
    // Built like the recolor list, but a click opens the width prompt instead of the color
    // chooser.
    for (int i = 0; i < links.size(); i++) {
      final JMenuItem item1 = new JMenuItem(links.get(i).toString());
      linemenu.add(item1);
        item1.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            String text = ((JMenuItem) e.getSource()).getText();
            OverTimeWindow.this.reStroke(getIndex(text));
          }
        });
    }
  }

   
  /**
   * changes the width of the line at the given index in the active plot (change, fourier, original)
   * 
   * @param index index of line to be re-stroked
   */
  private void reStroke(int index) {
    BasicStroke seriesStroke = (BasicStroke) panel.getMeasuresPlot().getRenderer().getSeriesStroke(index);
    BasicStroke seriesStroke1;
    if (panel.isFourierActive()) {
      seriesStroke1 = (BasicStroke) panel.getFourierPlot().getRenderer().getSeriesStroke(index);
    } 
    else if (panel.isChangeActive()) {
      seriesStroke1 = (BasicStroke) ((XYPlot) panel.getChangePanel().getChart().getPlot()).getRenderer()
              .getSeriesStroke(index);
    } 
    else {
      seriesStroke1 = (BasicStroke) panel.getMeasuresPlot().getRenderer().getSeriesStroke(index);
    }

    // The prompt is pre-filled with the active chart's current width for that series.
    String line = JOptionPane.showInputDialog(null, "Input New Stroke Width", seriesStroke1.getLineWidth());   
    
    if (line == null || line.isEmpty()) {
      return;
    }
    try {
      // The text is parsed with CasosNumberFormat, so for example "2.5" gives a 2.5-wide stroke; a
      // ParseException shows "Enter a valid number." and leaves the stroke unchanged.
      Float s = CasosNumberFormat.floatValue(line);
      if (panel.isFourierActive()) {
        panel.getFourierPlot().getRenderer().setSeriesStroke(index, new BasicStroke(s.floatValue()));
      } 
      else if (panel.isChangeActive()) {
        ((XYPlot) panel.getChangePanel().getChart().getPlot()).getRenderer().setSeriesStroke(index, new BasicStroke(s.floatValue()));
      } else {
        panel.getMeasuresPlot().getRenderer().setSeriesStroke(index, new BasicStroke(s.floatValue()));
      }
    } 
    catch (ParseException ex) {
      JOptionPane.showMessageDialog(null, "Enter a valid number.");
    }
  }

  /**
   * recolors the line at the given  param index for all plots (change, fourier, original) 
   * 
   * @param index index of line to be recolored
   */
  private void recolor(int index) {
    // A new chooser is made on each call, with an empty preview panel set in place of the default
    // preview.
    colorChoose = new JColorChooser(); //color selection window

    colorChoose.setPreviewPanel(new JPanel());
    final int ix = index;

    XYPlot plot = (XYPlot) panel.getChart().getPlot();
    
    colorChoose.getSelectionModel().addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        //no used code, but requires definition 
      }
    });
    
    //Set up color chooser for button
    ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Color color = colorChoose.getSelectionModel().getSelectedColor();
       
        // The color is applied only from the OK listener; Cancel leaves the series as it was.
        setPanelSeriesColor(ix, color);
      }
    };
    
    ActionListener cancelListener = new ActionListener() {
      //cancel pressed
      public void actionPerformed(ActionEvent e) {
    	  //currently empty 
      }
    };
    //actual colorChooser dialog 
    JDialog chooseDialog = JColorChooser.createDialog(this, "Select an Entity Color", true,
            colorChoose, okListener, cancelListener);
    // The dialog is created modal, so this call blocks until OK or Cancel is pressed.
    chooseDialog.setVisible(true);
  }

  /**
   * helper method to select the correct plot, and use setSeriesPaint() to change series color of respective plot 
   * 
   * @param ix series index 
   * @param color desired color of series
   */
  private void setPanelSeriesColor(int ix, Color color) {
    // An index of -1 from getIndex (no matching key) is ignored, so nothing is painted.
    if (ix >= 0) {
      if (panel.isFourierActive()) {
        panel.getFourierPlot().getRenderer().setSeriesPaint(ix, color);
      } 
      else if (panel.isChangeActive()) {
        ((XYPlot) panel.getChangePanel().getChart().getPlot()).getRenderer().setSeriesPaint(ix, color);
        // Only the change chart also revalidates and repaints the whole frame; every branch then
        // repaints the chart panel.
        this.validate();
        this.repaint();
      } 
      else {
        panel.getMeasuresPlot().getRenderer().setSeriesPaint(ix, color);
      }
      panel.repaint();
    }
  }

  /**
   * Searches through the series list to match given string and the series currently being looked at
   * 
   * @param keyOfSeries the key of desired series 
   * @return the index of the series Keys list or -1 if not found (link was not found) 
   */
  private int getIndex(final String keyOfSeries) {

    // Keys are gathered again from the active chart at click time, so the index refers to that
    // chart's series order. For example, keys ["a","b"] with text "b" return 1.
    List<Object> keys = new ArrayList<Object>();

    if (panel.isFourierActive()) {
      for (int i = 0; i < panel.getFourierDataset().getSeriesCount(); i++) {
        keys.add(panel.getFourierDataset().getSeriesKey(i));
      }
    } 
    else if (panel.isChangeActive()) {
      keys = getSeriesKeys(panel.getChangeDataset());
    } 
    else {
      keys = getSeriesKeys(panel.getDataset());
    }

    if (keys == null) {
      return -1;
    }    

    for (int i = 0; i < keys.size(); i++) {
      String str = keys.get(i).toString();
      if (str.compareTo(keyOfSeries) == 0) {
        return i;
      }      
    }
    return -1;
  }

  /**
   * returns list of series keys from variable-type XYSeriesCollection
   * 
   * @param d the given dataset 
   * @return list of the keys(Objects) from the dataset 
   */
  private List<Object> getSeriesKeys(XYSeriesCollection d) {
      // Keys are returned in series order, so position i matches series index i; a null dataset
      // throws NullPointerException, which setUpDisplayPopup catches.
      List <Object> seriesKeyStrings = new ArrayList<Object>();
     
      for (int i = 0; i < d.getSeriesCount(); i++) {
        seriesKeyStrings.add(((Series) d.getSeries(i)).getKey());
 
      }
    return seriesKeyStrings;
}
}
