/*
 * Provides the shared part of a dialog that narrows a meta-network with a chain of user-built
 * filters; subclasses supply the instruction text and decide what to do with the filtered result.
 * setMetaNetwork sets the base network, the working network (frankenMatrix), the dynamic flag and
 * an empty filter list, and initialize then builds the panels. For dynamic networks, timeline
 * changes rebuild frankenMatrix as the union of the networks at the selected dates and refresh
 * every filter panel. Applying runs the filters in creation order over a copy of frankenMatrix and
 * hands the result to the subclass unless a filter leaves no nodes.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.controls.TimelineControl;
import edu.cmu.casos.draft.model.iterators.AggregationAlgorithm;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.oradll.UnionAlgorithms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

public abstract class SceneSelectorDialog extends CasosDialog
{

  protected JComboBox filtersComboBox ;
  protected TimelineControl timelineControl ;
  protected MetaMatrix currentMetanetwork ;
  protected MetaMatrix frankenMatrix ;
  protected JScrollPane scrollPane ;
  protected List<SceneSelectorFilter> filters ;
  protected boolean isDynamic ;
  protected JPanel filterPane ;

  // ******************************************************************************************************************
  // CONSTRUCTOR

  public SceneSelectorDialog (CasosFrame parentFrame)
  {
    super(parentFrame, parentFrame.getPreferencesModel()) ;

    setTitle("Scene Selector") ;
    initialize() ;
  }

  public SceneSelectorDialog (CasosFrame parentFrame, MetaMatrix currentMetanetwork)
  {
    super(parentFrame, parentFrame.getPreferencesModel()) ;

    // setMetaNetwork must run before initialize, because getNorthPanel reads isDynamic and
    // currentMetanetwork; the one-argument constructor skips it, so isDynamic stays false and no
    // timeline is built.
    setMetaNetwork(currentMetanetwork) ;
    setTitle("Scene Selector") ;
    initialize() ;
  }

  private void initialize()
  {
    setLayout(new BorderLayout()) ;
    add(getNorthPanel(), BorderLayout.NORTH) ;
    add(getCenterPanel(), BorderLayout.CENTER) ;
    add(getSouthPanel(), BorderLayout.SOUTH) ;
  }

  // ******************************************************************************************************************
  // GUI CALLBACKS
  
  private void timeLineUpdated()
  {
    // With no dates selected, the working network falls back to the full current network.
    // Otherwise one meta-matrix is built per selected date (three dates give three networks), and
    // their union becomes frankenMatrix.
    if (timelineControl.getSelectedDateList().size() > 0)
    {
      List<Date> selectedDates = timelineControl.getSelectedDateList() ;
      List<MetaMatrix> createdMetanetworks = new ArrayList<MetaMatrix>() ;
      
      for (Date date : selectedDates)
        createdMetanetworks.add(currentMetanetwork.getDynamicMetaMatrix().createMetaMatrix(date)) ;
    
      MetaMatrixCompoundSeries compoundSeries = new MetaMatrixCompoundSeries(createdMetanetworks) ;
      frankenMatrix = UnionAlgorithms.computeUnion(compoundSeries, new UnionAlgorithms.UnionParameters(), null).metaMatrix ;
      // The union result gets the original dynamic meta-matrix attached, so it still carries the
      // timeline data.
      frankenMatrix.setDynamicMetaMatrix(currentMetanetwork.getDynamicMetaMatrix()) ;
    }
    else
      frankenMatrix = currentMetanetwork ;
    
    // Filter panels are refreshed so that each filter sees the new frankenMatrix.
    updateFilterPanel() ;
  }

  // ******************************************************************************************************************
  // GUI CREATION

  private JPanel getNorthPanel()
  {
    JPanel panel = new JPanel() ;
    JLabel instarea = new JLabel(getInstructions()) ;
    panel.setLayout(new BorderLayout()) ;
    panel.add(instarea, BorderLayout.NORTH) ;
    // The timeline appears only for a dynamic network.
    if (isDynamic)
    {
      JPanel centerPanel = new JPanel() ;
      timelineControl = new TimelineControl() ;
      timelineControl.setInstructions("<html>Select the dates to analyze:") ;
      timelineControl.initialize(currentMetanetwork.getDynamicMetaMatrix()) ;
      // The timeline is cleared and then set to the network's marker dates. The listener is
      // attached afterwards, so this first selection does not call timeLineUpdated, and
      // frankenMatrix stays the current network until the user changes the timeline.
      timelineControl.clear() ;
      timelineControl.selectDates(currentMetanetwork.getDynamicMetaMatrix().getMarkerDates()) ;
      // Every timeline event, whatever its arguments, recomputes the working network from the
      // selected dates.
      timelineControl.addEventListener(new TimelineControl.TimelineEventListener()
      {
        // ******************************************************************************************************************
        
        public void aggregate(boolean visibleMetaNetworkChanged, AggregationAlgorithm.DateParameters probabilityParams)
         { timeLineUpdated() ; }

        public void aggregate(boolean visibleMetaNetworkChanged,
                              edu.cmu.casos.draft.algorithms.AggregationAlgorithm.DateParameters probabilityParams)
         { timeLineUpdated() ; }

        public void addTimelineDate   (Date date          ) { timeLineUpdated() ; }
        public void addTimelineDates  (List<Date> newDates) { timeLineUpdated() ; }
        public void removeTimelineDate(Date date          ) { timeLineUpdated() ; }
        public void clearTimeline     (                   ) { timeLineUpdated() ; }
      });
      centerPanel.setBorder(new EmptyBorder(0, 15, 0,15)) ;
      centerPanel.add(timelineControl) ;
      panel.add(timelineControl, BorderLayout.CENTER) ;
    }
    // The combo box lists the SceneFilter constants, shown by their toString labels.
    filtersComboBox = new JComboBox (SceneFilter.values()) ;
    JButton addFilter = new JButton("Create Filter") ;
    addFilter.addActionListener (new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        SceneFilter generator = (SceneFilter) filtersComboBox.getSelectedItem() ;
        // The new filter is built against the current frankenMatrix and appended, so filters run
        // in the order they were created.
        SceneSelectorFilter filter = generator.generateFilter(frankenMatrix) ;
        JPanel panel = filter.getPanel() ;
        filters.add(filter) ;
        updateFilterPanel() ;
      }
    });
    Box comboBox = Box.createHorizontalBox() ;
    comboBox.add(filtersComboBox) ;
    comboBox.add(Box.createHorizontalGlue()) ;
    comboBox.add(addFilter) ;
    comboBox.setBorder(new EmptyBorder(5, 5, 5, 5)) ;
    panel.add(comboBox, BorderLayout.SOUTH) ;
    panel.setBorder(new EmptyBorder(5, 5, 5, 5)) ;
    return panel ;
  }

  /**
   * Subclasses supply the instruction text shown above the timeline and filter chooser.
   */
  protected abstract String getInstructions() ;

  private JPanel getSouthPanel()
  {
    JPanel panel = new JPanel() ;
    JButton okButton = new JButton("Close") ;
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) { toggle() ; }
    });
    // Apply runs all filters and passes the result to the subclass; Close only calls toggle.
    JButton acceptButton = new JButton("Apply Filters") ;
    acceptButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) { applyFilters() ; }
    });
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS)) ;
    panel.add(okButton) ;
    panel.add(Box.createHorizontalGlue()) ;
    panel.add(acceptButton) ;
    panel.setBorder(new EmptyBorder(5, 5, 5, 5)) ;
    return panel ;
  }

  // ******************************************************************************************************************
  // CREATE FILTERED METANETWORK

  public void applyFilters()
  {
    // create candidate sub-graph from input metanetwork
    
    MetaMatrix candidateSubGraph = MetaMatrix.getSubMatrix(frankenMatrix,
                                                           frankenMatrix.getAllNodesList(),
                                                           frankenMatrix.getAllEdgesList()) ;

    // apply filters to candidate subgraph
    
    for (SceneSelectorFilter filter : filters)
    {
      // Each filter receives the full frankenMatrix and the candidate left by the previous filter,
      // so the filters narrow the candidate in turn. The chain starts from a sub-matrix holding
      // all of frankenMatrix's nodes and edges.
      candidateSubGraph = filter.applyFilter(frankenMatrix, candidateSubGraph) ;
      // Processing stops at the first filter that leaves no nodes: that filter is named in a
      // message, and neither later filters nor handleFilteredMetanetwork run.
      if (candidateSubGraph.getNodeCount() == 0)
      {
        String title   = "Empty Filters" ;
        String warning = "<html>Upon application the <br><br>" 
                         + filter.getFilterString() 
                         + "<BR><BR>"
                         + "filter, no nodes would be available.  Please check your filters and try again." ;
        
        JOptionPane.showMessageDialog(this, warning, title, JOptionPane.INFORMATION_MESSAGE) ;
        return ;
      }
    }
    
    handleFilteredMetanetwork(frankenMatrix, candidateSubGraph) ;
  }

  /**
   * Subclasses receive both the unfiltered working network and the filtered result.
   */
  protected abstract void handleFilteredMetanetwork(MetaMatrix frankenMatrix, 
                                                    MetaMatrix candidateSubGraph) ;
  
  // ******************************************************************************************************************
  // GUI ACTIONS

  public void removeFilter(SceneSelectorFilter filter)
  {
    // Removes the filter, pauses the calling thread for 40 ms, then rebuilds the panel without it.
    filters.remove(filter) ;
    try
    {
      Thread.sleep(40) ;
    }
    catch (InterruptedException e)
    {
      e.printStackTrace() ;
    }
    updateFilterPanel() ;
  }
  
  public void updateFilterPanel()
  {
    // The whole panel is rebuilt from the filter list on each call rather than adjusted.
    filterPane.removeAll() ;
    SpringLayout layout = new SpringLayout() ;
    filterPane.setLayout(layout) ;
    JPanel lastPanel = null ;
    int totalHeight = 0 ;
    for (SceneSelectorFilter filter : filters)
    {
      JPanel newPanel = filter.getPanel() ;
      // On every rebuild, each filter is pointed at the current frankenMatrix and given this
      // dialog.
      filter.updateMetaNetwork(frankenMatrix) ;
      filter.setParentDialog(this) ;
      filterPane.add(newPanel) ;
      // SpringLayout stacks the panels. The first sits 5 px below the pane's top and each later
      // one 5 px below the previous, and all stretch to the pane's left and right edges.
      if (null==lastPanel)
        layout.putConstraint(SpringLayout.NORTH, newPanel, 5, SpringLayout.NORTH, filterPane) ;
      else
        layout.putConstraint(SpringLayout.NORTH, newPanel, 5, SpringLayout.SOUTH, lastPanel) ;
      layout.putConstraint(SpringLayout.WEST , newPanel, 0, SpringLayout.WEST , filterPane) ;
      layout.putConstraint(SpringLayout.EAST , newPanel, 0, SpringLayout.EAST , filterPane) ;
      // Validating after each add lays the panel out before its height is read into totalHeight.
      filterPane.validate() ;
      lastPanel = newPanel ;
      // totalHeight adds each panel's height plus the 5 px gap; for example, two 100 px panels
      // give 210.
      totalHeight += lastPanel.getHeight() ;
      totalHeight += 5 ;
      System.out.println(totalHeight) ;
    }
    // The summed height becomes the pane's minimum and preferred size, so the scroll pane, whose
    // vertical bar is always shown, can scroll the whole stack. The width is the dialog width
    // minus 35.
    filterPane.setMinimumSize(new Dimension(getWidth()-35, totalHeight)) ;
    filterPane.setPreferredSize(filterPane.getMinimumSize()) ;
    filterPane.validate() ;
    scrollPane.validate() ;
    scrollPane.setViewportView(filterPane) ;
  }

  private JScrollPane getCenterPanel()
  {
    filterPane = new JPanel() ;
    scrollPane = new JScrollPane(filterPane) ;
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) ;
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS) ;
    scrollPane.setBorder(new EmptyBorder(5, 5, 5, 5)) ;
    return scrollPane ;
  }
  
  // ******************************************************************************************************************
  // UTILITY METHODS
  
  @Override protected void setDefaultBounds() { setBounds(0, 0, 450, 600) ; }

  protected void setMetaNetwork(MetaMatrix currentMetanetwork)
  {
    // The working and base networks both start as the given one, and the filter list is replaced
    // with an empty one, so setting a new network discards existing filters.
    this.frankenMatrix      = currentMetanetwork ;
    this.currentMetanetwork = currentMetanetwork ;
    // A network counts as dynamic when its dynamic meta-matrix is not an emulation.
    this.isDynamic          = !this.currentMetanetwork.getDynamicMetaMatrix().isMetaMatrixEmulation() ;
    this.filters = new ArrayList<SceneSelectorFilter>() ;
  }
  
  // ******************************************************************************************************************
  // UTILITY CLASSES

  protected static enum SceneFilter
  { 
    /**
     * Each constant pairs a combo-box label with a factory for its filter, so adding a filter type
     * means adding a constant that implements both methods.
     */
    SphereOfInfluence
    { @Override public String toString() { return "Sphere of Influence" ; }
      @Override public SceneSelectorFilter generateFilter(MetaMatrix currentMetaNetwork)
      { return new SceneSelectorSphereFilter(currentMetaNetwork) ; }
    },
    
    Motifs
    { @Override public String toString() { return "Motifs" ; }
      @Override public SceneSelectorFilter generateFilter(MetaMatrix currentMetaNetwork)
      { return new SceneSelectorMotifsFilter(currentMetaNetwork) ; }
    } ;

    public abstract String toString() ;
    public abstract SceneSelectorFilter generateFilter(MetaMatrix currentMetaNetwork) ;
  }
  
}
