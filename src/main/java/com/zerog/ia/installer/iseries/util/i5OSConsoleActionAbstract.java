package com.zerog.ia.installer.iseries.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileOutputStream;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.PreviousRequestException;
import com.zerog.ia.installer.actions.InstallConsoleAction;
import com.zerog.ia.installer.iseries.service.i5OSServiceImpl;
import com.zerog.util.TemporaryDirectory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * i5OSConsoleActionAbstract represents a console action that copies a save file
 * resource into a temporary file and runs the restore commands on it.
 */

public class i5OSConsoleActionAbstract extends InstallConsoleAction{

    
    private static final String copyright = "(C) Copyright Northwind Software 2007.";
	private int ccsid = 37;
	private long estimatedTimeToInstall;
	public static final String IA_OVERRIDE_PANEL = "IA_OS400_OVERRIDE_LIBS";
	public static final String IA_DEFAULT_PANEL = "IA_OS400_DEFAULT_LIBS";
	private int flushFactor, copyFactor, restoreFactor;
	public static String TEMPFILENAMEQSYSFORMAT = "QTEMP/QIATEMP";
	public static String TEMPFILENAMEIFSFORMAT = "/QSYS.LIB/QTEMP.LIB/QIATEMP.FILE";
	public static String i5Class = "com.zerog.ia.installer.iseries.service.i5OSServiceImpl";
	
	public String [] moreSaveParms ;
    public String [] moreRestoreParms = null;
    public boolean useTempFile = true;
	private int resourceIndex;
	
	public i5OSServiceImpl os = new i5OSServiceImpl();
	
	private static final String ARCHIVE_VAR_NAME =  "$ArchiveName$";
    /**
     * Set once when the class loads; diagnostic output appears only if the system property is
     * present at startup, whatever its value.
     */
    private static final boolean NOISY;
    
    static {
        boolean isNoisy = false;
        if (null != System.getProperty("debug.i5OSCustomConsoleActionAbstract")) {
             isNoisy = true;
        } //-- end if()
        NOISY = isNoisy;
    } //-- end-static
    
	public static void main(String[] args) throws ClassNotFoundException {
				
	}
	
	private static void debugMsg(String msg) {
		System.out.println("debug: " + msg);
	}
	
	public i5OSConsoleActionAbstract() {
	}
	
	/**
	 * generateRestoreCommand
	 * assemble RST command to be run
	 * @return RST command in string array 
	 */
	public String[] generateRestoreCommand() {
		return new String[0];
	}
	
	/**
	 * generateDeleteCommand
	 * assemble command to be run to clean up IFS,Qsys
	 * @return command in string array 
	 */
	public String[] generateDeleteCommand() {
		return new String[0];
	}
	
	public int getPositionofSaveCmd() {
		return 1;
	}
	
	public void setResourceIndex(int resourceIndex) {
		this.resourceIndex = resourceIndex;
	}
	
	public int getResourceIndex() {
		return resourceIndex;
	}

	public boolean setup() {

		return true;
	}
	
	public void executeConsoleAction() throws PreviousRequestException {
		debugMsg("Entering Install in ProductAbstract");
		
		performRestore();
		
		Runtime.getRuntime().gc();	
	}

	public InputStream getResourceInputStream() throws IOException {		
		return null;
	}
	public String getArchivedResourceName () {
			return "";
	}

	/**
	 * performRestore
	 * Copies the resource into a temp file and runs the restore commands on it.
	 */

	public void performRestore() {
		debugMsg("BuildAbstract:: entering performRestore");
		try {
			debugMsg("post i5OSService:: in performRestore");
			if (flushFactor + copyFactor + restoreFactor == 0) {
				int defaultFactor = 1;
			}
			// Delete the TempFile (Before Restore)
			deleteTempfile();

			// Read a resource and write to a temp file
			InputStream in = getResourceInputStream();
			int bufferSz = in.available();
			if (bufferSz <= 0) {
				bufferSz = 8192;
			}
			debugMsg("performRestore: bufferSize is :" + bufferSz);
			byte[] buffer = new byte[bufferSz];

			// Write the resource to a IFS file..
			IFSFile ifsTempFile = os.createIFSTempFile();
			String ifsTempFileName = ifsTempFile.getAbsolutePath();
			debugMsg("in performRestore :: ifsTempFileName is : "+ ifsTempFileName);
			IFSFileOutputStream out = new IFSFileOutputStream(ifsTempFile,
					-4, false, ccsid);

			// (The temp file copying and re-writing is only done
			// during a remote install)
			if (os.isInstallRemote()) {
				// On a remote install the resource is first copied to a local temporary file, then
				// read back into the IFS stream file.
				File tempFile = File.createTempFile("QIATEMP", ".tmp", new File(TemporaryDirectory
						.getSystemInstance().getAbsolutePath()));
				FileOutputStream fOut = new FileOutputStream(tempFile);
				debugMsg("Remote install - temporary outputfile: "+ tempFile.getAbsolutePath());
				int loopCount = 0;
				int cnt = in.read(buffer);
				while (cnt > 0) {
					if (NOISY) {
						System.out
								.println("writing temporary file data : "
										+ cnt + " bytes");
					}
					fOut.write(buffer, 0, cnt);

					cnt = in.read(buffer);
				}
				in.close();
				fOut.close();
				FileInputStream fIn = new FileInputStream(tempFile);
				cnt = fIn.read(buffer);
				while (cnt > 0) {
					if (NOISY) {
						System.out.println("Writing IFS data : " + cnt
								+ " bytes");
					}
					out.write(buffer, 0, cnt);
					cnt = fIn.read(buffer);
					loopCount++;
				}
				fIn.close();
				out.close();

			} else {
				int cnt = in.read(buffer);
				while (cnt > 0) {
					if (NOISY) {
						System.out
								.println("Writing IFS file data : " + cnt
										+ " bytes");
					}
					out.write(buffer, 0, cnt);
					cnt = in.read(buffer);
				}
				in.close();
				out.close();
			}

			String[] saveCommand = generateRestoreCommand();
			// The array holds one copy command, then the restore commands, then one delete
			// command; for example, two restore commands give four entries.
			String[] cmd = new String[2 + saveCommand.length];
			// copy the stream file into the QTEMP file
			cmd[0] = "CPYFRMSTMF" + " FROMSTMF('" + ifsTempFileName
					+ "')" + " TOMBR('" + TEMPFILENAMEIFSFORMAT + "')";
			int i = 1;
			// add the restore commands
			for (int m = 0; m < saveCommand.length; m++) {
				cmd[i] = saveCommand[m];
				debugMsg(cmd[i]);
				i++;
			} // -- end for(int m = 0; m < saveCommand.length; m++)

			// Now Add the command that deletes the QTEMP file
			// after the Restore is complete.
			cmd[i] = "DLTF" + " FILE(" + TEMPFILENAMEQSYSFORMAT + ")";
			
			// append the defaultRestoreParms + overridden restoreParms
			// to the RST command.
			String [] restoreCmdParms = getMoreRestoreParms();
			for (int e = 0; e < restoreCmdParms.length; e++) {
				// The extra restore parameters are appended to the first restore command, which
				// sits right after the copy command.
				cmd[1] = cmd[1] + " " + restoreCmdParms[e];
			}
			debugMsg(cmd[1]);
			// run the commands .
			AS400Message[] msgList = null;
			// Commands run in array order: the stream file is copied into QTEMP, then restored,
			// then the QTEMP file is deleted. Messages are checked after each command.
			for (int y = 0; y < cmd.length; y++) {
				os.runCLCommand(cmd[y]);
				msgList = os.getLastMessageArray();
				handleMessages(msgList);
			}
			// Finally Delete the flat file from IFS directory as well
			ifsTempFile.delete();
		} catch (Exception ee) {
			debugMsg(ee.getLocalizedMessage());
			// On any exception the QTEMP file is deleted again, so a failed restore does not leave
			// it behind.
			deleteTempfile();
		}
	}

	public boolean validateProperties(InstallerProxy ip) {

		return true;
	}
	
	/**
	 * Goes through the messages of the last command; messages of type 1 or 4
	 * are skipped and the listed message IDs are filtered out.
	 * 
	 * @param list messages returned by the last command
	 */
	public void handleMessages(AS400Message[] list)
			throws InstallException {

		// Messages with these IDs are not logged.
		String[] msgIDFilter = new String[] { "CPD377B", "CPF383E", "CPF3848",
				"CPF3773", "CPF2110" };
		for (int i = 0; i < list.length; i++) {
			String msgID = list[i].getID();
			String msgText = list[i].getText();
			int msgType = list[i].getType();
			String msg = msgID + " " + msgText;
			// Messages of type 1 and type 4 are skipped before the ID filter is checked.
			if ((msgType != 1) && (msgType != 4)) {
				boolean doLog = true;
				for (int m = 0; m < msgIDFilter.length; m++) {
					if (msgID.equals(msgIDFilter[m])) {
						doLog = false;
					}
				}
			}
		}
	}
	/**
	 * deleteTempfile - cleans up the QTEMP file
	 */
	private void deleteTempfile(){
		try {
			AS400 sys = i5OSObjectCoord.getAS400Object();
			CommandCall cmd = new CommandCall(sys);
			cmd.run("DLTF " + TEMPFILENAMEQSYSFORMAT);
		} catch (Exception E) {
			debugMsg(E.getLocalizedMessage());
		}
	}
	
	public String[] getLibsfromToken(String realval) {
			// Empty tokens are dropped, so "A;;B" yields {"A","B"} and an empty string yields an
			// empty array.
			StringTokenizer tokens = new StringTokenizer(realval, ";");
			String[] arr= new String[tokens.countTokens()];
			int i=0;
			while(tokens.hasMoreElements()){
				arr[i]= tokens.nextToken();	
				i++;
			}
				
			return arr;
	}

	@Override
	public long getEstimatedTimeToInstall() {
		return estimatedTimeToInstall;
	}
	
	@Override
	public long getEstimatedTimeToInstallSelf() {
		return estimatedTimeToInstall;
	}

	public void setMoreSaveParms(String [] moreParms){
		// Null is stored as an empty array; otherwise a copy is stored, so later changes to the
		// caller's array have no effect here.
		if(moreParms==null){
			this.moreSaveParms = new String [0];
			
		}else{
			String [] x = new String[moreParms.length];
			System.arraycopy(moreParms,0,x,0,moreParms.length);
			this.moreSaveParms = x;
		}
	}
	public String []getMoreSaveParms(){
		// Returns a copy, so callers cannot change the stored parameters through the result.
		if(moreSaveParms==null){
			return new String [0];
		}else{
			String [] x = new String [moreSaveParms.length];
			System.arraycopy(moreSaveParms,0,x,0,moreSaveParms.length);
			return x;
		}
	}
	public void setMoreRestoreParms(String[] moreParms){
		if(moreParms==null){
			this.moreRestoreParms = new String[0];
			
		}else{
			// The caller's array is stored as is, so changes made to it later show up in the
			// restore command.
			this.moreRestoreParms = moreParms;
			
		}
	}
	public String[] getMoreRestoreParms(){
		// Defaults are used only while the field is null. Passing null to setMoreRestoreParms
		// stores an empty array, so no defaults are applied afterwards.
		if(moreRestoreParms==null){
			this.moreRestoreParms = getDefaultRestoreParms();
		}
		return this.moreRestoreParms;
	}
	
	public String[] getDefaultRestoreParms(){
		return new String[0];
	}
	
	public static boolean canBeDisplayed() {
		return false;
	}
	
}
