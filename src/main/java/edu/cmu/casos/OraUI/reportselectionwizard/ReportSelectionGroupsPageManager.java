/*
 * Offers a choice of one grouping algorithm and turns that choice into the wizard's final step.
 * The panel lists Newman and CONCOR under a mutually-exclusive heading and FOG under an
 * overlapping heading, and all three buttons share one ButtonGroup. Each button's listener calls
 * setSelectionType. That method passes a new ReportSelectionLastPageManager for the chosen type to
 * setNextPage, switches finishing off again and resets the dialog's page. Finishing from this page
 * is not possible because clickFinish returns false.
 */
package edu.cmu.casos.OraUI.reportselectionwizard;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.reportselectionwizard.ReportSelectorReportStyle.SelectionType;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public class ReportSelectionGroupsPageManager extends WizardPageManager {

    /**
     * The field initializer runs before the constructor body, so wizardDialog and metaMatrices are
     * null while the panel is built. The button listeners read them only when clicked.
     */
    private GroupsPage page = new GroupsPage();
    private List metaMatrices;
    private ReportSelectionWizardDialog wizardDialog;

    public ReportSelectionGroupsPageManager(OraController oraController,
                                            String name,
                                            WizardPageManager parent,
                                            ReportSelectionWizardDialog wizardDialog, List metaMatrices) {
        super(oraController, name, parent);
        this.wizardDialog = wizardDialog;
        this.metaMatrices = metaMatrices;
    }

    protected void setSelectionType(SelectionType selectionType) {
        // Creating the last page switches finishing on in its constructor, and the
        // setFinishable(false) that follows reverses that. resetPage is called only after the next
        // page has been replaced.
        setNextPage(new ReportSelectionLastPageManager(oraController, "other",
                this, wizardDialog, metaMatrices, selectionType));
        wizardDialog.getWizardManager().setFinishable(false);
        wizardDialog.resetPage();
    }

    public boolean clickFinish()
    {
        return false;
    }
     
    public void clickNext()
    {
    }
     
    public void finishActionPerformed()
    {
    }
     
    public JComponent getPageComponent()
    {
        return page;
    }
     
    public void resetWizardManager()
    {
        wizardDialog.getWizardManager().setFinishable(false);
    }

    public class GroupsPage extends JPanel
    {
        public GroupsPage()
        {
            initUI();
        }
	 
        private void initUI()
        {
            setBorder(new EmptyBorder(4,4,4,4));
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	  
            final JLabel intro = new JLabel("Please choose from one of three grouping algorithms below.");
            add(intro);
	  
            add(Box.createVerticalStrut(6));
	  
            final String nbsp = "&nbsp;";
            // Four non-breaking spaces indent each line of the two HTML headings, because HTML
            // labels collapse plain runs of spaces.
            String nbsp4 = nbsp + nbsp + nbsp + nbsp;
            final JLabel non = new JLabel("<html>" + nbsp4 + "Mutually-exclusive grouping algorithms:<br>"+nbsp4+"(Each entity will be placed in one and only one group)");
            final JLabel fuzzy = new JLabel("<html>"+nbsp4+"Fuzzy (overlapping) grouping algorithms:<br>"+nbsp4+"(An entity can appear in multiple groups, with varying degrees of group membership)");
	  
            add(non);
	  
            // One border instance is shared by all three buttons: 8 pixels above and 30 on the
            // left, which indents the buttons under their headings.
            EmptyBorder eb = new EmptyBorder(8, 30, 0, 0);
	  
            final JRadioButton newman = new JRadioButton("Newman");
            newman.setBorder(eb);
            final JRadioButton concor = new JRadioButton("CONCOR");
            concor.setBorder(eb);
	  
            add(newman);
            add(concor);
	  
            add(Box.createVerticalStrut(6));
            add(fuzzy);
	  
            final JRadioButton fog = new JRadioButton("FOG");
            fog.setBorder(eb);
	  
            add(fog);
	  
            // The buttons are added to the group in a different order from the display, which
            // changes nothing, since the group only keeps one of the three selected. In the last
            // page, NEWMAN, FOG and CONCOR all map to the subGroup report ID.
            ButtonGroup bg = new ButtonGroup();
            bg.add(newman);
            bg.add(fog);
            bg.add(concor);
	  
            newman.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        setSelectionType(SelectionType.NEWMAN);
                    }
	      
	      
		});
            fog.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        setSelectionType(SelectionType.FOG);
                    }
		});
            concor.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        setSelectionType(SelectionType.CONCOR);
                    }
		});
	  
        }
    }
}
