package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AttributeComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.gui.controls.filtered.FilteredCheckboxList;
import edu.cmu.casos.metamatrix.AbstractMetaMatrixSeries;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Report panel that picks a nodeset, the nodes in it to track, and the nodeset their trails pass
 * through. It also holds an attribute id and value.
 */
public class TrailsReportPanel extends AbstractReportPanel
{
   static final int LineHeight = 22;
   static final int LineSpace = 10;

   private TrackingControl trackingControl;

   private AttributeComponent attributeControl;

   public TrailsReportPanel(OldWizardMainPanel parent, GenerateReportsDialog owner)
   {
      super(parent, owner);

      // Layout panels.
      Box box;
      JPanel p;

      box = new Box(BoxLayout.Y_AXIS);
      trackingControl = new TrackingControl();
      attributeControl = new AttributeComponent();
      // The attribute control goes into this box and the tracking control into p as CENTER. A
      // Swing component has only one parent, so each is added to one container only.
      box.add(WindowUtils.wrapLeft(attributeControl));
      p = new JPanel(new BorderLayout());
      p.add(trackingControl,BorderLayout.CENTER);
      p.add(box, BorderLayout.SOUTH);
      getContentPanel().add(WindowUtils.alignLeft(p), BorderLayout.CENTER);
   }


   /**
    * Refills the controls from the dialog's current meta-network series and graphs. Any earlier
    * choice of tracking nodeset and tracked nodes is replaced.
    */
   public void updatePanel()
   {
      super.updatePanel();
      AbstractMetaMatrixSeries metaMatrices = getGenerateReportsDialog()
            .getReportMetaMatrixSeries();
      List<Graph> graphs = getGraphsToAnalyze();
      // The tracking nodeset list is built from the source nodesets of exactly these graphs. If
      // the list is empty, the controls are left as they were.
      trackingControl.populateControls(metaMatrices, graphs);

      attributeControl.populateControls(metaMatrices, getNodesetIdsToAnalyze());
       
      validate();
      repaint();
   }


   /**
    * The report needs at least one checked node to track. The nodesets themselves are not checked
    * here.
    */
   protected boolean validateUserInput()
   {
      if (getTrackingNodeIds().isEmpty())
      {
         showMessageDialog("No Nodes To Track",               //
               "Please select at least one node to track.");
         return false;
      }
      return true;
   }




   /**
    * Get the ID of the nodeset whose nodes will be tracked.
    * @return The ID of the nodeset whose nodes will be tracked.
    */
   public String getTrackingNodesetId()
   {
      return trackingControl.getTrackingNodesetId();
   }


   /**
    * Get the IDs of the nodes that will be tracked.
    * @return IDs of the nodes that will be tracked.
    */
   public List<String> getTrackingNodeIds()
   {
      return trackingControl.getTrackingNodeIds();
   }


   /**
    * Get the ID of the nodeset to track through.
    * @return The ID of the nodeset to track through.
    */
   public String getTrackThroughNodesetId()
   {
      return trackingControl.getTrackThroughNodesetId();
   }


   /**
    * Get a flag indicating whether the trails algorithm can track through
    * multiple nodes in each time period when determining a node"s trail.
    * @return Flag indicating whether a node can track through multiple
    * nodes in each time period.
    */
   public boolean getAllowMultiTracking()
   {
      return trackingControl.getAllowMultiTracking();
   }


   public String getAttributeId()
   {
      return attributeControl.getId();
   }


   public String getAttributeValue()
   {
      return attributeControl.getValue();
   }



   /**
    * Groups the tracking choices: a nodeset, the checked nodes in it, and a nodeset to track
    * through. The track-through list depends on the tracking nodeset and is rebuilt when that
    * selection changes.
    */
   public class TrackingControl extends JComponent implements ActionListener
   {
      IMetaMatrixSeries metaMatrices;

      NodesetIdControl trackingNodeset;
      FilteredCheckboxList<String> trackingNodes;
       
      NodesetIdControl trackThroughNodeset;
      JCheckBox allowMultiTracking;


      public TrackingControl()
      {
         trackingNodeset = new NodesetIdControl();
         trackingNodes = new FilteredCheckboxList<>();
         trackThroughNodeset = new NodesetIdControl();
         allowMultiTracking = new JCheckBox("Allow nodes to "           //
               + "track through multiple nodes per period");



         // Only the tracking nodeset combo is listened to, because changing it invalidates the
         // node list and the track-through choices.
         trackingNodeset.addActionListener(this);

         layoutControls();
      }


      /**
       * Must run before any selection event is handled. populateNodes and populate read
       * metaMatrices, which is null until this sets it.
       */
      public void populateControls(IMetaMatrixSeries metaMatrices,
                                   List<Graph> graphs)
      {
         this.metaMatrices = metaMatrices;
         populateNodesets(graphs);
      }


      /**
       * Get the ID of the nodeset whose nodes will be tracked.
       * @return The ID of the nodeset whose nodes will be tracked.
       */
      public String getTrackingNodesetId()
      {
         return trackingNodeset.getSelectedNodesetId();
      }


      /**
       * Get the IDs of the nodes that will be tracked.
       * @return IDs of the nodes that will be tracked.
       */
      public List<String> getTrackingNodeIds()
      {
         return trackingNodes.getCheckedItems();
      }


      /**
       * Get the ID of the nodeset to track through.
       * @return The ID of the nodeset to track through.
       */
      public String getTrackThroughNodesetId()
      {
         return trackThroughNodeset.getSelectedNodesetId();
      }


      /**
       * Get a flag indicating whether the trails algorithm can track through
       * multiple nodes in each time period when determining a node"s trail.
       * @return Flag indicating whether a node can track through multiple
       * nodes in each time period.
       */
      public boolean getAllowMultiTracking()
      {
         return allowMultiTracking.isSelected();
      }


      /**
       * Layout the panel"s controls.
       */
      private void layoutControls()
      {
         // Layout controls in a panel.
         Box box;

         setLayout(new BorderLayout());

         // Nodeset to track.
         box = new Box(BoxLayout.Y_AXIS);
         box.add(WindowUtils.alignLeft(new JLabel("Select a nodeset and then "         //
               + "choose which nodes to track:")));
         box.add(WindowUtils.alignLeft(trackingNodeset));
         add(box, BorderLayout.NORTH);

         // Nodes to track
         box = new Box(BoxLayout.Y_AXIS);
         box.add(Box.createVerticalStrut(LineSpace));
         box.add(WindowUtils.alignLeft(trackingNodes));
         box.add(Box.createVerticalStrut(LineSpace));
         add(box, BorderLayout.CENTER);

         // Tracking parameters.
         box = new Box(BoxLayout.Y_AXIS);
         box.add(WindowUtils.alignLeft(new JLabel("Select a nodeset to "               //
               + "track through:")));
         box.add(WindowUtils.alignLeft(trackThroughNodeset));
         box.add(WindowUtils.alignLeft(allowMultiTracking));
         add(box, BorderLayout.SOUTH);
      }


      /**
       * Populate the nodesets whose nodes can be tracked.
       * @param graphs Graphs that will be analyzed.
       */
      private void populateNodesets(List<Graph> graphs)
      {
         // The listener is detached while the combo is refilled. removeAllItems and addItem fire
         // selection events, and without this each one would rebuild the node list.
         Nodeset nodeset;

         // Disable the tracking nodeset listener.
         trackingNodeset.removeActionListener(this);

         // With no graphs, the combo and node list keep their old contents and nothing is
         // repopulated.
         if (graphs.size() > 0)
         {
            // Unique set of nodesets from all graphs.
            Map<String, Nodeset> nodesetMap = new HashMap<String, Nodeset>();
            for (Graph g : graphs)
            {
               nodeset = g.getSourceNodeClass();
               nodesetMap.put(nodeset.getId(), nodeset);
            }
            Collection<Nodeset> nodesets = nodesetMap.values();

            // Populate the tracking nodeset control.
            trackingNodeset.removeAllItems();
            for (Nodeset ns : nodesets)
            {
               trackingNodeset.addItem(ns);
            }

            // Populate the nodes of the first nodeset and the nodesets
            // to track through.
            if (nodesets.size() > 0)
            {
               // Assumes the combo selected this same first item when items were added.
               // populateNodes uses this nodeset, while the track-through list uses the combo's
               // selected id.
               nodeset = nodesets.iterator().next();
               populateNodes(nodeset.getId());
               trackThroughNodeset.populate(metaMatrices,       //
                     getTrackingNodesetId());
            }
         }

         // Enable the tracking nodeset listener
         trackingNodeset.addActionListener(this);
      }


      /**
       * Populate the nodes to track from the given nodeset in all meta-networks.
       * @param nodesetId ID of the nodeset to populate.
       */
      private void populateNodes(String nodesetId)
      {
         Set<String> nodeIds;

         // A set, so a node that appears in several meta-networks is listed once. Meta-networks
         // without this nodeset add nothing.
         nodeIds = new HashSet<String>();

         // Collect node IDs from all matrices.
         for (MetaMatrix defaultOrg : metaMatrices)
         {
            Nodeset nodeset = defaultOrg.getNodeset(nodesetId);
            if (nodeset != null)
            {
               for (OrgNode node : nodeset.getNodeList())
               {
                  nodeIds.add(node.getId());
               }
            }
         }
         trackingNodes.initialize(nodeIds);
      }



      public void actionPerformed(ActionEvent e)
      {
         // Only selection changes of the tracking nodeset rebuild the node list and the
         // track-through choices.
         if (e.getSource() == trackingNodeset)
         {
            // Update nodes to track and tracking through set.
            populateNodes(trackingNodeset.getSelectedNodesetId());
            trackThroughNodeset.populate(metaMatrices,       //
                  getTrackingNodesetId());
            this.validate();
         }
      }
   }



   /**
    * Combo box of Nodeset objects. It reports the selected nodeset or its id, and null when
    * nothing is selected.
    */
   public class NodesetIdControl extends JComboBox
   {
      /**
       * Get the ID of the selected nodeset.
       * @return The ID of the selected nodeset.
       */
      public String getSelectedNodesetId()
      {
         Nodeset nodeset;

         nodeset = (Nodeset) getSelectedItem();

         if (nodeset == null)
         {
            return null;
         }
         else
         {
            return nodeset.getId();
         }
      }


      /**
       * Get the selected nodeset.
       * @return The selected nodeset.
       */
      public Nodeset getSelectedNodeset()
      {
         return (Nodeset) getSelectedItem();
      }


      /**
       * Populate the control so that it contains the nodesets that can be
       * tracked through. All graphs that are sourced by the specified nodeset
       * are included.
       * @param sourceNodesetId ID of the nodeset that is tracked through.
       */
      public void populate(IMetaMatrixSeries group, String sourceNodesetId)
      {
         // Fills the combo with target nodesets of graphs whose source id matches sourceNodesetId,
         // ignoring case. A null id or an empty series leaves the combo empty.
         Set<Nodeset> nodesets;

         // Initialize the nodesets that can be tracked through. These are
         // the nodesets in graphs that begin with the tracking nodeset.
         removeAllItems();

         // The set keeps a nodeset that is the target of several matching graphs from being added
         // twice.
         nodesets = new HashSet<Nodeset>();
         if (group.size() > 0)
         {
            // Only the graphs of the first meta-network are examined.
            MetaMatrix firstDefaultOrg = group.iterator().next();
            for (Graph link : firstDefaultOrg.getGraphList())
            {
               if (link.getSourceNodeClass().getId().              //
                     equalsIgnoreCase(sourceNodesetId))
               {
                  nodesets.add(link.getTargetNodeClass());
               }
            }
         }

         // Populate the component now.
         for (Nodeset nodeset : nodesets)
         {
            addItem(nodeset);
         }
      }
   }
}
