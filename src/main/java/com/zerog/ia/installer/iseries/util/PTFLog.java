/*
 * Records where a PTF's file and library are by calling the pzlog program through its PCML
 * document. The product ID, PTF ID, release, file and library are set through the setters or the
 * constructor, and each is upper-cased. LogPTF then runs makePZLOGCall, which connects through
 * i5OSObjectCoord, sends those values and stores in Logged whether pzlog succeeded.
 */
package com.zerog.ia.installer.iseries.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.data.ProgramCallDocument;

public class PTFLog
{

  private String productID;
  private String PTFID;
  private String VRM;
  private String Library;
  private String File;
  private boolean Logged;
  private String pcmlFile = "com.zerog.ia.installer.iseries.util.pzlog";

  private ProgramCallDocument pcmlDoc;

  public PTFLog()
  {
  }

  /**
   * The first argument is the PTF ID and the second the product ID, followed by the release,
   * library and file. All five go through upper-casing setters, so none may be null.
   */
  public PTFLog(String id, String PTFid, String rel, String lib, String file) {
    this();
    setProductID(PTFid);
    setPTFID(id);
    setRelease(rel);
    setLibName(lib);
    setFileName(file);
  }

  /**
   * Missing arguments fall back to built-in defaults, and the library and file are fixed. A
   * PTFInfo for the same PTF is then queried and its answers printed.
   */
  public static void main(String[] args)
  {
    PTFLog Log = new PTFLog();
    if (args.length > 0)
      Log.setProductID(args[0]);
    else {
      Log.setProductID("5769JV1");
    }
    if (args.length > 1)
      Log.setPTFID(args[1]);
    else {
      Log.setPTFID("BB00001");
    }
    if (args.length > 2)
      Log.setRelease(args[2]);
    else {
      Log.setRelease("V5R2M0");
    }
    Log.setLibName("QGPL");
    Log.setFileName("QBB00001");

    System.out.println("Checking for " + Log.getProductID() + " PTF Id " + Log.getPTFID() + " release " + Log.getRelease());
    System.out.println("File for PTF" + Log.getFileName() + "library" + Log.getLibName());
    Log.LogPTF();
    PTFInfo PTF = new PTFInfo(Log.getPTFID(), Log.getProductID(), Log.getRelease());
    System.out.println("Loaded status " + PTF.isLoaded());
    System.out.println("Savefile status " + PTF.SavfExists());
    System.out.println("Superseding PTF " + PTF.SupersedingPTF());
    System.exit(0);
  }

  /**
   * Returns true whenever makePZLOGCall finishes, even if pzlog failed, and returns false only on
   * an exception; Logged holds pzlog's own result.
   */
  public boolean LogPTF() {
    try {
      this.Logged = makePZLOGCall();
      if (this.Logged)
        ;
      return true;
    }
    catch (Exception e) {
    }
    return false;
  }
  private boolean makePZLOGCall() throws Exception
  {
    boolean retval = false;

    try {
      i5OSObjectCoord e = new i5OSObjectCoord();
      AS400 sys = e.getAS400Object();

      this.pcmlDoc = new ProgramCallDocument(sys, this.pcmlFile);

      this.pcmlDoc.setValue("pzlog.PTFInformation.PID", this.productID);
      this.pcmlDoc.setValue("pzlog.PTFInformation.PTF_ID", this.PTFID);

      this.pcmlDoc.setValue("pzlog.PTFInformation.Rls", this.VRM);
      // File and library must be set before the call, because pzlog receives them together as one
      // qualified name.
      this.pcmlDoc.setValue("pzlog.QaulName.filename", this.File);

      this.pcmlDoc.setValue("pzlog.QaulName.libname", this.Library);

      // The member name is always sent as ten blanks.
      this.pcmlDoc.setValue("pzlog.MemberName", "          ");
      if (this.pcmlDoc.callProgram("pzlog"))
        retval = true;
      else {
        // Messages with ID CPF0C1F are skipped, and every other message is printed.
        AS400Message[] list = this.pcmlDoc.getMessageList("pzlog");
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
      // The exception is printed and then rethrown, so LogPTF returns false.
      System.out.println("Exception on pzlog " + ex.getLocalizedMessage());
      ex.printStackTrace();
      throw ex;
    }
    return retval;
  }

  public void setProductID(String PID) {
    this.productID = PID.toUpperCase();
  }
  public void setPTFID(String ID) {
    this.PTFID = ID.toUpperCase();
  }
  public void setRelease(String release) {
    this.VRM = release.toUpperCase();
  }
  public void setLibName(String lib) {
    this.Library = lib.toUpperCase();
  }
  public void setFileName(String file) {
    this.File = file.toUpperCase();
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
  public String getLibName() {
    return this.Library;
  }
  public String getFileName() {
    return this.File;
  }
}
