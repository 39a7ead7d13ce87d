/*
 * Installs and runs a program on an IBM i system as an installer action. At install time
 * installSelf normalizes and substitutes the parameter list, quotes it for CL, restores the
 * program from an archived save file into QTEMP, and then calls that QTEMP copy. The bytes travel
 * from the archived resource (prefix plus program name) to an IFS temporary stream file, then into
 * the save file QTEMP/ISJE2, and RSTOBJ unpacks them into QTEMP. Getters pass the stored values
 * through the shared static VariableFacade and setters uppercase them, so variables resolve when
 * the values are read. The constructor obtains the build service at design time and the runtime
 * service otherwise; restoreProgram and callProgram only use the runtime one.
 */
package com.zerog.ia.installer.iseries;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileOutputStream;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.builder.I5BuildService;
import com.zerog.ia.builder.I5BuildServiceFactory;
import com.zerog.ia.installer.IAStatus;
import com.zerog.ia.installer.InstallPiece;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.iseries.service.i5OSActionServiceImpl;
import com.zerog.ia.installer.iseries.service.i5OSService;
import com.zerog.ia.installer.iseries.service.i5OSServiceFactory;
import com.zerog.ia.installer.util.ClassInfoManager;
import com.zerog.ia.installer.util.VariableFacade;
import com.zerog.resources.ZGBuildOutputStream;
import com.zerog.resources.ZGExternalMediaLoader;
import com.zerog.util.IAResourceBundle;
import com.zerog.util.ZGUtil;

import java.beans.Beans;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

import unnamed.Flexeraajd;
import unnamed.Flexeraak4;
import unnamed.Flexeraak5;
import unnamed.Flexeraak6;
import unnamed.Flexeraaky;
import unnamed.Flexeraava;

public class i5OSProgram extends i5OSActionServiceImpl {
    public static final String PGM_NAME_EMPTY_ERROR;
    public static final String PGM_LIB_EMPTY_ERROR;
    private int errorStatus;
    public static final String DESCRIPTION;
    public static final String TAG;
    public static String PROGRAM_NAME_PARAMETERS_FIELD;
    public static String PROGRAM_LIB_PARAMETERS_FIELD;
    public static String TARGET_RELEASE_FIELD;
    public static String PARM_LIST_FIELD;
    /**
     * Transient, so neither service is serialized with the action; the constructor fills only one
     * of the two, chosen by Beans.isDesignTime().
     */
    public transient i5OSService i5;
    public transient I5BuildService iseries;
    private final String empty;
    private final boolean debugEnabled;
    private final int ccsid;
    /**
     * Built by installSelf as space-led, single-quoted tokens and placed inside PARM(...) by
     * callProgram and generateRestoreCommand.
     */
    private String resolvedParms;
    public static VariableFacade variableFacade;
    private String pgmName;
    private String pgmLib;
    private String targetRelease;
    private String parmList;
    public static String TEMP_SAVF_NAME;
    public static String TEMP_SAVF_PATH;
    private String emptyValue;
    public static String ARCHIVED_RESOURCE_PREFIX;

    /**
     * A failure to create the service is printed and swallowed, which leaves the field null;
     * targetRelease defaults to *CURRENT and the other strings to empty.
     */
    public i5OSProgram() {
        super();
        this.errorStatus = 98;
        this.empty = "";
        this.debugEnabled = (System.getProperty("debug.i5OSProgram") != null);
        this.ccsid = 37;
        this.resolvedParms = "";
        this.pgmName = "";
        this.pgmLib = "";
        this.targetRelease = "*CURRENT";
        this.parmList = "";
        this.emptyValue = "";
        try {
            if (Beans.isDesignTime()) {
                this.iseries = this.getI5BuildService();
            } else {
                this.i5 = this.getI5OSService();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both values are checked after variable substitution, so a variable that resolves to empty
     * also counts as invalid; the library is not checked.
     */
    public boolean isInInvalidState() {
        return this.getPgmName().equals("") || this.getTargetRelease().equals("");
    }

    /**
     * Returns status 99 when restore and call both succeed; any exception becomes status 97 with
     * the localized iseries error text. Tokens are appended to the current resolvedParms, which
     * the constructor sets to empty.
     */
    public IAStatus installSelf() throws Exception {
        Object resource = null;
        String verReq = "";
        String mjRel = "";
        super.setifsTempFile(null);
        final InstallerProxy ip = new InstallerProxy(super.af);
        final IAStatus result = new IAStatus(this, 99);
        try {
            // Both the "$/$" and "$\$" markers become a plain "/" before variables are
            // substituted.
            this.parmList = ZGUtil.replaceAll(this.parmList, "$/$", "/");
            this.parmList = ZGUtil.replaceAll(this.parmList, "$\\$", "/");
            final String substitutedParms = com.zerog.ia.installer.iseries.i5OSProgram.variableFacade.substitute(this.parmList);
            this.setParmList(substitutedParms);
            // quoted parameter lists are passed through unchanged, otherwise each token is quoted
            if (substitutedParms.indexOf(39) != -1) {
                this.resolvedParms = substitutedParms;
            }
            else {
                // Splitting on single spaces means "A B" yields " 'A' 'B'", and a list containing
                // an apostrophe (char 39) skips this quoting.
                final StringTokenizer st = new StringTokenizer(substitutedParms, " ");
                while (st.hasMoreTokens()) {
                    this.resolvedParms = this.resolvedParms + " '" + st.nextToken() + '\'';
                }
                this.debugMsg("in i5OSProgram setup() : parmList " + this.parmList + " :: resolvedParms " + this.resolvedParms);
            }
            // The restore must come first, because the CALL targets the copy restored into QTEMP.
            this.restoreProgram();
            this.callProgram();
        }
        catch (Exception e) {
            if (this.debugEnabled) {
                System.out.println(e.getLocalizedMessage());
            }
            return new IAStatus(this, IAResourceBundle.getValue("Installer.iseries.error"), 97, "");
        }
        return result;
    }

    /**
     * Deletes the program from its saved library rather than from QTEMP.
     */
    public String[] generateDeleteCommand() {
        final String[] cmdArray = { "QSYS/DLTPGM PGM(" + this.getPgmLib() + "/" + this.getPgmName() + ")" };
        return cmdArray;
    }

    public static boolean canBePostAction() {
        return true;
    }

    public static boolean canBePreAction() {
        return true;
    }

    public static boolean canBePreUninstallAction() {
        return true;
    }

    public static boolean canBePostUninstallAction() {
        return true;
    }

    public void executeZipTo(final ZGBuildOutputStream zgbos, final Hashtable versionReq) {
    }

    public static boolean canBeDisplayed() {
        // Display permission is decided entirely by this delegated check; hasInstallPermissions
        // reuses it.
        return Flexeraajd.ae(Flexeraajd.bi);
    }

    public String getVisualNameSelf() {
        return Beans.isDesignTime() ? this.getDesignTimeVisualName() : this.getRuntimeVisualName();
    }

    /**
     * At run time the resolved program name is shown, or the generic description if it is empty;
     * at design time the empty-name error text is shown instead.
     */
    private String getRuntimeVisualName() {
        return this.getPgmName().equals("") ? i5OSProgram.DESCRIPTION : this.getPgmName();
    }

    private String getDesignTimeVisualName() {
        return com.zerog.ia.installer.iseries.i5OSProgram.DESCRIPTION + ": " + (this.getPgmName().equals("") ? com.zerog.ia.installer.iseries.i5OSProgram.PGM_NAME_EMPTY_ERROR : this.getPgmName());
    }

    public boolean hasInstallPermissions() {
        return canBeDisplayed();
    }

    public void setInstaller(final Installer installer) {
        super.setInstaller(installer);
    }

    /**
     * Names of the bean properties to persist, including the file size field inherited from the
     * base class.
     */
    public static String[] getSerializableProperties() {
        final String[] inheritProps = { i5OSProgram.PROGRAM_NAME_PARAMETERS_FIELD, i5OSProgram.PROGRAM_LIB_PARAMETERS_FIELD, i5OSProgram.TARGET_RELEASE_FIELD, i5OSProgram.PARM_LIST_FIELD, i5OSActionServiceImpl.FILE_SIZE_FIELD };
        return inheritProps;
    }

    /**
     * Registers a listener that sets on each event the ratio of the event's al() value to
     * totalSize, for example 512 over 2048 gives 0.25, and forwards the event to pieceConstructor
     * when it is not null; the result comes from creator.ac(is).
     */
    public static Flexeraak5 installFile(final InputStream is, final Flexeraaky creator, final InstallPiece pieceConstructor, final long totalSize) throws Flexeraak4, IOException {
        creator.ag(new Flexeraak6() {
            public void statusChanged(final Flexeraak5 event) {
                event.ab((float)((double)event.al() / totalSize));
                if (pieceConstructor != null) {
                    pieceConstructor.processEvent(event);
                }
            }
        });
        return creator.ac(is);
    }

    public String getResourceName() {
        return i5OSProgram.DESCRIPTION;
    }

    public String getResourceType() {
        return "iseries";
    }

    /**
     * Lazily creates the service on first use and reuses it after that; getI5OSService follows the
     * same pattern for the runtime service.
     */
    public I5BuildService getI5BuildService() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        if (this.iseries == null) {
            this.iseries = I5BuildServiceFactory.newInstance();
        }
        return this.iseries;
    }

    private i5OSService getI5OSService() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        if (this.i5 == null) {
            this.i5 = i5OSServiceFactory.newInstance();
        }
        return this.i5;
    }

    /**
     * Looks up the entry named by getArchivedResourceName through the external media loader, so
     * the program name must resolve to the name it was archived under.
     */
    public InputStream getResourceInputStream() throws IOException {
        final String zipEntryName = this.getArchivedResourceName();
        return ZGExternalMediaLoader.aa().ae(zipEntryName).getInputStream();
    }

    public String getLogDescription() {
        // Prefixes the formatted tag to the substituted program name for the install log.
        return Flexeraava.af(i5OSProgram.TAG, 26) + i5OSProgram.variableFacade.substitute(this.pgmName);
    }

    private void restoreProgram() throws Exception {
        if (this.debugEnabled) {
            System.out.println("in rstPgm");
        }
        try {
            if (this.debugEnabled) {
                System.out.println("in rstPgm: i5.geti5() pre");
            }
            // Called before the copy; its result is not kept here.
            this.i5.geti5();
            final InputStream in = this.getResourceInputStream();
            // The stream is copied in 1024-byte chunks until read returns zero or -1.
            final byte[] data = new byte[1024];
            int bytesRead = 0;
            // copy the archived save file into a temporary IFS stream file
            final IFSFile ifsTempFile = super.i5.createIFSTempFile();
            final String tempSavfPath = ifsTempFile.getAbsolutePath();
            // Opened with append set to false and CCSID 37, matching the ccsid field.
            final IFSFileOutputStream stream = new IFSFileOutputStream(ifsTempFile, -4, false, 37);
            bytesRead = in.read(data);
            while (bytesRead > 0) {
                stream.write(data, 0, bytesRead);
                bytesRead = in.read(data);
            }
            in.close();
            stream.close();
            if (this.debugEnabled) {
                System.out.println("in rstPgm: i5.geti5() post");
            }
            // The order matters: copy the stream file into the QTEMP/ISJE2 save file, restore
            // every object saved from the program library into QTEMP, then delete the save file.
            final String[] commands = { "CPYFRMSTMF FROMSTMF('" + tempSavfPath + "') TOMBR('/QSYS.LIB/QTEMP.LIB/ISJE2.FILE')", "RSTOBJ OBJ(*ALL) DEV(*SAVF) SAVF(QTEMP/ISJE2) SAVLIB(" + this.getPgmLib() + ") RSTLIB(QTEMP)", "DLTF QTEMP/ISJE2" };
            for (int x = 0; x < commands.length; ++x) {
                if (this.debugEnabled) {
                    System.out.println(commands[x]);
                }
                final AS400Message[] messages = this.i5.runCLCommand(commands[x]);
                for (int y = 0; y < messages.length; ++y) {
                    final String msgID = messages[y].getID();
                    final String text = messages[y].getText();
                    final int type = messages[y].getType();
                    final String msgStr = msgID + " " + text;
                    if (this.debugEnabled) {
                        System.out.println(msgStr);
                    }
                    // The four listed message IDs are tolerated, and so are message types 1 and 4.
                    // Any other message first deletes the save file and then aborts with "ID
                    // text". The IFS temporary file is deleted only after all three commands
                    // finish.
                    if (!msgID.equals("CPD377B") && !msgID.equals("CPF383E") && !msgID.equals("CPF3848") && !msgID.equals("CPF3773") && type != 1 && type != 4) {
                        this.i5.runCLCommand("DLTF QTEMP/ISJE2");
                        throw new Exception(msgStr);
                    }
                }
            }
            ifsTempFile.delete();
        }
        catch (Exception e) {
            if (this.debugEnabled) {
                System.out.println(e.getLocalizedMessage());
            }
            // Every failure, including those raised above, is rethrown wrapped, and installSelf
            // turns it into status 97.
            throw new Exception(e);
        }
    }

    public String[] generateRestoreCommand() {
        // Uses the save file name QTEMP/QIATEMP instead of ISJE2 and depends on resolvedParms
        // having been built beforehand.
        final String[] restorePgmCommand = { "RSTOBJ OBJ(*ALL) DEV(*SAVF) SAVF(" + i5OSProgram.TEMP_SAVF_NAME + ") SAVLIB(" + this.getPgmLib() + ") RSTLIB(QTEMP)", "CALL PGM(QTEMP/" + this.getPgmName() + ") PARM(" + this.resolvedParms + ")" };
        return restorePgmCommand;
    }

    private void callProgram() throws Exception {
        try {
            this.parmList.split(" ");
            // Calls the restored QTEMP copy rather than the program in its own library.
            final String callPgmCommand = "CALL PGM(QTEMP/" + this.getPgmName() + ") PARM(" + this.resolvedParms + ")";
            final AS400Message[] messageList = this.i5.runCLCommand(callPgmCommand);
            this.debugMsg("in i5OSProgram : callPgm messageList has " + messageList.length + " entries");
            for (int x = 0; x < messageList.length; ++x) {
                final String msgID = messageList[x].getID();
                final String text = messageList[x].getText();
                final int type = messageList[x].getType();
                final String msgStr = msgID + " " + text;
                if (this.debugEnabled) {
                    System.out.println("in messageList : " + msgStr);
                }
                // A message of any type other than 1 or 4 ends the call with an exception carrying
                // "ID text".
                if (type != 1 && type != 4) {
                    throw new Exception(msgStr);
                }
            }
        }
        catch (Exception e) {
            if (this.debugEnabled) {
                this.debugMsg("General exception " + e.getLocalizedMessage());
            }
            if (e instanceof Exception) {
                throw e;
            }
            throw new Exception(e.getLocalizedMessage());
        }
    }

    public void setPgmName(final String str) {
        // The name is stored uppercased, so a non-null argument is required; the same holds for
        // the library and release setters.
        this.pgmName = str.toUpperCase();
        this.debugMsg("i5OSProgramAction: setPgmName post" + this.pgmName);
    }

    public String getPgmName() {
        // Substitution happens on every read, so later changes to installer variables are
        // reflected.
        return com.zerog.ia.installer.iseries.i5OSProgram.variableFacade.substitute(this.pgmName);
    }

    public void setPgmLib(final String str) {
        this.pgmLib = str.toUpperCase();
        this.debugMsg("in i5OSProgram: setPgmLib post" + this.pgmLib);
    }

    public String getPgmLib() {
        return com.zerog.ia.installer.iseries.i5OSProgram.variableFacade.substitute(this.pgmLib);
    }

    public String getTargetRelease() {
        return com.zerog.ia.installer.iseries.i5OSProgram.variableFacade.substitute(this.targetRelease);
    }

    public void setTargetRelease(final String str) {
        this.targetRelease = str.toUpperCase();
    }

    public String getParmList() {
        return com.zerog.ia.installer.iseries.i5OSProgram.variableFacade.substitute(this.parmList);
    }

    public void setParmList(String str) {
        // Collapses a doubled space before trimming, so "  A  B " becomes "A B".
        final String trimmed = str.trim();
        for (int x = 0; x < trimmed.length() - 1; ++x) {
            if (trimmed.substring(x, x + 2).compareTo("  ") == 0) {
                str = trimmed.replaceFirst("  ", " ");
            }
        }
        this.debugMsg("in i5OSProgram: setParmList : " + str);
        this.parmList = str.trim();
    }

    public String toString() {
        return IAResourceBundle.getValue("Designer.Dashboard.iseries.I5OSProgramView.pgm_Desc");
    }

    public void setResolveParms(final String resolved) {
        // Replaces the quoted list directly, and the CALL commands use the new value as given.
        this.resolvedParms = resolved;
    }

    public String getArchivedResourceName() {
        this.debugMsg("in i5OSProgram: getArchivedResourceName " + this.getPgmName());
        // For example, a program named MYPGM yields the entry name "i5OSProgramMYPGM".
        return i5OSProgram.ARCHIVED_RESOURCE_PREFIX + this.getPgmName();
    }

    static {
        PGM_NAME_EMPTY_ERROR = IAResourceBundle.getValue("Designer.Dashboard.iseries.I5OSProgramView.PgmNameEmptyError");
        PGM_LIB_EMPTY_ERROR = IAResourceBundle.getValue("Designer.Dashboard.iseries.I5OSProgramView.PgmLibEmptyError");
        DESCRIPTION = IAResourceBundle.getValue("Installer.iseries.i5OSProgram.visualName");
        TAG = i5OSProgram.DESCRIPTION + ": ";
        i5OSProgram.PROGRAM_NAME_PARAMETERS_FIELD = "pgmName";
        i5OSProgram.PROGRAM_LIB_PARAMETERS_FIELD = "pgmLib";
        i5OSProgram.TARGET_RELEASE_FIELD = "targetRelease";
        i5OSProgram.PARM_LIST_FIELD = "parmList";
        i5OSProgram.variableFacade = VariableFacade.getInstance();
        // The temporary save file used by generateRestoreCommand, together with its IFS path form.
        i5OSProgram.TEMP_SAVF_NAME = "QTEMP/QIATEMP";
        i5OSProgram.TEMP_SAVF_PATH = "/QSYS.LIB/QTEMP.LIB/QIATEMP.FILE";
        i5OSProgram.ARCHIVED_RESOURCE_PREFIX = "i5OSProgram";
        // Registers the class with its description and designer icon path so that it can be listed
        // as an action.
        ClassInfoManager.aa(i5OSProgram.class, i5OSProgram.DESCRIPTION, "com/zerog/ia/designer/images/actions/i5OSProgram.png");
    }
}
