/*
 * Builds a form block for editing one link in one graph, filled in the order source node, target
 * node, value. Choosing a source refills the target list with either the source's existing
 * outgoing neighbours or the whole target nodeset, depending on the check box. Choosing a target
 * loads the existing link value, or 1 for a new link, into the value field. The no-argument
 * initialize creates the widgets and must precede initialize(Graph), and getEdgeChange expects
 * validateUserInput to have passed.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.controls.filtered.FilterComboBox;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.OrgNode;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;

public class ChangeEdgeControl extends WindowUtils.VerticalFormPanel {
    private Graph graph;
    private FilterComboBox<String> sourceNodeBox;
    private FilterComboBox<String> targetNodeBox;
    private JFormattedTextField newValueField;
    private JCheckBox showOnlyExistingLinksCheckBox;

    public ChangeEdgeControl() {
        super( 5, 2, 0.35, 0.35, TableLayout.FILL );
    }

    public void initialize() {
        sourceNodeBox = new FilterComboBox<String>();
        // Non-strict boxes accept typed text that is not in the list, so a selection may be
        // arbitrary text; getSelectedOrgNode turns any selection into an OrgNode.
        sourceNodeBox.setStrict( false );
        targetNodeBox = new FilterComboBox<String>();
        targetNodeBox.setStrict( false );
        newValueField = new JFormattedTextField();
        showOnlyExistingLinksCheckBox = new JCheckBox( "Show only existing links", true );
        showOnlyExistingLinksCheckBox.setToolTipText( "<html>Click to only show links that already exist in the network.<br>Un-click if you want to add links to the network." );

        super.addRow( "Source node:", "Target node:", "New link value:" );
        super.addRow( sourceNodeBox, targetNodeBox, newValueField );
        super.addRowSpan( -2.0, showOnlyExistingLinksCheckBox );
        super.strut( 3 );
        super.separator();

        WindowUtils.setOpaqueRecursive( this, false );

        // Add listeners for populating the other combo boxes
        sourceNodeBox.addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged( ItemEvent evt ) {
                // A source change also fires a DESELECTED event; reacting only to SELECTED refills
                // the targets once per change.
                if ( evt.getStateChange() == ItemEvent.SELECTED ) populateTargetNodes();
            }
        } );
        targetNodeBox.addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged( ItemEvent evt ) {
                populateNewValue();
            }
        } );
        showOnlyExistingLinksCheckBox.addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged( ItemEvent evt ) {
                populateTargetNodes();
            }
        } );
    }

    public void initialize( Graph graph ) {
        this.graph = graph;

        populateSourceNodes();

    }

    protected void populateSourceNodes() {
        ComboBoxUtils.populate( sourceNodeBox, MetaMatrixUtils.getIds( getGraph().getSourceNodeset().getNodes() ) );
    }

    protected void populateTargetNodes() {
        // Checked limits targets to nodes already linked from the source, so edits change existing
        // links; unchecked offers every node of the target nodeset, allowing new links.
        if ( showOnlyExistingLinksCheckBox.isSelected() ) {
            ComboBoxUtils.populate( targetNodeBox, MetaMatrixUtils.getIds( getGraph().getOutgoingNeighbors( getSourceNode() ) ) );
        } else {
            ComboBoxUtils.populate( targetNodeBox, MetaMatrixUtils.getIds( getGraph().getTargetNodeset().getNodes() ) );
        }
    }

    protected void populateNewValue() {
        // A null value means no link exists; e.g. an existing weight of 0.5 is shown as 0.5 with
        // the old value in the tooltip, while a missing link starts at 1.
        Float value = getGraph().getLinkValue( getSourceNode(), getTargetNode() );
        if ( value != null ) {
            newValueField.setToolTipText( "<html>Existing value: " + CasosNumberFormat.format( value ) + "<br>Set to zero to delete a link." );
            newValueField.setValue( value );
        }  else {
            newValueField.setToolTipText( "Set a value for the new link." );
            newValueField.setValue( 1 );
        }
    }

    /**
     * Returns null when the field holds no Number, e.g. when empty, since the failing cast or
     * unboxing is caught; validateUserInput reports that case.
     */
    public Float getValue() {
        try {
            return ( (Number) newValueField.getValue() ).floatValue();
        } catch ( Exception e ) {
            return null;
        }
    }

    public Graph getGraph() {
        return graph;
    }

    public OrgNode getSourceNode() {
        return getSelectedOrgNode( sourceNodeBox );
    }

    public OrgNode getTargetNode() {
        return getSelectedOrgNode( targetNodeBox );
    }

    /**
     * The boxes hold ID strings, so usually a new OrgNode is built from the selected text, for
     * both boxes against the graph's source nodeset.
     */
    private OrgNode getSelectedOrgNode( FilterComboBox<?> sourceBox ) {
        Object selected = sourceBox.getSelectedItem();
        if ( selected == null ) return null;
        if ( selected instanceof OrgNode ) return (OrgNode) selected;
        return new OrgNode( selected.toString(), graph.getSourceNodeset() );
    }

    /**
     * Relies on validateUserInput having passed: the nodes must be non-null and the value is
     * unboxed to a float.
     */
    public ChangeEdge getEdgeChange() {
        return new ChangeEdge( getGraph().getId(), getSourceNode().getId(), getTargetNode().getId(), getValue() );
    }

    /**
     * Checks source, target and value in that order, showing one dialog for the first missing
     * piece and stopping there.
     */
    public boolean validateUserInput() {
        if ( getSourceNode() == null ) {
            JOptionPane.showMessageDialog( this, "Please select a source node.", "No Source Node", JOptionPane.ERROR_MESSAGE );
            return false;
        }

        if ( getTargetNode() == null ) {
            JOptionPane.showMessageDialog( this, "Please select a target node.", "No Target Node", JOptionPane.ERROR_MESSAGE );
            return false;
        }

        if ( getValue() == null ) {
            JOptionPane.showMessageDialog( this, "Please enter a link value.", "No Link Value", JOptionPane.ERROR_MESSAGE );
            return false;
        }

        return true;
    }

} // end ChangeEdgeControl
