package edu.cmu.casos.UIelements;

/**
 * A labelled GUI element with a string value, a status and conditional links that set the status
 * of other named controls.
 */
public interface UI_Control {

  /**
   * Instantiate me.
   *
   * @param Label Label to be given to this GUI element.
   * @param Value Value to be associated with this GUI element.
   * @param Help  Help information to identify this GUI element (for tooltips or otherwise).
   * @param Status Status of this GUI element: Active, Inactive, or Disabled.
   */
	public void Add(String Label, String Value, String Help, String Status);
  public String GetValue();
  public void setValue(String val);
  public Object ReturnElement();

  /**
   * Set up the linkage between a given GUI element and an arbitrary target.
   *
   * @param LinkTo  Target to which to link this GUI element.
   * @param Condition Condition to be applied to determine whether to apply this linkage: Equal, Null, Null/Empty.
   * @param ValMin  Value that will be compared to this GUI element with the specified condition.
   * @param ValMax  Max Value that will be compared to this GUI element with the specified condition.
   * @param LinkStatus  Status to set on the linked object if the condition applies: Active, Inactive, or Disabled.
   * @param Conjunction When evaluating the condition between both triggers: And, Or.
   */
	public void SetLinkValues(String LinkTo, String Condition, String ValMin, String ValMax, String LinkStatus, String Conjunction);
	public String GetStatus();
  public void SetStatus(String val);
  /**
   * Returns the status this control's links would give the named control, evaluated against its
   * current value.
   */
  public String EvaluateLinkStatus(String val);
}
