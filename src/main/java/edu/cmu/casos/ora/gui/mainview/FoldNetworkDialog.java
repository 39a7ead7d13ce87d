/*
 * Collects the parameters for folding a network into a network of shared neighbours. The
 * parameters are: whether to compare rows (source nodeset) or columns (target nodeset), whether to
 * use link weights, whether to keep only top-valued links, and the output network id. Changing the
 * direction regenerates the default output id through DyadMeasure, replacing any typed name. Okay
 * is accepted only when that id passes network-id validation against the graph's meta-matrix.
 */
package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.dll.DyadMeasure;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Fold network dialog.
 */
public class FoldNetworkDialog extends OkayCancelDialog {
  /**
   * The network being folded; supplies the nodesets, the title and the meta-matrix for id
   * validation.
   */
  private Graph graph;
  private final JComboBox<Object> directionSelector = new JComboBox<>();
  private final JTextField foldedGraphField = new JTextField();
  private final JCheckBox useEdgeWeights = new JCheckBox("Use link weights", true);
  private final JCheckBox topValuedEdgesOnly = new JCheckBox("Return only the top-valued links", false);


  public FoldNetworkDialog(OraFrame frame, Graph graph) {
    super(frame, true);
    setTitle("Fold Network - " + graph.getId());
    this.graph = graph;
    super.setOkayButtonText("Fold");
    createAndLayoutControls();
    super.setBounds(0, 0, 500, 500);
  }

  private void createAndLayoutControls() {
    Nodeset sourceNodeset = graph.getSourceNodeset();
    Nodeset targetNodeset = graph.getTargetNodeset();
    WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();

    panel.alignLeft("<html>Creates a new network whose links record the commonality of nodes. " +
        "Fold a binary-valued network to create a network where link (i,j) is the number of " +
        "neighbors that nodes i and j have in common.");
    panel.strut(15);


    // Entry order matters: index 0 means rows and index 1 means columns, which isCompareRows
    // relies on.
    String source = "Rows (" + sourceNodeset.getId() + ")";
    String target = "Columns (" + targetNodeset.getId() + ")";
    directionSelector.addItem(source);
    directionSelector.addItem(target);
    // Each direction change recomputes the default output id from the graph and direction,
    // overwriting the output field.
    directionSelector.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        setDefaultOutputGraphId();
      }
    });
    directionSelector.setSelectedIndex(0);
    directionSelector.setToolTipText("<html><b>Example:</b><br>" +
        "Folding an Agent x Task network by rows outputs an Agent x Agent network<br>" +
        "where link (i,j) is the number of tasks nodes i and j have in common.<br><br>" +
        "Folding by columns outputs a Task x Task network where link (i,j) is <br>" +
        "the number of agents assigned to both tasks.");

    topValuedEdgesOnly.setToolTipText("<html>Click this to return only the top-valued link values.<br>" +
        "The number of links returned will equal the number of links in the input network.");

    panel.alignLeft("<html>Choose whether to compare network rows or columns:");
    panel.strut(3);
    panel.alignLeft(directionSelector);

    panel.strut(5);
    panel.alignLeft(useEdgeWeights);

    panel.strut(5);
    panel.alignLeft(topValuedEdgesOnly);

    panel.strut(10);
    panel.alignLeft("Output network:");
    panel.strut(3);
    panel.alignLeft(foldedGraphField);
    setNorthComponent(panel);
  }

  protected void configureBySelectedMethod() {
    // Resets the output name to the default for the current direction.
    setDefaultOutputGraphId();
  }

  private void setDefaultOutputGraphId() {
    setFoldedGraphId(DyadMeasure.createDefaultOutputGraphId(graph, isCompareRows(), DyadMeasure.FOLD));
  }

  public String getFoldedGraphId() {
    return foldedGraphField.getText();
  }

  public void setFoldedGraphId(String id) {
    foldedGraphField.setText(id);
  }

  public boolean isCompareRows() {
    // Index 0 is the rows entry added first.
    return directionSelector.getSelectedIndex() == 0;
  }

  private MetaMatrix getMetaMatrix() {
    return graph.getMetaMatrix();
  }

  public boolean isTopValuedEdgesOnly() {
    return topValuedEdgesOnly.isSelected();
  }

  @Override
  protected boolean isValidControlState() {
    return MetaMatrixGuiUtils.validateNetworkId(this, getMetaMatrix(), getFoldedGraphId());
  }

  public boolean isUseEdgeWeights() {
    return useEdgeWeights.isSelected();
  }
}
