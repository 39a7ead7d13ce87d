/*
 * Builds the options panel for adding links by random replication: two spinners bound a node count
 * and sit in one row above the link-type control supplied by the base class. createControls must
 * run before layoutControls, since the layout places the spinners that createControls makes. Focus
 * listeners on each spinner's text field keep min no greater than max after typing.
 * getMinMaxLinkRange repairs any inverted pair when read, while node lookups pass only the maximum
 * to the base class.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.MinMaxPair;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JSpinner;

public class ImmediateImpactReplicationLinkAdditionSelector extends
		ImmediateImpactLinkAdditionBase {

	private JSpinner minLinks;
	private JSpinner maxLinks;

	public ImmediateImpactReplicationLinkAdditionSelector(MetaMatrix metamatrix, String title, int selectedSeriesIndex) {
        super(metamatrix, title, selectedSeriesIndex);
        createControls();
        layoutControls();
    }

	@Override
	public List<OrgNode> getNodesToLinkTo() throws ImmediateImactDegreeListNotSortedException {
		// Only the maximum spinner value bounds the node list; the minimum plays no part here.
		return getNodesToLinkTo((Integer)maxLinks.getValue());
	}

	@Override
	public List<OrgNode> getStochasticMeasureNodes(int seed, String entityType)
			throws ImmediateImactDegreeListNotSortedException {
		return getNewNodes(entityType, seed, (Integer) maxLinks.getValue());
	}

	/**
	 * Get the minimum and maximum number of links to be added based on the current user selection.
	 */
	@Override
	public MinMaxPair getMinMaxLinkRange() {
		// Spinner arrows change a value without any loss of focus, so min can still exceed max
		// here; in that case the minimum is used for both ends, e.g. min 4 and max 2 give (4, 4).
		int max = (Integer)maxLinks.getValue();
		int min = (Integer)minLinks.getValue();
		if (min <= max) {
			return new MinMaxPair(min,max);
		} else {
			return new MinMaxPair(min,min);
		}
	}

	private void createControls() {
		minLinks = new JSpinner();
		maxLinks = new JSpinner();

		addLinkSpinners(minLinks, maxLinks);

		// The starting maximum is 1, set after addLinkSpinners has handed both spinners to the
		// base class.
		maxLinks.setValue(1);
		((JSpinner.DefaultEditor) minLinks.getEditor()).getTextField().addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent arg0) {
			}

			@Override
			public void focusLost(FocusEvent arg0) {
				// Runs when editing in the minimum field ends; raising max rather than lowering
				// min keeps the value just typed, e.g. min 5 and max 3 make max 5.
				Integer min = ((Integer)minLinks.getValue());
				Integer max = ((Integer)maxLinks.getValue());
				if (min > max) {
					// Min is greater than max, have to set max to min.
					maxLinks.setValue(min);
				}
			}
		});
		((JSpinner.DefaultEditor) maxLinks.getEditor()).getTextField().addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent arg0) {
			}

			@Override
			public void focusLost(FocusEvent arg0) {
				Integer min = ((Integer)minLinks.getValue());
				Integer max = ((Integer)maxLinks.getValue());
				if (min > max) {
					// Min is greater than max, have to set min to max.
					minLinks.setValue(max);
				}
			}
		});
	}

	private void layoutControls() {
		Box replicateMethodBox = new Box(BoxLayout.Y_AXIS);
        Box horizontalBox = new Box(BoxLayout.X_AXIS);
        horizontalBox.add(WindowUtils.alignLeft("Randomly Link to between (inclusive)"));
        horizontalBox.add(WindowUtils.alignLeft(minLinks));
        horizontalBox.add(WindowUtils.alignLeft(" and "));
        horizontalBox.add(WindowUtils.alignLeft(maxLinks));
        horizontalBox.add(WindowUtils.alignLeft(" nodes"));
        horizontalBox.add(Box.createHorizontalGlue());

        replicateMethodBox.add(Box.createRigidArea(new Dimension(5,3)));
        replicateMethodBox.add(WindowUtils.alignLeft(horizontalBox));
        replicateMethodBox.add(Box.createRigidArea(new Dimension(5,3)));
        replicateMethodBox.add(WindowUtils.alignLeft(this.getLinkTypeComponent()));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(replicateMethodBox);

	}

}
