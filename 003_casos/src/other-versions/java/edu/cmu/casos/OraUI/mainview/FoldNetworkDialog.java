/*
 * Builds a modal dialog that collects the settings for folding one network: the fold method,
 * whether row or column nodes are compared, and the name of the new network. The direction combo
 * box's listener rewrites the name field whenever the direction changes. A default name is filled
 * in when the dialog is built. The typed name must pass OraMessages.validateNetworkId against the
 * graph's meta-network, and public getters expose the choices.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.OraMessages;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.oradll.Algorithms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FoldNetworkDialog extends OkayCancelDialog {
  private final OraFrame oraFrame;
  private Graph graph;
  private final JComboBox directionSelector = new JComboBox();
  /**
   * Holds every FoldMethod constant, so getFoldMethod can cast the selected item straight back to
   * the enum.
   */
  private final JComboBox        foldMethodSelector      = new JComboBox(Algorithms.FoldMethod.values());
  private final JLabel           foldMethodDescription   = new JLabel();
  private final JTextField       foldedGraphField        = new JTextField();

        public FoldNetworkDialog(final OraFrame oraFrame, final Graph graph) {
    super(oraFrame, true);
    // The graph must be non-null, because its id is read here before any field is set.
    setTitle("Fold Network - " + graph.getId());
    this.oraFrame = oraFrame;
    this.graph = graph;
    super.setOkayButtonText("Fold");

    createAndLayoutControls();
    setSize(400, 400);
  }

  private void createAndLayoutControls() {
    final Nodeset sourceNodeset = this.graph.getSourceNodeClass();
    final Nodeset targetNodeset = this.graph.getTargetNodeClass();
    setNorthComponent(WindowUtils.alignLeft(
      "<html>Compares all node pairs for the network. Creates a new network in which the value of link (i,j) is the relationship between nodes i and j."));
    final AbstractFormPanel panel = new AbstractFormPanel();
    panel.skipRows(1);

    // select compare method type
    panel.addLabeledComponent(panel, "Fold method:", this.foldMethodSelector);
    panel.addLabeledComponent(panel, "", this.foldMethodDescription);
    panel.skipRows(2);

    // when selecting the fold method, show its description
    foldMethodSelector.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent event) {
        // The html prefix lets a long method description wrap inside the label instead of being
        // cut off.
        foldMethodDescription.setText("<html>" + getFoldMethod().getDescription());
      }
    });

    // local vars to hold the rows_name (node set id), columns_name.
    final String rows_name = "Rows (" + sourceNodeset.getId() + ")";
    final String columns_name = "Columns (" + targetNodeset.getId() + ")";

    //To initialize combo box with rows as default option.
    this.directionSelector.addItem(rows_name);
    this.directionSelector.addItem(columns_name);

    // handle user changes to the 'which node' selection combo box.
    this.directionSelector.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        /*text_1: base, base+base.
        text_2: shared entries */
        String text_1 = isCompareRows() ? sourceNodeset.getId() : targetNodeset.getId();
        String text_2 = isCompareRows() ? targetNodeset.getId() : sourceNodeset.getId();
        setFoldedGraphId(text_1 + " x " + text_1 + " - Shared "+ text_2);
      }
    });
    // This call comes after the listener is attached, so the action event it fires writes the
    // default network name into the field.
    this.directionSelector.setSelectedIndex(0);
    panel.addLabeledComponent(panel, "Compare:", this.directionSelector);
    panel.addLabeledComponent(panel, "", WindowUtils.alignLeft(WindowUtils.alignLeft(
      "<html>The folded network compares either row nodes or column nodes. Example: folding an Agent x Task network by Agent (rows) creates an Agent x Agent network, whereas folding by Task (columns) creates a Task x Task network.")));
    panel.skipRows(2);
    panel.addLabeledComponent(panel, "Network Name:", this.foldedGraphField);
    setCenterComponent(WindowUtils.wrapTop(panel));
  }

  public String getFoldedGraphId() {
    return this.foldedGraphField.getText();
  }

  public void setFoldedGraphId(final String text) {
    this.foldedGraphField.setText(text);
  }

  public Algorithms.FoldMethod getFoldMethod() {
    return (Algorithms.FoldMethod) this.foldMethodSelector.getSelectedItem();
  }

  public void setFoldMethod(final Algorithms.FoldMethod foldMethod) {
    this.foldMethodSelector.setSelectedItem(foldMethod);
  }

  public boolean isCompareRows() {
    // Index 1, the columns item, returns false here.
    return this.directionSelector.getSelectedIndex() == 0;
  }

  private MetaMatrix getMetaMatrix() {
    return graph.getMetaMatrix();
  }

  protected boolean isValidControlState() {
    // The name is checked against the meta-network that owns the graph being folded.
    return OraMessages.validateNetworkId(this, getMetaMatrix(), getFoldedGraphId());
  }
}
