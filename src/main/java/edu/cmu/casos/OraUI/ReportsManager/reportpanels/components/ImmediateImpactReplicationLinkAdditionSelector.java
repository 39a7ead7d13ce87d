/*
 * Swing panel for the replication style of immediate-impact link addition, where the user picks an
 * inclusive minimum and maximum number of nodes to link to at random. The constructor hands both
 * spinners to the base class through addLinkSpinners, sets the maximum to 1 and adds focus
 * listeners, then lays the spinners out above the base class's link type component. Node queries
 * use only the maximum spinner, while getMinMaxLinkRange reports both bounds. The focus listeners
 * and the range getter both resolve a minimum above the maximum.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.MinMaxPair;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JSpinner;

public class ImmediateImpactReplicationLinkAdditionSelector extends ImmediateImpactLinkAdditionBase {

    /**
     * Lower bound of the random link count, read only by getMinMaxLinkRange and the focus
     * listeners.
     */
    JSpinner minLinks;
    /**
     * Upper bound, and the only count passed to the node selection methods.
     */
    JSpinner maxLinks;


    public ImmediateImpactReplicationLinkAdditionSelector(MetaMatrix metamatrix,
                                                          String nodeSelectorType,
                                                          int immediateImpactDegree) {
        super(metamatrix, nodeSelectorType, immediateImpactDegree);
        // layoutControls adds the spinners, so they must be built first.
        createControls();
        layoutControls();
    }

    @Override
    public List<OrgNode> getNodesToLinkTo() throws ImmediateImactDegreeListNotSortedException {        
        // Passes the maximum spinner value as the count; the minimum plays no part in this lookup.
        return getNodesToLinkTo(((Integer) maxLinks.getValue()).intValue());
    }
    
    @Override
    public List<OrgNode> getStochasticMeasureNodes(int immediateImpactImpacterIndex, String immediateImpactNodeSelection) throws ImmediateImactDegreeListNotSortedException {
        return getNewNodes(immediateImpactNodeSelection, immediateImpactImpacterIndex, (Integer)this.maxLinks.getValue());
    }

    @Override
    public MinMaxPair getMinMaxLinkRange() {
        int max=((Integer) maxLinks.getValue()).intValue();
        int min=((Integer) minLinks.getValue()).intValue();
        // If the spinners disagree, for example min 5 and max 3, the pair collapses to (5, 5), so
        // the minimum wins.
        if(min<=max)
            return new MinMaxPair(min,max);
        else
            return new MinMaxPair(min,min);        
    }


    private void createControls() {
        minLinks=new JSpinner();
        maxLinks=new JSpinner();
        addLinkSpinners(minLinks, maxLinks);

        // A new JSpinner starts at 0, so the default range shown is 0 to 1.
        maxLinks.setValue(1);
        // keep min <= max whenever either spinner loses focus
        ((JSpinner.DefaultEditor) minLinks.getEditor()).getTextField().addFocusListener(
                new FocusListener() {
                    public void focusGained(FocusEvent e) {
                    }

                    public void focusLost(FocusEvent e) {
                        Integer min = (Integer) minLinks.getValue();
                        Integer max = (Integer) maxLinks.getValue();
                        if (min.intValue() > max.intValue()) {
                            // Leaving the min field with min 4 and max 2 raises max, giving 4 and
                            // 4.
                            maxLinks.setValue(min);
                        }
                    }
                }
        );
        
        ((JSpinner.DefaultEditor) maxLinks.getEditor()).getTextField().addFocusListener(
                new FocusListener() {
                    public void focusGained(FocusEvent e) {
                    }

                    public void focusLost(FocusEvent e) {
                        Integer min = (Integer) minLinks.getValue();
                        Integer max = (Integer) maxLinks.getValue();
                        if (min.intValue() > max.intValue()) {
                            // Leaving the max field with max 1 and min 3 lowers min instead,
                            // giving 1 and 1.
                            minLinks.setValue(max);
                        }
                    }
                }
        );

    }


    private void layoutControls() {
        Box rows = new Box(BoxLayout.Y_AXIS);

        Box minMaxControls = new Box(BoxLayout.X_AXIS);
        minMaxControls.add(WindowUtils.alignLeft("Randomly Link to between (inclusive)"));
        minMaxControls.add(WindowUtils.alignLeft(minLinks));
        minMaxControls.add(WindowUtils.alignLeft(" and "));
        minMaxControls.add(WindowUtils.alignLeft(maxLinks));
        minMaxControls.add(WindowUtils.alignLeft(" nodes"));
        minMaxControls.add(Box.createHorizontalGlue());

        rows.add(Box.createRigidArea(new Dimension(5, 3)));
        rows.add(WindowUtils.alignLeft(minMaxControls));
        rows.add(Box.createRigidArea(new Dimension(5, 3)));
        // The link type choice comes from the base class and sits on its own row below the counts.
        rows.add(WindowUtils.alignLeft(getLinkTypeComponent()));
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(rows);
    }

}
