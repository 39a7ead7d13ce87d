/*
 * Queries the pzrtv program through its PCML document for one PTF's status and answers yes-or-no
 * questions from the returned codes. The product ID, PTF ID and release are set first,
 * upper-cased. retrieveInfo then calls makePZRTVCall, which stores the loaded, save file,
 * superseding PTF, IPL action and pending action values and sets InfoAvailable. Every status
 * method returns false, or blanks, until a call has succeeded. When the loaded status is "6",
 * isLoaded, isTempPermApplied and isPermApplied build a new PTFInfo for the superseding PTF and
 * ask it the same question.
 */
package com.zerog.ia.installer.iseries.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.data.ProgramCallDocument;
import com.zerog.ia.installer.iseries.service.i5OSService;
import com.zerog.ia.installer.iseries.service.i5OSServiceImpl;

public class PTFInfo extends i5OSServiceImpl
{

  private String productID;
  private String PTFID;
  private String VRM;
  private String Loaded_Status;
  private String Savf_Status;
  private String Superseding_PTF;
  private String IPL_Act;
  private boolean InfoAvailable;
  private String Pending_Act;
  /**
   * Connection source that makePZRTVCall uses through geti5.
   */
  private i5OSServiceImpl i5;
  private AS400 system400;
  private String pcmlFile;
  private ProgramCallDocument pcmlDoc;

  public PTFInfo() {
    this.pcmlFile = "com.zerog.ia.installer.iseries.util.pzrtv";
    this.i5 = new i5OSServiceImpl();
  }

  /**
   * The argument is only tested for null. When it is non-null a new i5OSServiceImpl is created;
   * when it is null the field stays null, so a later retrieveInfo returns false.
   */
  public PTFInfo(i5OSService i5)
  {
    this.pcmlFile = "com.zerog.ia.installer.iseries.util.pzrtv";
    try {
      if (i5 != null)
        this.i5 = new i5OSServiceImpl();
    }
    catch (Exception e) {
      System.out.println(e.getLocalizedMessage());
    }
  }
  /**
   * The first argument is the PTF ID and the second the product ID, matching the superseding-PTF
   * lookups in the status methods.
   */
  public PTFInfo(String id, String PTFid, String rel) {
    this();
    setProductID(PTFid);
    setPTFID(id);
    setRelease(rel);
  }

  /**
   * Expects the product ID, PTF ID and release as three arguments; args[1] is printed before
   * anything else, so fewer than two arguments throws at once.
   */
  public static void main(String[] args)
  {
    System.out.println("first arg " + args[1]);
    PTFInfo PTF = new PTFInfo();
    PTF.setProductID(args[0]);
    PTF.setPTFID(args[1]);
    PTF.setRelease(args[2]);

    System.out.println("Checking for " + PTF.getProductID() + " PTF Id " + PTF.getPTFID() + " release " + PTF.getRelease());
    PTF.retrieveInfo();
    System.out.println("Loaded status " + PTF.isLoaded());
    System.out.println("Savefile status " + PTF.SavfExists());
    System.out.println("Superseding PTF " + PTF.SupersedingPTF());
    System.out.println("PTF is temp applied " + PTF.isTempPermApplied());
    System.out.println("PTF is perm applied " + PTF.isPermApplied());
    System.out.println("PTF can be applied " + PTF.CanbeApplied());

    System.exit(0);
  }

  /**
   * Returns true whenever makePZRTVCall completes, even if pzrtv failed. InfoAvailable holds the
   * program's result and is what the status methods test.
   */
  public boolean retrieveInfo()
  {
    try {
      this.InfoAvailable = makePZRTVCall();
      if (this.InfoAvailable);
      return true;
    }
    catch (Exception e) {
    }
    return false;
  }
  private boolean makePZRTVCall()
    throws Exception
  {
    boolean retval = false;
    try
    {
      AS400 sys = this.i5.geti5();
      this.pcmlDoc = new ProgramCallDocument(sys, this.pcmlFile);

      // Tells pzrtv the size of its returnedInfo receiver, taken from the PCML output size.
      this.pcmlDoc.setIntValue("pzrtv.lengthofreceiver", 
        this.pcmlDoc.getOutputsize("pzrtv.returnedInfo"));
      this.pcmlDoc.setValue("pzrtv.PTFinfo.PID", this.productID);
      this.pcmlDoc.setValue("pzrtv.PTFinfo.PTF_ID", this.PTFID);
      this.pcmlDoc.setValue("pzrtv.PTFinfo.RLS_LVL", this.VRM);
      this.pcmlDoc.setIntValue("pzrtv.PTFinfo.CCSID", 65535);
      this.pcmlDoc.setValue("pzrtv.PTFinfo.Close_Files", "0");
      // On success the five codes are read as strings. On failure they keep their earlier values,
      // and every message other than CPF0C1F is printed.
      if (this.pcmlDoc.callProgram("pzrtv")) {
        this.Loaded_Status = ((String)this.pcmlDoc.getValue("pzrtv.returnedInfo.Loaded_Sts"));
        this.Savf_Status = ((String)this.pcmlDoc.getValue("pzrtv.returnedInfo.Savf_Sts"));
        this.Superseding_PTF = ((String)this.pcmlDoc.getValue("pzrtv.returnedInfo.Superseding_PTF"));
        this.IPL_Act = ((String)this.pcmlDoc.getValue("pzrtv.returnedInfo.IPL_Act"));
        this.Pending_Act = ((String)this.pcmlDoc.getValue("pzrtv.returnedInfo.Act_Pnd"));
        retval = true;
      }
      else {
        AS400Message[] list = this.pcmlDoc.getMessageList("pzrtv");
        String msgID = "";
        for (int i = 0; i < list.length; i++) {
          msgID = list[i].getID();
          if (!(msgID.equals("CPF0C1F"))) {
            System.out.println(msgID + " - " + 
              list[i].getText());
          }
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
    return retval;
  }

  public void setProductID(String PID) {
    this.productID = PID.toUpperCase();
    System.out.println("in setProductID : productID " + this.productID);
  }
  public void setPTFID(String ID) {
    this.PTFID = ID.toUpperCase();
  }
  public void setRelease(String release) {
    this.VRM = release.toUpperCase();
  }
  public String getProductID() {
    return this.productID;
  }
  public String getPTFID() {
    return this.PTFID;
  }
  public String getRelease() {
    return this.VRM;
  }

  /**
   * True only for loaded status "1" together with IPL action "0".
   */
  public boolean CanbeApplied()
  {
    if (this.InfoAvailable) {
      if ((this.Loaded_Status.equals("1")) && (this.IPL_Act.equals("0")))
      {
        return true;
      }
      return false;
    }
    return false;
  }
  /**
   * Accepts loaded status "1" or "2", again only together with IPL action "0".
   */
  public boolean CanbeRemoved()
  {
    if (this.InfoAvailable) {
      if (((this.Loaded_Status.equals("1")) | (this.Loaded_Status.equals("2"))) && (this.IPL_Act.equals("0")))
        return true;
      return false;
    }
    return false;
  }

  /**
   * Statuses "0", "4" and "5" give false, "6" defers to the superseding PTF, and any other value
   * gives true. For example, status "6" naming a superseding PTF whose status is "1" yields true
   * after one extra pzrtv call; each further "6" in the chain adds another call.
   */
  public boolean isLoaded() {
    boolean retval = false;
    if (this.InfoAvailable) {
      if ((this.Loaded_Status.equals("0")) | (this.Loaded_Status.equals("4")) | (this.Loaded_Status.equals("5")))
      {
        retval = false;
      }
      else if (this.Loaded_Status.equals("6")) {
        PTFInfo superPTF = new PTFInfo(this.Superseding_PTF, this.productID, this.VRM);

        superPTF.retrieveInfo();
        if (superPTF.isLoaded())
          retval = true;
      } else {
        retval = true;
      }
    }
    return retval;
  }
  /**
   * Any save file status other than "0" counts as present.
   */
  public boolean SavfExists() {
    if (this.InfoAvailable) {
      if (this.Savf_Status.equals("0")) {
        return false;
      }
      return true;
    }

    return false;
  }
  /**
   * True for loaded status "2" or "3" with pending action "0", or through the superseding PTF when
   * the status is "6".
   */
  public boolean isTempPermApplied() {
    boolean retval = false;
    if (this.InfoAvailable) {
      if (((this.Loaded_Status.equals("2")) | (this.Loaded_Status.equals("3"))) && (this.Pending_Act.equals("0")))
      {
        retval = true;
      }
      else if (this.Loaded_Status.equals("6")) {
        PTFInfo superPTF = new PTFInfo(this.Superseding_PTF, this.productID, this.VRM);

        superPTF.retrieveInfo();
        if (superPTF.isTempPermApplied())
          retval = true;
      }
    }
    return retval;
  }
  /**
   * Only loaded status "3" with pending action "0" counts, or the superseding PTF's answer when
   * the status is "6".
   */
  public boolean isPermApplied() {
    boolean retval = false;
    if (this.InfoAvailable) {
      if ((this.Loaded_Status.equals("3")) && (this.Pending_Act.equals("0"))) {
        retval = true;
      }
      else if (this.Loaded_Status.equals("6")) {
        PTFInfo superPTF = new PTFInfo(this.Superseding_PTF, this.productID, this.VRM);

        superPTF.retrieveInfo();
        if (superPTF.isPermApplied())
          retval = true;
      }
    }
    return retval;
  }
  /**
   * Returns seven blanks when no information has been retrieved.
   */
  public String SupersedingPTF() {
    if (this.InfoAvailable) {
      return this.Superseding_PTF;
    }
    return "       ";
  }
}
