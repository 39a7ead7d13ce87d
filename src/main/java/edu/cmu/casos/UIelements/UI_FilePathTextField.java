package edu.cmu.casos.UIelements;

import edu.cmu.casos.OraUI.controller.OraController;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * File path field with a browse button whose typing, focus loss and file choice fire its link
 * triggers ("Selected" when the path names an existing file, else "Deselected").
 */
public class UI_FilePathTextField extends JPanel implements UI_Control, FocusListener
{
    private String TxtStatus;
    private String TxtLinkTo;
    private String TxtLinkCondition;
    private String TxtLinkValMin;
    private String TxtLinkStatus;

    public JLabel TxtLbl;
    public JTextField TxtVal;
    public JButton browseButton;
    private int FlChosenFlg;
    public String fileChooserPath;
    private boolean WorkingDirSet;
    private String WorkingDirPath;
    private Vector LinkTriggers;
    public String Help;
    public String ReturnVal;
    private final int WIDTH = 450;
    private final int HEIGHT = 50;
    private final int MAXTXTWIDTH = 30;
    private GridBagLayout gridbag;
    private GridBagConstraints c;
    public boolean enablefilechooser = true;

    private OraController controller;

    public UI_FilePathTextField(OraController controller) {
        // Preferences are loaded before the shared file chooser from the controller is used.
        controller.getPreferencesModel().loaded();  // make sure preferences loaded first
        this.controller = controller;
        // "None" means no links; EvaluateCondition and trigger skip all work while TxtLinkTo is
        // "None".
        TxtLinkTo = new String("None");
        TxtLinkCondition = new String("None");
        TxtLinkValMin = new String("None");
        TxtLinkStatus = new String("None");
        browseButton = new JButton("Browse");
        fileChooserPath = new String();
        WorkingDirPath = new String();
        gridbag = new GridBagLayout();
        c = new GridBagConstraints();
        this.setLayout(gridbag);
        // Changes the controller's shared chooser, so every field using it is affected.
        this.setDialogType(JFileChooser.OPEN_DIALOG);
        this.setMaximumSize(new Dimension(WIDTH, HEIGHT));
    }

    /**
     * Add the gui element.
     *
     * @param Label Label to be given to this GUI element.
     * @param Value Value to be associated with this GUI element.
     * @param Help  Help information to identify this GUI element (for tooltips or otherwise).
     * @param Status Status of this GUI element: Active, Inactive, or Disabled.
     */
    public void Add(String Label, String Value, String Help, String Status)
    {
  	    // Add must be called before the field is used: TxtVal and TxtLbl are null until then, and
  	    // SetStatus, GetValue and focusLost will throw otherwise.
  	    TxtStatus = new String(Status);
        this.ReturnVal = new String(Value);
        this.Help = new String(Help);
        this.TxtLbl = new JLabel(Label);
        this.TxtVal = new JTextField(Value, MAXTXTWIDTH);
        this.TxtVal.setEditable(true);
        TxtVal.addKeyListener(new KeyListener(){
            File f;

            public void keyTyped(KeyEvent event){

            }

            public void keyPressed(KeyEvent event){

            }

            public void keyReleased(KeyEvent event){
                // Re-checked on every key release, so triggers fire while the user types a path.
                f = new File(TxtVal.getText());
                if(f.exists() && (!f.isDirectory())){
                    trigger(EvaluateCondition("Selected"));
                }
                else {
                    trigger(EvaluateCondition("Deselected"));
                }
            }

        });

        // Only "Disabled" changes the initial state; any other status leaves the controls enabled.
        if (TxtStatus.compareToIgnoreCase("Disabled") == 0)
        {
          this.TxtLbl.setEnabled(false);
          this.TxtVal.setEnabled(false);
          this.browseButton.setEnabled(false);
        }

        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        gridbag.setConstraints(TxtLbl, c);
        this.add(TxtLbl);

        c.insets = new Insets(1,0,0,0);

        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(TxtVal, c);
        this.add(TxtVal);

        c.anchor = GridBagConstraints.EAST;
        c.gridx = 1;
        c.gridy  = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(browseButton, c);
        this.add(browseButton);
        browseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                if (!enablefilechooser) return;
                String antpath;
                // A typed path seeds the session directory once, if none is set yet; with an empty
                // field the chooser opens in the saved session directory.
                WorkingDirSet = UI_SessionDirectory.GetInstance().GetIsSet();
                antpath = TxtVal.getText();
                File workingPath = new File(antpath);
                if (antpath.length() > 0) {
                  getFileChooser().setCurrentDirectory(workingPath);
                  // set UI_SessionDirectory
                  if (!WorkingDirSet) {
                    UI_SessionDirectory.GetInstance().SetPath(workingPath.getAbsolutePath());
                    UI_SessionDirectory.GetInstance().SetIsSet(true);
                  }
                }
                // else get path from UI_SessionDirectory
                else {
                  if (WorkingDirSet) {
                    WorkingDirPath = UI_SessionDirectory.GetInstance().GetPath();
                    File savedPath = new File(WorkingDirPath);
                    getFileChooser().setCurrentDirectory(savedPath);
                  }
                }
                onBeforeShowFileChooser(getFileChooser());
                FlChosenFlg = getFileChooser().showDialog(browseButton,null);
                if (FlChosenFlg == JFileChooser.APPROVE_OPTION)
                {
                    File b = getFileChooser().getSelectedFile();
                    ReturnVal = b.getAbsolutePath();
                    TxtVal.setText(ReturnVal);
                    trigger(EvaluateCondition("Selected"));
                }
                else
                {
                    // Cancelling the chooser records "NoSelection" but leaves the text field
                    // unchanged.
                    ReturnVal = "NoSelection";
                }

                onAfterShowFileChooser(getFileChooser());
            }
        }
        );
  			this.TxtVal.addFocusListener(this);
    }

    /**
     * Set which type of dialog this will be, either a load or a save dialog.
     */
    public void setDialogType(int dialogType) {
        getFileChooser().setDialogType(dialogType);
    }

    /**
     * Allow subclass to configure the file chooser at runtime.
     */
    public void onAfterShowFileChooser(JFileChooser fc) {
    }

    public void onBeforeShowFileChooser(JFileChooser fc) {
    }

    public void setFileSelectionMode(int mode) {
         getFileChooser().setFileSelectionMode(mode);
    }

  public void focusGained(FocusEvent event) {
  }

  public void focusLost(FocusEvent event) {
    File f = new File(TxtVal.getText());
    if(f.exists() && (!f.isDirectory())){
        trigger(EvaluateCondition("Selected"));
    }
    else {
        trigger(EvaluateCondition("Deselected"));
    }
  }

  /**
   * Return the value of this element.
   */
  public String GetValue() {
    // The text field is the source of truth; an empty field reports "NoSelection".
    this.ReturnVal = TxtVal.getText();
    return(this.ReturnVal.length() > 0 ? this.ReturnVal : "NoSelection");
  }

  /**
   * Explicitly set the value of this element.
   */
  public void setValue(String val) {
    this.ReturnVal = val;
    this.TxtVal.setText(this.ReturnVal);
  }

  /** Return the actual element.
   * Only used in linked controls.
   */
  public Object ReturnElement() {
    return(this.TxtVal);
  }

    /**
     * Set up the linkage between a given GUI element and an arbitrary target.
     * Implemented by UI_Control objects.
     *
     * @param Linkto  Target to which to link this GUI element.
     * @param Condition Condition to be applied to determine whether to apply this linkage: Equal, Null, Null/Empty.
     * @param ValMin  Value that will be compared to this GUI element with the specified condition.
     * @param ValMax  Max Value that will be compared to this GUI element with the specified condition.
     * @param LinkStatus  Status to set on the linked object if the condition applies: Active, Inactive, or Disabled.
     * @param Conjunction When evaluating the condition between both triggers: And, Or.
     */
    public void SetLinkValues(String Linkto, String Condition, String ValMin,
                              String ValMax, String LinkStatus,
                              String Conjunction) {
        TxtLinkTo = Linkto;
        TxtLinkCondition = Condition;
        TxtLinkValMin = ValMin;
        TxtLinkStatus = LinkStatus;
    }

    /**
     * Get the status {Active, Disabled} for this GUI Element.
    *
    * @return Status of this GUI element: Active, Inactive, or Disabled.
     */
  public String GetStatus() {
    return(TxtStatus);
  }

  /**
   * DO NOT USE THIS!  Overriding setEnabled causes all kinds
   * of confusion when these objects are activated or disabled
   */
  public void setEnabled(boolean e) {
  	if(e) {
  		SetStatus("Active");
  	} else {
  		SetStatus("Disabled");
  	}
  }

  /**
   * Set the status of this element.
   */
  public void SetStatus(String status)
  {
    // A status equal to the current one does nothing; statuses other than "Active" or "Disabled"
    // are also ignored.
    if (status.compareToIgnoreCase(this.TxtStatus) != 0)
    {
      if (status.compareToIgnoreCase("Active") == 0)
      {
        this.TxtLbl.setEnabled(true);
        this.TxtVal.setEnabled(true);
        this.browseButton.setEnabled(true);
        this.TxtLbl.updateUI();
        this.TxtVal.updateUI();
        this.browseButton.updateUI();
        this.TxtStatus = "Active";
      }
      if (status.compareToIgnoreCase("Disabled") == 0)
      {
        this.TxtLbl.setEnabled(false);
        this.TxtVal.setEnabled(false);
        this.browseButton.setEnabled(false);
        this.TxtLbl.updateUI();
        this.TxtVal.updateUI();
        this.browseButton.updateUI();
        this.TxtStatus = "Disabled";
      }
    }
  }

  /**
   * Evaluate the link conditions against the given value.
   *
   * Called by trigger.
   */
  public Vector EvaluateCondition(String Value)
  {
    // Stores the result in the field as well, since trigger reads this.LinkTriggers rather than
    // its argument.
    this.LinkTriggers = new Vector(10, 1);
    if (TxtLinkTo.compareToIgnoreCase("None") != 0)
    {
      StringTokenizer LinkExtractTo = new StringTokenizer(TxtLinkCondition, ";");
      StringTokenizer LinkExtractValMin = new StringTokenizer(TxtLinkValMin, ";");
      StringTokenizer LinkExtractStatus = new StringTokenizer(TxtLinkStatus, ";");

      String LinkCond = new String();
      String LinkVal = new String();
      String LinkStatus = new String();
      while (LinkExtractTo.hasMoreTokens())
      {
        LinkCond = LinkExtractTo.nextToken();
        LinkVal = LinkExtractValMin.nextToken();
        LinkStatus = LinkExtractStatus.nextToken();

        if (LinkCond.compareToIgnoreCase("Equal") == 0)
        {
            if (Value.compareToIgnoreCase(LinkVal) == 0)
            {
                LinkTriggers.add(LinkStatus);
            }
            else
            {
            		// On a mismatch, "Activate"/"Active" and "Disable"/"Disabled" invert; any other
            		// status adds nothing, shifting later triggers against the target list.
            		if (LinkStatus.compareToIgnoreCase("Activate") == 0)
                {
                    LinkTriggers.add("Disable");
                }
            		if (LinkStatus.compareToIgnoreCase("Disable") == 0)
                {
                    LinkTriggers.add("Activate");
                }
            		if (LinkStatus.compareToIgnoreCase("Active") == 0)
                {
                    LinkTriggers.add("Disabled");
                }
            		if (LinkStatus.compareToIgnoreCase("Disabled") == 0)
                {
                    LinkTriggers.add("Active");
                }
            }
        }
	    }
    }
    return(this.LinkTriggers);
  }

  /**
   * Return the status this element's links give the named control.
    *
    * @return Status for the named control, or Unknown.
   */
  public String EvaluateLinkStatus(String LinkToObj)
  {
    Vector LinkTriggers = new Vector(10, 1);
    String TriggerVal = new String();
    String ReturnValue = new String("Unknown");
    StringTokenizer setlinkto = new StringTokenizer(TxtLinkTo, ";");
    // Uses ReturnVal, the last value stored, rather than the live text, so it may differ from
    // GetValue.
    LinkTriggers = EvaluateCondition(ReturnVal);
    if (TxtLinkTo.compareToIgnoreCase("None") != 0)
    {
      Enumeration Triggers = LinkTriggers.elements();
      while (Triggers.hasMoreElements())
      {
        TriggerVal = ((String)Triggers.nextElement());
        // The i-th trigger pairs with the i-th ';'-separated target; the last matching target
        // wins.
        if (setlinkto.nextToken().compareToIgnoreCase(LinkToObj) == 0)
          ReturnValue = TriggerVal;
      }
    }
    return(ReturnValue);
  }

    public void trigger(Vector LinkTriggers)
    {
        String triggerTozFieldVal;
        StringTokenizer setlinkto = new StringTokenizer(TxtLinkTo, ";");
        if (TxtLinkTo.compareToIgnoreCase("None") != 0)
        {
            // Pairs triggers with targets in order; more triggers than targets makes nextToken
            // throw.
            Enumeration Triggers = this.LinkTriggers.elements();
            while (Triggers.hasMoreElements())
            {
                triggerTozFieldVal = ((String)Triggers.nextElement());
                UI_LinkedControls.GetInstance().SetLinkedCtrlStatus(setlinkto.nextToken(), triggerTozFieldVal);
            }
        }
    }

    /**
     * Ignores its argument; the chooser always comes from the controller.
     */
    public void setFileChooser(JFileChooser fileChooser) {
    }

    public JFileChooser getFileChooser() {
        return controller.getFileChooser();
    }
}
