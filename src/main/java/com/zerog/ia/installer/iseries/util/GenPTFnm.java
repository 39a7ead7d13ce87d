/*
 * Asks the program described by the pzgen PCML document for a file name and a library name for a
 * given product, PTF and release. The three identifiers are set through the setters or the
 * constructor, and each is upper-cased. Gennm then runs makePZGennmCall, which connects through
 * i5OSObjectCoord, fills the PCML input fields, calls pzgen and stores the returned names for
 * getFileName and getLibName. Gennm reports only whether the call finished without an exception,
 * while the Generated field records whether pzgen itself succeeded. main chains the result into
 * PTFLog and PTFInfo.
 */
package com.zerog.ia.installer.iseries.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.data.ProgramCallDocument;

public class GenPTFnm {
    private String productID;
    private String  PTFID;
    private String  VRM;
    private String Library;
    private String File;
    /**
     * True only when the last pzgen call returned success; Gennm can return true while this is
     * false.
     */
    private boolean Generated;
    /**
     * Name of the PCML document that ProgramCallDocument resolves from the classpath to describe
     * the pzgen program and its parameters.
     */
    private String pcmlFile = "com.zerog.ia.installer.iseries.util.pzgen";
    /**
     * Rebuilt on every makePZGennmCall and kept afterwards, so the document from the last call
     * stays referenced.
     */
    private ProgramCallDocument pcmlDoc;

    public GenPTFnm()
    {
    }
    /**
     * The first argument becomes the PTF ID and the second the product ID, the same order the
     * three-argument constructors of PTFInfo and PTFLog use. Every value goes through an
     * upper-casing setter, so none may be null.
     */
    public GenPTFnm (String id,String PTFid,String rel)
    {
        this();
        setProductID(PTFid);
        setPTFID(id);
        setRelease(rel);
    }

    /**
     * Command-line driver: up to three optional arguments give the product ID, PTF ID and release,
     * with a built-in default for each missing one. The process exits with status 0 in every case.
     */
    public static void main(String[] args) {


        GenPTFnm Genfile = new GenPTFnm();
        if (args.length > 0 )
            Genfile.setProductID(args[0]);
        else
            Genfile.setProductID("1BARBPR");
        if (args.length > 1 )
            Genfile.setPTFID(args[1]);
        else
            Genfile.setPTFID("1BB0001");
        if (args.length > 2 )
            Genfile.setRelease(args[2]);
        else
            Genfile.setRelease("V1R1M0");

        System.out.println("Generating name for " + Genfile.getProductID()+ " PTF Id " + Genfile.getPTFID() + " release " + Genfile.getRelease());
        // The log and status steps run only when Gennm returns true and pzgen succeeded, because
        // they need the file and library names it fills in.
        if (Genfile.Gennm() && Genfile.Generated )
            {
            // The generated file and library names are handed to PTFLog, so pzlog receives the
            // names that pzgen produced.
            PTFLog Log = new PTFLog();
            Log.setProductID(Genfile.getProductID());
            Log.setPTFID(Genfile.getPTFID());
            Log.setRelease(Genfile.getRelease());
            Log.setLibName(Genfile.getLibName());
            Log.setFileName(Genfile.getFileName());
            System.out.println("Checking for " + Log.getProductID()+ " PTF Id " + Log.getPTFID() + " release " + Log.getRelease());
            System.out.println("File for PTF " + Log.getFileName() + " library " + Log.getLibName());
            Log.LogPTF();
            // The PTF ID comes first and the product ID second, as the PTFInfo constructor
            // expects.
            PTFInfo PTF = new PTFInfo(Log.getPTFID(),Log.getProductID(),Log.getRelease());
            System.out.println("Loaded status " + PTF.isLoaded());
            System.out.println("Savefile status " + PTF.SavfExists());
            System.out.println("Superseding PTF " + PTF.SupersedingPTF());
            }
        else
            System.out.println("Name was not generated");
        System.exit(0);
    }
    /**
     * Returns true when makePZGennmCall completes, even if pzgen reported failure, and returns
     * false only when it throws. Callers must also check Generated before using the names.
     */
    public boolean Gennm()
    {
        try
            {
            Generated = makePZGennmCall();
            if (Generated)
            {
            }
            return true;
            }
            catch ( Exception e)
            {
                return false;
            }
    }
    /**
     * When pzgen succeeds, sets File and Library and returns true. When it fails, prints the
     * program's messages and returns false. Any exception is printed and rethrown.
     */
    private boolean makePZGennmCall() throws Exception
    {
        boolean retval = false;

        try {
             i5OSObjectCoord e = new i5OSObjectCoord();
             AS400 sys = e.getAS400Object();
            pcmlDoc = new ProgramCallDocument(sys,this.pcmlFile);
            // The receiver length is set to the output size of the ReturnInfo structure, which
            // tells the program how large its result buffer is.
            pcmlDoc.setIntValue("pzgen.LengthofReceiver",
                pcmlDoc.getOutputsize("pzgen.ReturnInfo"));
            pcmlDoc.setValue("pzgen.PTFInformation.PID",this.productID);
            pcmlDoc.setValue("pzgen.PTFInformation.PTF_ID",  this.PTFID);
            pcmlDoc.setValue("pzgen.PTFInformation.Rls",  this.VRM);
            // NLV is always sent as four blanks.
            pcmlDoc.setValue("pzgen.PTFInformation.NLV","    ");
            if (pcmlDoc.callProgram("pzgen")) {
               this.File = (String)pcmlDoc.getValue("pzgen.ReturnInfo.Fil_Nam");
               this.Library = (String)pcmlDoc.getValue("pzgen.ReturnInfo.Lib_Nam");
               System.out.println("in GenPTFmn :: makePZGennmCall : "+this.File + " File "+this.Library+" Library");
               retval = true;
               }
            else {
                // On failure, every returned message except those with ID CPF0C1F is printed, and
                // File and Library keep their earlier values.
                AS400Message[] list = pcmlDoc.getMessageList("pzgen");
                String msgID = "";
                for (int i = 0; i < list.length; i++) {
                    msgID = list[i].getID();
                    if (!msgID.equals("CPF0C1F")) {
                        System.out.println(msgID + " - " +
                            list[i].getText());
                        }
                    }
                }
            } catch (Exception ex) {
            System.out.println("Exception on pzlog " + ex.getLocalizedMessage());
             ex.printStackTrace();
            throw ex;
            }
        return retval;
    }

    /**
     * Stores the value upper-cased, so "v1r1m0" is kept as "V1R1M0"; a null argument throws
     * NullPointerException.
     */
    public void setProductID(String PID )
    {
        this.productID = PID.toUpperCase();
    }

    public void setPTFID(String ID )
    {
        this.PTFID = ID.toUpperCase();
    }
    public void setRelease(String release )
    {
        this.VRM = release.toUpperCase();
    }
    public String getProductID()
    {
        return this.productID;
    }
    public String getPTFID()
    {
        return this.PTFID;
    }
    public String getRelease()
    {
        return this.VRM;
    }
    public String getLibName()
    {
        return this.Library;
    }
    public String getFileName()
    {
        return this.File;
    }
}
