/*
 * Builds a Swing form over one meta-network. In it the user picks a target task or event node,
 * sets a baseline probability for task nodes, sets threshold-based probabilities for five node
 * groups, and sets positive and negative probabilities for six kinds of link. The constructor
 * stores the meta-network, the controller and a shared EventInfluenceNetworkSetting, sizes the
 * frame, and then calls setupUI, which seeds every input from that setting and fills the setter
 * and linkSetter arrays. Convert copies the inputs back into the same setting object, resolves the
 * chosen name to a task or event node, builds an EventInfluenceNetwork and writes it to an .slt
 * file the user picks. Cancel and File > Close only hide the frame. Whether a controller is
 * present decides the frame class, the close behaviour and the file chooser class.
 */
package edu.cmu.casos.eventinfluencenetwork.gui;

import edu.cmu.casos.eventinfluencenetwork.EventInfluenceNetwork;
import edu.cmu.casos.eventinfluencenetwork.EventInfluenceNetworkSetting;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.neartermanalysis.gui.AutoCompletion;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

public class MainDialog {

    /**
     * A plain JFrame when running standalone and a CasosFrame under a controller. It is the parent
     * of the save, overwrite-confirm and result dialogs.
     */
    private JFrame mainFrame;

    /**
     * May be null. Null means standalone: plain JFrame, exit on close and plain JFileChooser.
     * Otherwise its preferences model feeds CasosFrame and CasosFileChooser.
     */
    private OraController controller;

    /**
     * Supplies the id shown in the top row and the "event" and "task" node sets. Those sets fill
     * the combo box and resolve the Convert target.
     */
    private MetaMatrix mat;

    /**
     * Held by reference, not copied. setupUI reads its fields as starting values and Convert
     * writes them back, so the caller's object sees each successful Convert, and a later form
     * built on it starts from those values.
     */
    private EventInfluenceNetworkSetting setting;

    /**
     * Parsed with new Double on Convert. For example "0.3" becomes 0.3, while "" or "abc" raises
     * NumberFormatException and shows the alert.
     */
    private JTextField txtBaselineForTask;

    /**
     * Holds event ids followed by task ids. Because the field is editable, getSelectedItem returns
     * either a listed id or free text typed by the user.
     */
    private JComboBox comboTargetTask;

    private JTextField txtAssignSufficient;

    /**
     * Five slots addressed by the COMPLEX to PERSONNEL constants below. setupUI fills every slot
     * and Convert reads every slot, so Convert depends on setupUI having run.
     */
    private ThresholdSetterComponent [] setter = new ThresholdSetterComponent[5];

    /**
     * Six slots whose index i pairs with positiveInfluenceProb[i] and negativeInfluenceProb[i]: 0
     * task, 1 complexity, 2 importance, 3 assignment, 4 accessible resource, 5 available
     * expertise, each as the source of a link to a task.
     */
    private PositiveNegativeSetterComponent[] linkSetter = new PositiveNegativeSetterComponent[6];

    /**
     * These constants index setter, not the setting's link arrays. Their values 0 to 4 must stay
     * below setter's length of 5.
     */
    public static final int COMPLEX = 0;

    public static final int IMPORTANCE = 1;

    public static final int RESOURCE = 2;

    public static final int EXPERTISE = 3;

    public static final int PERSONNEL = 4;

    /**
     * Entry point for the menu action. A null meta-network stops here with an alert, because
     * setupUI reads mat.getId() and its node sets and would fail on null. The wizard gets a fresh
     * default setting.
     */
    public static void execute(MetaMatrix mat, OraController controller) {
        // The alert has a null parent, so it is not tied to any open window.
        if(mat==null){
            JOptionPane.showMessageDialog(null,"Please select a meta-network in your ORA main window \n and click this menu again.","Alert",JOptionPane.INFORMATION_MESSAGE);

            return ;
        }

        // This path builds an InfluenceNetworkGenerationWizard rather than a MainDialog. The new
        // instance is not stored, and the setting handed to it starts with
        // EventInfluenceNetworkSetting's default values.
        new InfluenceNetworkGenerationWizard(mat,controller, new EventInfluenceNetworkSetting());
    }

    /**
     * Builds and shows the window at once. With a null controller it runs standalone, so closing
     * the frame exits the JVM. Under a controller the frame is only hidden, so the host
     * application keeps running.
     */
    public MainDialog(MetaMatrix mat, OraController controller, EventInfluenceNetworkSetting setting) {

        this.setting = setting;

        this.controller = controller;
        this.mat = mat;

        // The same null test on controller chooses the frame class here, the close operation
        // below, and the file chooser class in Convert.
        if (controller == null) {
            mainFrame = new JFrame();

        }else{
            // CasosFrame is built from the controller's preferences model. The
            // restorePreferredLocation cast further down depends on this branch being taken.
            mainFrame = new CasosFrame(controller.getPreferencesModel());
        }
        mainFrame.setTitle("Pythia Influence Network Generator");
        mainFrame.setName("Pythia Influence Network Generator");


        if (controller == null) {
            mainFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        } else {
            mainFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        }
        // Applies the current look and feel before any children are added.
        javax.swing.SwingUtilities.updateComponentTreeUI(mainFrame);
        // The frame is sized before setupUI, which derives the component widths and heights from it.
        mainFrame.setSize(500,728);
        // Must come after the field assignments and setSize. setupUI reads mat, setting and the
        // 500 by 728 frame size, and it fills setter and linkSetter, which Convert needs.
        setupUI();
        // The cast holds because the frame is a CasosFrame exactly when the controller is
        // non-null.
        if (controller != null){
            ((CasosFrame)mainFrame).restorePreferredLocation();
        }
        // Shown last, so the window first appears with the full form laid out and the saved
        // location already applied.
        mainFrame.setVisible(true);

    }

    /**
     * Copies every field into the shared setting, builds the network for the chosen task or event,
     * and writes it as an .slt file. Parse errors on baselineProbForTask surface as
     * NumberFormatException and abort before any file dialog. Values copied before the failure
     * stay in the setting.
     */
    public void setConvertAction(final AbstractButton button) {
        // Each click reparses every field and rebuilds the network from scratch. Nothing is cached
        // between clicks.
        button.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try{

                // new Double accepts text such as "0.25" or "1e-2". Empty or non-numeric text
                // throws NumberFormatException, which the catch below turns into the alert. No
                // range check is made here, so a value such as 1.5 passes.
                setting.baselineProbForTask = new Double(txtBaselineForTask.getText());

                // The five getValues results go straight into the setting fields. The same try
                // block also catches any NumberFormatException raised by these calls or by
                // getPositive and getNegative.
                setting.baselineProbComplexity = setter[COMPLEX].getValues();
                setting.baselineProbImportance = setter[IMPORTANCE].getValues();
                setting.baselineProbSufficientResource = setter[RESOURCE].getValues();
                setting.baselineProbSufficientExpertise = setter[EXPERTISE].getValues();
                setting.baselineProbSufficientPersonnel = setter[PERSONNEL].getValues();

                // The loop index doubles as the slot in positiveInfluenceProb and
                // negativeInfluenceProb. linkSetter has 6 entries, so both arrays need at least 6.
                for(int i=0;i<linkSetter.length;i++){
                    // Positive and negative values go into the same index. If either array were
                    // shorter than six, the ArrayIndexOutOfBoundsException would not be caught by
                    // the NumberFormatException handler.
                    setting.positiveInfluenceProb[i] = linkSetter[i].getPositive();
                    setting.negativeInfluenceProb[i] = linkSetter[i].getNegative();

                }
                }catch(NumberFormatException e){
                    // With a null parent this alert is not placed relative to mainFrame, unlike
                    // the save messages further down.
                    JOptionPane.showMessageDialog(null,"Please put valid numbers","Alert",JOptionPane.INFORMATION_MESSAGE);

                    return ;
                }

                // The combo box is editable, so this can be any typed text. It is looked up as a
                // task first and then as an event. When neither set has it, node is null and is
                // still passed on.
                String selectedItem = (String)comboTargetTask.getSelectedItem();

                OrgNode node;
                // Example: a name found only among events gives null from the task set, so the
                // event set is searched next and its node is used.
                if(mat.getNodeset("task").getNode(selectedItem)==null){
                    node = mat.getNodeset("event").getNode(selectedItem);
                }else{
                    node = mat.getNodeset("task").getNode(selectedItem);
                }

                // The network is built before the save dialog opens, so its construction runs even
                // if the user then cancels.
                EventInfluenceNetwork net = new EventInfluenceNetwork(mat, setting, node);
                JFileChooser fileChooser;
                // The chooser type follows the same controller test as the frame.
                if(controller==null) {
                    fileChooser = new JFileChooser();
                }else{
                    fileChooser = new CasosFileChooser(controller.getPreferencesModel());
                }

                // With the all-files filter turned off, the chooser lists only .slt files and
                // directories.
                fileChooser.setAcceptAllFileFilterUsed(false);

                // Directories are accepted so the user can browse into folders. Files match on the
                // upper-cased name, so "plan.SLT" and "Plan.slt" both pass.
                FileFilter sltFilter = new FileFilter(){
                    public String getDescription() {
                        return "SLT Files (*.slt)";
                    }
                    public boolean accept(File file) {
                        if(file.isDirectory()) return true;
                        if(file.getName().toUpperCase().endsWith(".SLT"))
                            return true;
                        return false;
                    }
                };

                fileChooser.setFileFilter(sltFilter);

                fileChooser.setDialogTitle("Save the .SLT file for Pythia");
                // Only an explicit cancel returns early. Other results, such as an error, go on to
                // use the selected file.
                if(fileChooser.showSaveDialog(mainFrame)==JFileChooser.CANCEL_OPTION) return;

                File f = fileChooser.getSelectedFile();

                // Adds ".slt" when the name lacks it, so "plan" becomes "plan.slt". The check is
                // case-insensitive and has no dot, so a name like "resultslt" is kept as is.
                if (!f.getName().toUpperCase().endsWith("SLT")){
                    f = new File(f.getAbsolutePath() + ".slt");
                }
                // This path, including any added extension, is the one checked for overwrite and
                // handed to the writer.
                String sltFileName = f.getAbsolutePath();
                // The overwrite question is asked only after the extension is added, so it checks
                // the file that will really be written. Closing the dialog without answering
                // counts as yes.
                if(f.exists()){
                    int answer = JOptionPane.showConfirmDialog(mainFrame,"Do you want to overwrite the file?","Confirm overwrite",JOptionPane.YES_NO_OPTION);
                    if(answer==JOptionPane.NO_OPTION) return;
                }

                try {
                    // Only unchecked exceptions are caught here. The error alert names the path
                    // but not the cause, and the return skips the success message.
                    net.writeAsSLTFileStupidWay(sltFileName);
                } catch (RuntimeException ex) {
                    JOptionPane.showMessageDialog(mainFrame,"Could not save: "+sltFileName,"SLT Not Saved",JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Reached only when the write returned normally. f's absolute path is the same
                // string as sltFileName.
                JOptionPane.showMessageDialog(mainFrame,"Saved: "+f.getAbsolutePath(),"SLT Saved",JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }

    /**
     * Only hides the frame. Nothing is disposed, and the setting keeps whatever Convert last
     * copied into it.
     */
    public void setCancelAction(final AbstractButton button) {
        // Registered both on the Cancel button and on the File > Close menu item, both of which
        // setupUI builds.
        button.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mainFrame.setVisible(false);
            }
        });
    }

    /**
     * Lays out the whole form. setter and linkSetter are filled here and must be filled before
     * Convert reads them. All widths come from firstwidth, the frame width minus 50.
     */
    public void setupUI() {

        // With the constructor's 500 by 728 size, totalWidth is 500 and totalHeight is 728. This
        // gives firstwidth 450 and a scroll pane height of 728/3 = 242 under integer division.
        int totalWidth = mainFrame.getWidth();

        int totalHeight = mainFrame.getHeight();

        // Base row height. Section heights are multiples of it: 50 for two rows, 75 for three, 100
        // for four and 125 for five.
        int firstheight = 25;

        int firstwidth = totalWidth - 50;

        // Scratch values that are reassigned before each setupWidthHeight call. Only their values
        // at the moment of a call take effect.
        int tempwidth;
        int tempheight;

        // A single File menu whose Close item shares the Cancel action.
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");

        JMenuItem closeMenuItem = new JMenuItem("Close");
        setCancelAction(closeMenuItem);

        fileMenu.add(closeMenuItem);

        menuBar.add(fileMenu);

        mainFrame.setJMenuBar(menuBar);

        // BorderLayout regions: NORTH holds the meta-matrix id row, CENTER the scrolling form, and
        // SOUTH the Convert and Cancel buttons.
        JPanel outerPanel = new JPanel();
        outerPanel.setLayout(new BorderLayout());

        mainFrame.getContentPane().add(outerPanel);



        // Vertical stack with two sections: node creation (eventNodeBox) first and link creation
        // (linkBox) second. The whole stack ends up inside the scroll pane.
        Box box = new Box(BoxLayout.PAGE_AXIS);

        outerPanel.add( box ,BorderLayout.CENTER);

        Box box1 = new Box(BoxLayout.LINE_AXIS);
        String metaNetworkLabel = "  Meta-matrix name : ";
        box1.add( new JLabel(metaNetworkLabel) );
        JTextField metaNetwork = new JTextField();
        metaNetwork.setText(mat.getId());
        metaNetwork.setEditable(false);
        box1.add( metaNetwork );
        // The NORTH row shows the meta-matrix id and cannot be edited.
        outerPanel.add(box1, BorderLayout.NORTH);

        // Glue on both sides centres the two buttons, with a 30-pixel strut between them.
        Box buttonBox = new Box(BoxLayout.LINE_AXIS);

        JButton convert = new JButton("Convert");
        setConvertAction(convert);

        JButton cancel = new JButton("Cancel");
        setCancelAction(cancel);

        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(convert);
        buttonBox.add(Box.createHorizontalStrut(30));
        buttonBox.add(cancel);
        buttonBox.add(Box.createHorizontalGlue());

        outerPanel.add(buttonBox, BorderLayout.SOUTH);


        // Each titled section is an inner PAGE_AXIS box wrapped in a LINE_AXIS box. Both layers
        // get fixed sizes in the sizing block at the end of this method.
        Box nodeBox = new Box(BoxLayout.LINE_AXIS);
        Box eventNodeBox = new Box(BoxLayout.PAGE_AXIS);
        nodeBox.add(eventNodeBox);

        String boxLabel = "Influence Network Event Node Creation";
        eventNodeBox.setBorder(BorderFactory.createTitledBorder(boxLabel));

        box.add(nodeBox);

        tempwidth = firstwidth;

        // HTML text lets the label wrap inside the fixed 450 by 90 box set just below.
        String preparatoryLabelString = "<html>The nodes in a Pythia influence network are the set of hypotheses which are relevant to the event happening. " +
        "We extract six different typesof hypotheses from the social network loaded in this dialog. " +
        "You can setup the threshold used to determinethe baseline probability of the nodes</html>";
        Box preparatoryBox = new Box(BoxLayout.LINE_AXIS);
        preparatoryBox.add(new JLabel(preparatoryLabelString));
        tempheight = 90;
        setupWidthHeight(preparatoryBox,tempwidth,tempheight);
        eventNodeBox.add(preparatoryBox);

        tempwidth = firstwidth;
        tempheight = firstheight * 5;
        // nodeBox1 and taskNodeBox get their 450 by 125 size in the sizing block at the end of
        // this method, after their contents are added.
        Box nodeBox1 = new Box(BoxLayout.LINE_AXIS);
        Box taskNodeBox = new Box(BoxLayout.PAGE_AXIS);
        nodeBox1.add(taskNodeBox);

        String boxLabel1 = "Nodes from Task Network";
        taskNodeBox.setBorder(BorderFactory.createTitledBorder(boxLabel1));
        // Sections are appended to eventNodeBox in display order: task, assignment sufficiency,
        // complexity, importance, resource, expertise.
        eventNodeBox.add(nodeBox1);

        tempwidth = firstwidth;
        tempheight = firstheight;
        Box taskNodeBox1 = new Box(BoxLayout.LINE_AXIS);
        String taskNodeLabelString = "<html>Final objective task for analysis</html>";
        taskNodeBox1.add(new JLabel(taskNodeLabelString));
        setupWidthHeight(taskNodeBox1,tempwidth,tempheight);
        taskNodeBox.add(taskNodeBox1);

        // Filled with node ids, so Convert can pass the selected text straight to getNode.
        comboTargetTask = new JComboBox();      //main task

        // Events are listed before tasks. A name present in both sets shows twice, but Convert
        // always resolves it as the task.
        for(OrgNode node:mat.getNodeset("event").getNodes()){
            comboTargetTask.addItem(node.getId());
        }

        for(OrgNode node:mat.getNodeset("task").getNodes()){
            comboTargetTask.addItem(node.getId());
        }

        // Editable so AutoCompletion can complete typed text against the listed ids.
        comboTargetTask.setEditable(true);


        tempwidth = firstwidth;
        tempheight = firstheight;
        // Fixed at 450 by 25 so BoxLayout does not stretch the combo box to the height of its
        // section.
        setupWidthHeight(comboTargetTask,tempwidth,tempheight);
        //mechanism to autocompleting
        new AutoCompletion(comboTargetTask);


        taskNodeBox.add(comboTargetTask);

        tempwidth = firstwidth;
        tempheight = firstheight;
        Box baselineToTaskBox = new Box(BoxLayout.LINE_AXIS);
        baselineToTaskBox.add(new JLabel("<html>Baseline probability for task network nodes</html>"));
        setupWidthHeight(baselineToTaskBox,tempwidth,tempheight);
        taskNodeBox.add(baselineToTaskBox);

        // Starts from the current setting, so reopening with the same setting shows earlier
        // values.
        txtBaselineForTask = new JTextField( setting.baselineProbForTask+"");
        tempwidth = firstwidth;
        tempheight = firstheight;
        setupWidthHeight(txtBaselineForTask,tempwidth,tempheight);
        taskNodeBox.add(txtBaselineForTask);


        tempwidth = firstwidth;
        tempheight = firstheight*4;
        Box nodeBox2 = new Box(BoxLayout.LINE_AXIS);
        Box sufficientPersonnelBox = new Box(BoxLayout.PAGE_AXIS);
        nodeBox2.add(sufficientPersonnelBox);

        String boxLabel2 = "Nodes from Assignment Sufficiency";
        sufficientPersonnelBox.setBorder(BorderFactory.createTitledBorder(boxLabel2));
        eventNodeBox.add(nodeBox2);

        tempwidth = firstwidth;
        tempheight = firstheight*2;
        // Two rows high (50) because the HTML label breaks onto a second line with <br>.
        Box personnelToPersonnelBox = new Box(BoxLayout.LINE_AXIS);
        String personnelNodeLabelString = "<html>Based on the threshold for sufficient personnel<br>(# of agents with valid expertise / # of assigned agents)</html>";
        personnelToPersonnelBox.add(new JLabel(personnelNodeLabelString));
        setupWidthHeight(personnelToPersonnelBox,tempwidth,tempheight);
        sufficientPersonnelBox.add(personnelToPersonnelBox);

        sufficientPersonnelBox.add(personnelToPersonnelBox);

        // The personnel threshold uses strComplexity labels, as complexity and importance do.
        // Resource and expertise use strResource.
        setter[PERSONNEL] = new ThresholdSetterComponent( setting.baselineProbSufficientPersonnel, setting.strComplexity ,
                firstwidth, firstheight);

        sufficientPersonnelBox.add(setter[PERSONNEL]);


        tempwidth = firstwidth;
        tempheight = firstheight*3;
        Box nodeBox3 = new Box(BoxLayout.LINE_AXIS);
        Box complexBox = new Box(BoxLayout.PAGE_AXIS);
        nodeBox3.add(complexBox);

        String boxLabel3 = "Nodes from Task Complexity";
        complexBox.setBorder(BorderFactory.createTitledBorder(boxLabel3));
        eventNodeBox.add(nodeBox3);

        tempwidth = firstwidth;
        tempheight = firstheight;
        Box intrinsicToEventBox = new Box(BoxLayout.LINE_AXIS);
        String intrinsicNodeLabelString = "<html>Based on the combination of the numbers of assigned personnel, expertise and resources</html>";
        intrinsicToEventBox.add(new JLabel(intrinsicNodeLabelString));
        setupWidthHeight(intrinsicToEventBox,tempwidth,tempheight);
        complexBox.add(intrinsicToEventBox);

        // Seeded from baselineProbComplexity with strComplexity labels, at width 450 and row
        // height 25. Convert reads the edited values back through getValues.
        setter[COMPLEX] = new ThresholdSetterComponent( setting.baselineProbComplexity, setting.strComplexity ,
                firstwidth, firstheight);

        complexBox.add(setter[COMPLEX]);

        tempwidth = firstwidth;
        tempheight = firstheight*3;
        Box nodeBox4 = new Box(BoxLayout.LINE_AXIS);
        Box importanceBox = new Box(BoxLayout.PAGE_AXIS);
        nodeBox4.add(importanceBox);

        String boxLabel4 = "Nodes from Task Importance";
        importanceBox.setBorder(BorderFactory.createTitledBorder(boxLabel4));
        eventNodeBox.add(nodeBox4);

        tempwidth = firstwidth;
        tempheight = firstheight;
        Box importanceToEventBox = new Box(BoxLayout.LINE_AXIS);
        String importanceNodeLabelString = "<html>Based on the combination of task out-degree and betweenness in the task network</html>";
        importanceToEventBox.add(new JLabel(importanceNodeLabelString));
        setupWidthHeight(importanceToEventBox,tempwidth,tempheight);
        importanceBox.add(importanceToEventBox);

        // Built the same way as the complexity setter but seeded from baselineProbImportance,
        // which Convert later overwrites with this setter's getValues.
        setter[IMPORTANCE] = new ThresholdSetterComponent( setting.baselineProbImportance, setting.strComplexity ,
                firstwidth, firstheight);

        importanceBox.add(setter[IMPORTANCE]);


        tempwidth = firstwidth;
        tempheight = firstheight*3;
        Box nodeBox5 = new Box(BoxLayout.LINE_AXIS);
        Box resourceBox = new Box(BoxLayout.PAGE_AXIS);
        nodeBox5.add(resourceBox);

        String boxLabel5 = "Nodes from Accessible Resource";
        resourceBox.setBorder(BorderFactory.createTitledBorder(boxLabel5));
        eventNodeBox.add(nodeBox5);

        tempwidth = firstwidth;
        tempheight = firstheight;
        Box resourceToEventBox = new Box(BoxLayout.LINE_AXIS);
        String resourceNodeLabelString = "<html>Based on the number of directly linked resources and accessible resource from assigned personnel</html>";
        resourceToEventBox.add(new JLabel(resourceNodeLabelString));
        setupWidthHeight(resourceToEventBox,tempwidth,tempheight);
        resourceBox.add(resourceToEventBox);

        setter[RESOURCE] = new ThresholdSetterComponent( setting.baselineProbSufficientResource, setting.strResource ,
                firstwidth, firstheight);

        resourceBox.add(setter[RESOURCE]);

        tempwidth = firstwidth;
        tempheight = firstheight*3;
        Box nodeBox6 = new Box(BoxLayout.LINE_AXIS);
        Box expertiseBox = new Box(BoxLayout.PAGE_AXIS);
        nodeBox6.add(expertiseBox);

        String boxLabel6 = "Nodes from Available Expertise";
        expertiseBox.setBorder(BorderFactory.createTitledBorder(boxLabel6));
        eventNodeBox.add(nodeBox6);

        tempwidth = firstwidth;
        tempheight = firstheight;
        Box expertiseToEventBox = new Box(BoxLayout.LINE_AXIS);
        String expertiseNodeLabelString = "<html>Based on the number of directly linked expertise and available expertise from assigned personnel</html>";
        expertiseToEventBox.add(new JLabel(expertiseNodeLabelString));
        setupWidthHeight(expertiseToEventBox,tempwidth,tempheight);
        expertiseBox.add(expertiseToEventBox);

        setter[EXPERTISE] = new ThresholdSetterComponent( setting.baselineProbSufficientExpertise, setting.strResource ,
                firstwidth, firstheight);

        expertiseBox.add(setter[EXPERTISE]);


        tempwidth = firstwidth;

        Box finalBox = new Box(BoxLayout.LINE_AXIS);
        Box linkBox = new Box(BoxLayout.PAGE_AXIS);
        finalBox.add(linkBox);

        String boxLabel7 = "Influence Network Positive/Negative Influence Link Creation";
        linkBox.setBorder(BorderFactory.createTitledBorder(boxLabel7));
        // Second section of box, placed below all the node sections.
        box.add(finalBox);

        tempwidth = firstwidth;
        Box inLinkBox1 = new Box(BoxLayout.LINE_AXIS);
        String inLinkNodeLabelString = "<html>The links in a Pythia influence network stand for the positive or negative influences from one hypothesis to anohter. " +
                "You can setup the probabilities according to" +
                "the ontological classification of links.</html>";
        inLinkBox1.add(new JLabel(inLinkNodeLabelString));
        // Uses the literal 90 rather than tempheight, matching the height of the intro label in
        // the node section.
        setupWidthHeight(inLinkBox1,tempwidth,90);
        linkBox.add(inLinkBox1);


        Box complexLinkOuterBox = new Box(BoxLayout.LINE_AXIS);
        Box complexLinkBox = new Box(BoxLayout.PAGE_AXIS);
        complexLinkOuterBox.add(complexLinkBox);

        complexLinkBox.setBorder(BorderFactory.createTitledBorder("Link from Task to Task"));
        linkBox.add(complexLinkOuterBox);

        // Seeded from slot 0 of both probability arrays. Convert writes the edited pair back into
        // the same slot.
        linkSetter[0] = new PositiveNegativeSetterComponent(this.setting.positiveInfluenceProb[0],
                this.setting.negativeInfluenceProb[0], firstwidth, firstheight);

        complexLinkBox.add(linkSetter[0]);


        Box complexityLinkOuterBox = new Box(BoxLayout.LINE_AXIS);
        Box complexityLinkBox = new Box(BoxLayout.PAGE_AXIS);
        complexityLinkOuterBox.add(complexityLinkBox);

        complexityLinkBox.setBorder(BorderFactory.createTitledBorder("Link from Complexity to Task"));
        linkBox.add(complexityLinkOuterBox);

        linkSetter[1] = new PositiveNegativeSetterComponent(this.setting.positiveInfluenceProb[1],
                this.setting.negativeInfluenceProb[1], firstwidth, firstheight);

        complexityLinkBox.add(linkSetter[1]);


        Box importanceLinkOuterBox = new Box(BoxLayout.LINE_AXIS);
        Box importanceLinkBox = new Box(BoxLayout.PAGE_AXIS);
        importanceLinkOuterBox.add(importanceLinkBox);

        importanceLinkBox.setBorder(BorderFactory.createTitledBorder("Link from Importance to Task"));
        linkBox.add(importanceLinkOuterBox);

        linkSetter[2] = new PositiveNegativeSetterComponent(this.setting.positiveInfluenceProb[2],
                this.setting.negativeInfluenceProb[2], firstwidth, firstheight);

        importanceLinkBox.add(linkSetter[2]);


        Box assignLinkOuterBox = new Box(BoxLayout.LINE_AXIS);
        Box assignLinkBox = new Box(BoxLayout.PAGE_AXIS);
        assignLinkOuterBox.add(assignLinkBox);

        assignLinkBox.setBorder(BorderFactory.createTitledBorder("Link from Assignment to Task"));
        linkBox.add(assignLinkOuterBox);

        linkSetter[3] = new PositiveNegativeSetterComponent(this.setting.positiveInfluenceProb[3],
                this.setting.negativeInfluenceProb[3], firstwidth, firstheight);

        assignLinkBox.add(linkSetter[3]);


        Box TaskLinkOuterBox = new Box(BoxLayout.LINE_AXIS);
        Box TaskLinkBox = new Box(BoxLayout.PAGE_AXIS);
        TaskLinkOuterBox.add(TaskLinkBox);

        TaskLinkBox.setBorder(BorderFactory.createTitledBorder("Link from Available Expertise to Task"));
        linkBox.add(TaskLinkOuterBox);

        // Slot 5 is the available-expertise link and slot 4 the accessible-resource link. They are
        // built in the opposite order from the setting indices, so the panel order differs from
        // the array order.
        linkSetter[5] = new PositiveNegativeSetterComponent(this.setting.positiveInfluenceProb[5],
                this.setting.negativeInfluenceProb[5], firstwidth, firstheight);

        TaskLinkBox.add(linkSetter[5]);


        Box lastLinkOuterBox = new Box(BoxLayout.LINE_AXIS);
        Box lastLinkBox = new Box(BoxLayout.PAGE_AXIS);
        lastLinkOuterBox.add(lastLinkBox);

        lastLinkBox.setBorder(BorderFactory.createTitledBorder("Link from Accessible Resource to Task"));
        linkBox.add(lastLinkOuterBox);

        // Built last but stored in slot 4, so Convert still writes it to positiveInfluenceProb[4]
        // and negativeInfluenceProb[4].
        linkSetter[4] = new PositiveNegativeSetterComponent(this.setting.positiveInfluenceProb[4],
                this.setting.negativeInfluenceProb[4], firstwidth, firstheight);

        lastLinkBox.add(linkSetter[4]);


        tempwidth = firstwidth;
        tempheight = firstheight;

        // Fixes the NORTH row at 450 by 25. BorderLayout takes that row's height from its
        // preferred size.
        setupWidthHeight(box1,tempwidth,tempheight);

        // Wrapping box in a scroll pane and adding it at CENTER replaces the bare box placed there
        // earlier. BorderLayout keeps only the last component added in each region.
        JScrollPane sp = new javax.swing.JScrollPane(box,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                        WindowUtils.alignCenter(sp);


        outerPanel.add(sp,BorderLayout.CENTER);

        //set up component sizes

        tempwidth = firstwidth;
        // Uses the frame height read at the start of setupUI.
        tempheight = totalHeight/3 ;

        // Sets 450 by 242. In the CENTER region BorderLayout gives the scroll pane whatever space
        // is left, and its vertical bar is always shown.
        setupWidthHeight(sp,tempwidth,tempheight);

        tempwidth = firstwidth;
        tempheight = firstheight*5 ;

        // Task section: four 25-pixel rows (label, combo box, label, text field) inside a
        // 125-pixel box, leaving 25 for the titled border.
        setupWidthHeight(nodeBox1,tempwidth,tempheight);

        tempwidth = firstwidth;
        tempheight = firstheight*5 ;

        setupWidthHeight(taskNodeBox,tempwidth,tempheight);


        tempwidth = firstwidth;
        tempheight = firstheight*3;

        // The complexity, importance, resource and expertise sections each get 75: one label row
        // plus the threshold setter.
        setupWidthHeight(complexBox,tempwidth,tempheight);

        tempwidth = firstwidth;
        tempheight = firstheight*3;

        setupWidthHeight(nodeBox3,tempwidth,tempheight);

        tempwidth = firstwidth;
        tempheight = firstheight*3;

        setupWidthHeight(importanceBox,tempwidth,tempheight);

        tempwidth = firstwidth;
        tempheight = firstheight*3;

        setupWidthHeight(nodeBox4,tempwidth,tempheight);

        tempwidth = firstwidth;
        tempheight = firstheight*3;

        setupWidthHeight(resourceBox,tempwidth,tempheight);

        tempwidth = firstwidth;
        tempheight = firstheight*3;

        setupWidthHeight(nodeBox5,tempwidth,tempheight);

        tempwidth = firstwidth;
        tempheight = firstheight*3;

        setupWidthHeight(expertiseBox,tempwidth,tempheight);

        tempwidth = firstwidth;
        tempheight = firstheight*3;

        setupWidthHeight(nodeBox6,tempwidth,tempheight);

        tempwidth = firstwidth;
        tempheight = firstheight*4;

        // The personnel section gets 100: a two-row label plus the threshold setter.
        setupWidthHeight(sufficientPersonnelBox,tempwidth,tempheight);

        tempwidth = firstwidth;
        tempheight = firstheight*4;

        setupWidthHeight(nodeBox2,tempwidth,tempheight);

        tempwidth = firstwidth;
        tempheight = firstheight*2;

        // Each link section gets 50 for one setter plus its border. The outer and inner boxes
        // share that size, so the titled border fills the row.
        setupWidthHeight(complexLinkOuterBox,tempwidth,tempheight);
        setupWidthHeight(complexLinkBox,tempwidth,tempheight);

        tempwidth = firstwidth;
        tempheight = firstheight*2;

        setupWidthHeight(complexityLinkOuterBox,tempwidth,tempheight);
        setupWidthHeight(complexityLinkBox,tempwidth,tempheight);

        tempwidth = firstwidth;
        tempheight = firstheight*2;

        setupWidthHeight(importanceLinkOuterBox,tempwidth,tempheight);
        setupWidthHeight(importanceLinkBox,tempwidth,tempheight);

        tempwidth = firstwidth;
        tempheight = firstheight*2;

        setupWidthHeight(TaskLinkOuterBox,tempwidth,tempheight);
        setupWidthHeight(TaskLinkBox,tempwidth,tempheight);

        tempwidth = firstwidth;
        tempheight = firstheight*2;

        setupWidthHeight(assignLinkOuterBox,tempwidth,tempheight);
        setupWidthHeight(assignLinkBox,tempwidth,tempheight);

        tempwidth = firstwidth;
        tempheight = firstheight*2;

        setupWidthHeight(lastLinkOuterBox,tempwidth,tempheight);
        setupWidthHeight(lastLinkBox,tempwidth,tempheight);

    }

    /**
     * Sets minimum, preferred and maximum to the same size, so BoxLayout cannot stretch or shrink
     * the component.
     */
    private void setupWidthHeight(JComponent component, int tempwidth, int tempheight){
        // For example, (450, 75) keeps a section at exactly that size whatever the frame width
        // becomes.
        component.setMaximumSize(new Dimension(tempwidth, tempheight));
        component.setMinimumSize(new Dimension(tempwidth, tempheight));
        component.setPreferredSize(new Dimension(tempwidth, tempheight));
    }

}
