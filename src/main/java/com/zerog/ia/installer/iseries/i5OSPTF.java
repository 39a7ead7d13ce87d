/*
 * Builds and tracks the IBM i command strings that carry program temporary fixes (PTFs) for one
 * licensed product from a build system to a target system. At build time, generateSaveCommand
 * copies each listed PTF into its own save file in a scratch library and saves that library into a
 * temporary save file. At install time, installSelf resolves installer variables and the release
 * level, and generateRestoreCommand queries the target through the product-info service to decide,
 * per PTF, whether to load it, copy its save file and apply it. That restore pass fills the shared
 * fields ptfsLoaded, ptfsWithSavf, savfNames, libNames and savedPtfCount. postInstall,
 * generateDeleteCommand and the variables exported by installSelf all read those fields, so they
 * only see results after the restore pass has run on the same object or after the setters have
 * refilled them.
 */
package com.zerog.ia.installer.iseries;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.builder.I5BuildService;
import com.zerog.ia.builder.I5BuildServiceFactory;
import com.zerog.ia.installer.IAStatus;
import com.zerog.ia.installer.InstallPiece;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.iseries.service.i5OSActionServiceImpl;
import com.zerog.ia.installer.iseries.service.i5OSProductInfoService;
import com.zerog.ia.installer.iseries.service.i5OSProductInfoServiceFactory;
import com.zerog.ia.installer.iseries.service.i5OSService;
import com.zerog.ia.installer.iseries.service.i5OSServiceFactory;
import com.zerog.ia.installer.util.ClassInfoManager;
import com.zerog.ia.installer.util.DependenciesPropertyData;
import com.zerog.ia.installer.util.VariableFacade;
import com.zerog.resources.ZGBuildOutputStream;
import com.zerog.resources.ZGExternalMediaLoader;
import com.zerog.util.IAResourceBundle;
import com.zerog.util.ZGUtil;
import com.zerog.util.zip.ZipCreator;

import java.beans.Beans;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.Flexeraajd;
import unnamed.Flexeraak4;
import unnamed.Flexeraak5;
import unnamed.Flexeraak6;
import unnamed.Flexeraaky;
import unnamed.Flexeraal5;
import unnamed.Flexeraauv;
import unnamed.Flexeraava;

/**
 * Action with two service roles: a build service used in the designer, and i5OSService plus the
 * product-info service used on the target system.
 */
public class i5OSPTF extends i5OSActionServiceImpl {

	/**
	 * Shared by all instances; it substitutes variables in the PTF ID list and in the additional
	 * restore parameters.
	 */
	public static VariableFacade variableFacade = VariableFacade.getInstance();
    public static final String PTF_NOT_SPECIFIED = IAResourceBundle.getValue("Designer.Dashboard.iseries.I5OSPTFView.PTFEmptyError");	
    public static final String DESCRIPTION = IAResourceBundle.getValue("Installer.iseries.i5OSPTF.visualName");
    /**
     * Prefix used by getLogDescription.
     */
    public static final String TAG = DESCRIPTION + ": ";
    /**
     * Transient, so Java serialization excludes these service handles; only one of i5 and iseries
     * is created by the no-argument constructor, depending on Beans.isDesignTime.
     */
    public transient i5OSService i5;
    public transient I5BuildService iseries;
    public transient i5OSProductInfoService sysInfo;
    
	/**
	 * Property names returned by getSerializableProperties; ARCHIVED_RESOURCE_PREFIX is not a
	 * property but the start of the archived resource name.
	 */
	public static String 
		PRODUCT_ID_PARAMETERS_FIELD = "productId",
		PTF_ID_PARAMETERS_FIELD = "ptfID",
		TARGET_RELEASE_FIELD="targetRelease",
		DELAY_APPLY_FIELD="delayApply",
		RELEASE_LEVEL_FIELD="releaseLvl",
		ADDITIONAL_SAVE_PARMS_FIELD = "additionalSaveParms",
		ADDITIONAL_RESTORE_PARMS_FIELD = "additionalRestoreParms",
		ARCHIVED_RESOURCE_PREFIX = "i5OSPTF";
	
	/**
	 * Value of DELAYED(...) in both the APYPTF and the RMVPTF command.
	 */
	private String delayApply = "*NO";
	private String additionalSaveParms = "";
	private String additionalRestoreParms = "";
	/**
	 * Configured PTF IDs, in order; every generated command list follows this order.
	 */
	private String [] ptfIds = {};
	private String releaseLvl;
	// target library for saving PTFs
	private String targetLibrary="QPPKPZLIB";
	/**
	 * Passed as TGTRLS on the SAVLIB command so the saved library can be restored on that release.
	 */
	private String targetRelease;

	private String [] ptfsWithSavf = {}; // ptf ids that needs cleanup
	private String [] ptfsLoaded = {}; // ptfs to apply

	/**
	 * Parallel to ptfsWithSavf: index n holds the file and library that sysInfo reported for the
	 * n-th copied PTF; only the first savedPtfCount slots are filled.
	 */
	private String [] savfNames = {};
	private String [] libNames = {};

	/**
	 * Index of the last filled slot in the restore command array; each new command pre-increments
	 * it, since slot 0 always holds RSTLIB.
	 */
	private int restoreCmdIndex = 0;
	/**
	 * Number of PTFs copied into a system save file during the last restore pass; postInstall
	 * loops up to this count.
	 */
	private int  savedPtfCount = 0;
	private final boolean readyFlag = true;

	private String productId;
	
	public static boolean canBeDisplayed() {
		return Flexeraajd.ae(Flexeraajd.bi);
	}

	private int errorStatusCode = 98;
	
	static {
		ClassInfoManager.aa(i5OSPTF.class, DESCRIPTION, "com/zerog/ia/designer/images/actions/i5OSPTF.png");
	}	

    /**
     * Service creation failures are printed, not thrown, so the object is still built but with a
     * null service. releaseLvl starts as *ONLY, which installSelf later replaces with the running
     * system's version string.
     */
    public i5OSPTF() {

        try {
            if ( Beans.isDesignTime() ) {
                this.iseries = getI5BuildService();
            } else {
                this.i5 = getI5Service();
            }

        } catch( Exception e ) {
            e.printStackTrace();
        }
		targetRelease = "*CURRENT";
        releaseLvl = "*ONLY";
		productId="";
		String ptfID="";
		String targetPtf="";
	}
    
	/**
	 * Unlike the no-argument constructor, this one leaves productId, releaseLvl and targetRelease
	 * null.
	 */
	public i5OSPTF(i5OSService service) {
		super(service);
	}


    /**
     * Lazily creates the runtime service once and reuses it on later calls.
     */
    private i5OSService getI5Service() throws InstantiationException, IllegalAccessException, ClassNotFoundException {

        if ( i5 == null ) {
            i5 = i5OSServiceFactory.newInstance();
        }

        return i5;
    }

    /**
     * Lazily creates the product-info service once; every command builder and postInstall share
     * this instance and reset its product, release and PTF before each query.
     */
    private i5OSProductInfoService getSysInfoService()
    	throws InstantiationException, IllegalAccessException, ClassNotFoundException {
  
		if ( sysInfo == null ) {
			sysInfo = i5OSProductInfoServiceFactory.newInstance();
		}
		
		return sysInfo;
    }

	/**
	 * FILE_SIZE_FIELD is not declared in this class; it comes from a supertype.
	 */
	public static String[] getSerializableProperties() {
		return new String[] {
		    PRODUCT_ID_PARAMETERS_FIELD,
		    PTF_ID_PARAMETERS_FIELD,
			TARGET_RELEASE_FIELD,
			DELAY_APPLY_FIELD,
			ADDITIONAL_SAVE_PARMS_FIELD,
			ADDITIONAL_RESTORE_PARMS_FIELD,
		    RELEASE_LEVEL_FIELD,
		    FILE_SIZE_FIELD
		};
	}

    public String generateSavingMessage(String system) {
        return "Saving PTFs for Product " + productId + " from system " + system.toUpperCase() + "...";
    }

    /**
     * Layout is fixed and sized by getNumberSaveCmds: DLTLIB, CRTLIB, one CPYPTF per PTF, SAVLIB,
     * DLTLIB. With two PTFs this gives six commands, and SAVLIB sits at index 4, the value
     * getPositionofSaveCmd returns.
     */
    public String[] generateSaveCommand() {

        String [] cmds = new String[getNumberSaveCmds()];

		int c=0;

		// Deleting first removes any leftover copy of the scratch library so CRTLIB can start from
		// an empty one.
		cmds[c++]= "QSYS/DLTLIB " + targetLibrary;
		cmds[c++]= "QSYS/CRTLIB " + targetLibrary + " ASP(1)";

        // Each PTF gets its own save file named Q plus the PTF ID; LODPTF and CPYPTF in the
        // restore pass read from that same name.
        for( int i = 0; i < ptfIds.length; i++, c++ ) {
            cmds[c] = "CPYPTF LICPGM(" + productId + ") FROMDEV(*SERVICE) TODEV(*SAVF) "
                    + "SELECT(" + ptfIds[i] + ") TOSAVF(" + targetLibrary + "/Q" + ptfIds[i]
                    + ") COVER(*NO)";
        }

        cmds[c]= "SAVLIB LIB(" + targetLibrary + ") TGTRLS(" + targetRelease + ") DEV(*SAVF) " + "SAVF(" + i5OSActionServiceImpl.TEMPFILENAMEQSYSFORMAT + ")";
		c++;
        cmds[c]= "DLTLIB " + targetLibrary;

        return cmds;
    }
	/**
	 * Lazily creates the build-time service once and caches it in the transient field.
	 */
	public I5BuildService getI5BuildService() throws InstantiationException, IllegalAccessException, ClassNotFoundException	{
    
		if ( iseries == null ) {
			iseries = I5BuildServiceFactory.newInstance();
		}
		
		return iseries;
	}

	/**
	 * Builds the commands that restore the saved library and load, copy
	 * and apply the PTFs.
	 */
	public String [] generateRestoreCommand() {
		System.out.println ("In generateRestoreCommad");
		// Worst case is two commands per PTF (LODPTF and CPYPTF) plus RSTLIB, APYPTF and DLTLIB;
		// for two PTFs that is seven slots, and the array is trimmed before it is returned.
		String [] cmds = new String[(ptfIds.length*2)+3]; // restore library, {loadptf,copyptf}*PTFs, apply, delete library.
		try {
			this.sysInfo = getSysInfoService();
		} 
		catch(Exception e ) {
            e.printStackTrace();
        }
		
		
		// Scratch arrays sized for the worst case; only their filled prefixes are copied into the
		// fields afterwards.
		String [] ptfsSavf = new String[this.ptfIds.length];
		String [] ptfLoaded = new String[this.ptfIds.length];
		this.savfNames = new String[this.ptfIds.length];
		this.libNames = new String[this.ptfIds.length];
		debugMsg("setting #of PTFs " + this.ptfIds.length);
		debugMsg("setting product id " + this.productId);
		debugMsg("setting Release " + this.releaseLvl);
		sysInfo.setProductID(this.productId);
		sysInfo.setRelease(this.releaseLvl);
		
		String  applyPTF = new String ("QSYS/APYPTF LICPGM(" +this.productId+") SELECT(");
		
		cmds[0]= "QSYS/RSTLIB SAVLIB("+ this.targetLibrary+") DEV(*SAVF) SAVF("+ i5OSActionServiceImpl.TEMPFILENAMEQSYSFORMAT+")";
		int i= 0;
		this.savedPtfCount= 0;
		this.restoreCmdIndex =0;
		int loadCount = 0;
		for (i=0;i<ptfIds.length;i++){
				
			debugMsg("in i5OSPTFBuilder :: generateRestoreCommand : ptfID[i]" +this.ptfIds[i]);
			// retrievePTFInfo must run after setPTFID and before isLoaded, SavfExists and
			// CanbeApplied, which all report on the PTF last retrieved.
			sysInfo.setPTFID(this.ptfIds[i]);
				
			sysInfo.retrievePTFInfo();
				
			// A PTF that is not loaded gets a LODPTF from its Q-named save file and is also added
			// to the apply list.
			if (!sysInfo.isLoaded()) {
				debugMsg("PTF is loaded" + sysInfo.isLoaded());
				this.restoreCmdIndex++;
				cmds[this.restoreCmdIndex] ="QSYS/LODPTF LICPGM(" +this.productId+")"+" DEV(*SAVF) SELECT("+
				this.ptfIds[i]+") SPRPTF(*APYPERM) RLS("+this.releaseLvl+") SAVF("+this.targetLibrary+"/Q"+this.ptfIds[i]+')';
				ptfLoaded[loadCount] = this.ptfIds[i];
				loadCount++;
				if (i!=0)
					applyPTF += " ";
				applyPTF += this.ptfIds[i];
				debugMsg(cmds[this.restoreCmdIndex]);
			}
				
		/*
		 * Copy PTFs without a save file on the system.
		 * The save file in the target library is named Qptfid.
		 */
		
			if (!sysInfo.SavfExists()) {
					
				ptfsSavf[this.savedPtfCount] = this.ptfIds[i];
				sysInfo.setPTFID(this.ptfIds[i]);
				// retrieveGenInfo supplies the library and file name used as the TOSAVF
				// destination and kept for postInstall.
				sysInfo.retrieveGenInfo();
				this.restoreCmdIndex++;

				cmds[this.restoreCmdIndex] = "QSYS/CPYPTF LICPGM("+this.productId+")"+" FROMDEV(*SAVF) TODEV(*SAVF) SELECT("+
											this.ptfIds[i]+") FROMSAVF("+this.targetLibrary+"/Q"+this.ptfIds[i]
											+") TOSAVF("+sysInfo.getLibName()+'/'+sysInfo.getFileName()+")"+
											" RLS("+this.releaseLvl+')';
				debugMsg(cmds[this.restoreCmdIndex]);
				
				// Stored at the same index as ptfsSavf so each copied PTF stays paired with its
				// save file and library.
				this.savfNames[this.savedPtfCount] = sysInfo.getFileName();

				this.libNames[this.savedPtfCount] = sysInfo.getLibName();

				this.savedPtfCount++;
				}
				
				// A PTF already added to ptfLoaded as not loaded is not added again when it
				// is also applicable, so it appears once in the APYPTF SELECT list.
				if (sysInfo.CanbeApplied() && (loadCount == 0 || !this.ptfIds[i].equals(ptfLoaded[loadCount-1]))) {
					ptfLoaded[loadCount] = this.ptfIds[i];
					loadCount++;
					applyPTF += " " +this.ptfIds[i];
				}
			}
				
				// End of PTFs copy
				
			if (loadCount >0){
				this.ptfsLoaded = new String[loadCount];
				System.arraycopy(ptfLoaded, 0, this.ptfsLoaded, 0, loadCount);
				applyPTF +=") APY(*TEMP) DELAYED("+this.delayApply+") IPLAPY(*YES *APYPERM) RLS("+this.releaseLvl+')';
				this.restoreCmdIndex ++;
				cmds[this.restoreCmdIndex] =applyPTF;
			}

			debugMsg("Number of PTFs copied" +this.savedPtfCount);
			
			// When nothing was copied, ptfsWithSavf keeps whatever value it held before this pass.
			if (this.savedPtfCount >0){
				this.ptfsWithSavf = new String[this.savedPtfCount];
				System.arraycopy(ptfsSavf, 0, this.ptfsWithSavf, 0, this.savedPtfCount);
			}
			// Last command removes the restored scratch library.
			this.restoreCmdIndex++;
			cmds[this.restoreCmdIndex]= "QSYS/DLTLIB " +  this.targetLibrary;
			// Trims to the filled slots; with two PTFs where one needs loading and only that one
			// is applicable, the result is RSTLIB, LODPTF, APYPTF, DLTLIB.
			String [] realCmds = new String[this.restoreCmdIndex+1];
			System.arraycopy(cmds, 0, realCmds, 0, (this.restoreCmdIndex+1));
			
			return realCmds;
							
	}

	/**
	 * getResourceInputStream opens the resource under this name, so it changes whenever ptfIds
	 * changes.
	 */
	public String getArchivedResourceName() {
		return ARCHIVED_RESOURCE_PREFIX+Flexeraava.aa(this.ptfIds,"_");
	}

	/**
	 * Builds at most two commands, RMVPTF for ptfsLoaded followed by DLTPTF for ptfsWithSavf, and
	 * returns an empty array when neither has entries. When i5 is null no system query is made,
	 * and every listed PTF is included.
	 */
	public String [] generateDeleteCommand() {
		
		
		try {
			this.sysInfo = getSysInfoService();
		} 
		catch( Exception e ) {
            e.printStackTrace();
        }
		
		String [] cmds = {};
		sysInfo.setProductID(this.productId);
		sysInfo.setRelease(this.releaseLvl);
	
			debugMsg("In generateDeleteCommand");
			debugMsg("product id " + this.productId);
			if (this.ptfsLoaded.length>0)
				System.out.println("ptfs loaded " + this.ptfsLoaded[0]);
			if (this.ptfsWithSavf.length>0)
				System.out.println("ptfs with savefile "+ this.ptfsWithSavf[0]);
			else 
				debugMsg("No savefiles");
		
			// The closing part of RMVPTF is added only if at least one PTF was selected, counted
			// in j.
			String  RemovePTF = new String ("QSYS/RMVPTF LICPGM(" +this.productId+") RLS("+this.releaseLvl+") SELECT(");
			
			int j= 0;
			for (int i=0;i<this.ptfsLoaded.length;i++){

				sysInfo.setPTFID(this.ptfsLoaded[i]);
				
				if (i5!=null) {
					sysInfo.retrievePTFInfo();
								
					debugMsg(this.ptfsLoaded[i]);
					// Only PTFs the system reports as removable are added.
					if (sysInfo.CanbeRemoved()){
						if (j!=0)
							RemovePTF += " ";
						RemovePTF += this.ptfsLoaded[i];
						j++;
					}
				}
				else {
					RemovePTF += " " + this.ptfsLoaded[i];
					j++;
				}
			}

			
			if (j>0) {
				RemovePTF +=") RMV(*PERM) DELAYED("+this.delayApply+")";
			}
			debugMsg(RemovePTF);

			// DLTPTF lists only PTFs whose save file still exists on the system, counted in k.
			int k= 0;
			String DeleteSavefiles = new String("DLTPTF PTF(");
			for (int i=0;i< this.ptfsWithSavf.length;i++){
				
				sysInfo.setPTFID(this.ptfsWithSavf[i]);
				
				if (i5!=null) {	
					
					sysInfo.retrievePTFInfo();
					debugMsg(this.ptfsWithSavf[i]+" SavfExists? "+ sysInfo.SavfExists());
					if (sysInfo.SavfExists()) {
						if (i!=0)
							DeleteSavefiles +=" ";
						DeleteSavefiles += this.ptfsWithSavf[i]; 
						k++;
					}
				}
				else {
					DeleteSavefiles += " " + this.ptfsWithSavf[i];
					k++;
				}

			}

			if (k>0){
				DeleteSavefiles+=") LICPGM("+this.productId+") RLS("+this.releaseLvl+')';
				debugMsg(DeleteSavefiles);
			}

			// RMVPTF always comes before DLTPTF when both are present.
			if ((j>0)&& (k>0)){
				cmds = new String[2];
				cmds[0] = RemovePTF;
				cmds[1] = DeleteSavefiles;
			}else if (j>0) {
				debugMsg(RemovePTF);
				cmds = new String[1];
				cmds[0] = RemovePTF;
			}
			else if (k>0) {
				cmds = new String[1];
				cmds[0] = DeleteSavefiles;
			}

			return cmds;
	}
	
	public String getInstallStatusMessage() {
		return IAResourceBundle.getValue("Designer.Dashboard.iseries.I5OSPTFView.ptf_inst");
	}

	public String getUninstallStatusMessage() {
		return IAResourceBundle.getValue("Designer.Dashboard.iseries.I5OSPTFView.ptf_uninst");
	}
	
	/**
	 * Null becomes an empty string; any other value is uppercased.
	 */
	public void setProductId(String string) {
        if ( string == null ) {
            productId = "";
        } else {
            productId = string.toUpperCase();
        }
	}
	
	public String getProductId() {
		return productId;
	}

	public void setReleaseLvl(String string) {
        if ( string == null ) {
            releaseLvl = "";
        } else {
            releaseLvl = string.toUpperCase();
        }
	}
	
	public String getReleaseLvl() {
		return releaseLvl;
	}
	
	/**
	 * Splits on single spaces, so "A  B" gives A, an empty entry and B; trailing empty entries are
	 * dropped by String.split.
	 */
	public void setPtfID(String ptfID) {
		
		// ptfID string has multiple PTF ID
		
		if (ptfID == null)
			this.ptfIds = new String[0];
		else
			this.ptfIds = ptfID.split(" ");
	}

	/**
	 * Copies the array, so later changes to the caller's array do not affect this action.
	 */
	public void setPtfID(String[] ptfID) {

		// ptfID string has an array of multiple PTF ID
		
		if (ptfID == null)
			this.ptfIds = new String[0];
		else {
			this.ptfIds = new String[ptfID.length];
			System.arraycopy(ptfID,0,this.ptfIds,0,ptfID.length);
		}
	}
	
	/**
	 * Returns a copy, so callers cannot change the stored list.
	 */
	public String [] getPTFID() {
		
		if (this.ptfIds == null)
			return new String[0];

		String [] retArray = new String[this.ptfIds.length];
		
		System.arraycopy(this.ptfIds,0,retArray,0,this.ptfIds.length);

		return retArray;
	}

	public void setPtfsLoaded(String[] ptfs){

		if (ptfs == null)
			this.ptfsLoaded = new String[0];
		else {
			this.ptfsLoaded = new String[ptfs.length];
			System.arraycopy(ptfs,0,this.ptfsLoaded,0,ptfs.length);
		}	
	}
	

	/**
	 * Accepts the space-separated form that joinPtfIds produces.
	 */
	public void setPtfsLoaded(String ptfs) {
		if (ptfs == null)
			this.ptfsLoaded = new String[0];
		else
			this.ptfsLoaded = ptfs.split(" "); //array of ptf that where loaded on
	}
	

	
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public String[] getPtfsLoaded(){
		return this.ptfsLoaded;
	}
	

	/**
	 * Joins the IDs with single spaces and trims the result, giving an empty string when there are
	 * none.
	 */
	public String getPtfID() {
		
		String strReturn="";
		
		for ( int i =0 ; i < this.ptfIds.length; i++)
			strReturn += this.ptfIds[i]+" ";
		
		return strReturn.trim();
	}
	public void setPtfsWithsavf(String[] ptfs){

		if (ptfs == null)
			this.ptfsWithSavf = new String[0];
		else {
			this.ptfsWithSavf = new String[ptfs.length];
			System.arraycopy(ptfs,0,this.ptfsWithSavf,0,ptfs.length);
		}	
	}

	public void setPtfsWithsavf(String ptfs){

		if (ptfs == null)
			this.ptfsWithSavf = new String[0];
		else
			this.ptfsWithSavf = ptfs.split(" ");
	}

	public String[] getPtfsWithsavf(){
		return this.ptfsWithSavf;
	}
	
	public String getTargetLibrary(){
		return targetLibrary;
	}
	
	public void setDelayApply(String val) {
		this.delayApply = val.toUpperCase();
	}
	
	/** Returns the DELAYED value used when applying and removing the PTFs.
	 * @return delayed value
	 **/
	public String getDelayApply() {
		return delayApply;
	}	
	
	public void setTargetRelease(String val) {
		this.targetRelease = val.toUpperCase();
	}
	
	public String getTargetRelease(){
		return targetRelease;
	}
	
	/**
	 * Matches the layout of generateSaveCommand: four fixed commands plus one CPYPTF per PTF.
	 */
	public int getNumberSaveCmds() {
		return ptfIds.length+4;
	}
	
	public String getResourceName() {
		return DESCRIPTION;
	}
	
	public String getResourceType() {
		return "iseries";
	}
	
  /**
   * Resolves installer variables in the PTF IDs, product, release, delay and target release before
   * calling the inherited install. It then stores the tracking arrays as space-joined variables
   * for uninstall.
   */
  public IAStatus installSelf() throws Exception {

	IAStatus iaStatus = null;

	File ifsTempFile = null;
	String concatVRM = "";

	String vrm = "V";
	String rrm = "R";
	String mrm = "M";
	String temp = "";
	String stringVRM = "";
	
	super.setifsTempFile(null);
	
    try {
		debugMsg("entering install in i5OSPTF");

		InstallerProxy instPrx = new InstallerProxy(af);
		
		this.setPtfID(variableFacade.substitute(this.getPtfID()));

		this.setProductId(instPrx.substitute(this.getProductId()));
		
			 // *ONLY, compared without regard to case after substitution, means the release of the
			 // running system is used.
			 if (instPrx.substitute(this.getReleaseLvl()).equalsIgnoreCase("*ONLY")) {

			 	try {
			 	int VRM = i5.geti5().getVRM();
	
			 	// The hex form is padded with one leading zero when shorter than six characters.
			 	// Example: "70500" becomes "070500"; each leading zero of a pair is skipped, so
			 	// the pairs 07, 05, 00 give V7, R5, M0.
			 	stringVRM = Integer.toHexString(VRM);
	
				if (stringVRM.length()<6)
					stringVRM = "0"+stringVRM;
	
				debugMsg("in i5OSPTF  stringVRM " + stringVRM);
			 	// builds e.g. V7R5M0 from the hex VRM digits
			 	for (int j=0; j < 3 ;j++)
			 	{
			 		if (j==0) 
			 			temp = vrm;
			 		
			 		if (j==1)
			 			temp = rrm;
				 		
			 		if (j==2)
			 			temp = mrm;
			 		
				 	for(int k=0 ;k<2 ;k++){
				 		if (k==0) {
				 			if (stringVRM.substring(k+(j*2),k+(j*2)+1).compareTo("0")!=0)
				 				concatVRM = concatVRM + temp.concat(stringVRM.substring(k+(j*2),k+(j*2)+2));
				 		}
				 		else
				 			concatVRM = concatVRM + temp.concat(stringVRM.substring(k+(j*2),k+(j*2)+1));
			 	}
			 	} 
				debugMsg("in i5OSPTF  concatVRM final " + concatVRM);
			}catch(Exception ex){
				iaStatus.appendStatus(new Exception());
			}
		
				// The computed string replaces *ONLY and is used as RLS in every later command.
				this.setReleaseLvl(concatVRM);	 
			}
			else 
				this.setReleaseLvl(instPrx.substitute(this.getReleaseLvl()));
			
			this.setDelayApply(instPrx.substitute(this.getDelayApply()));

			this.setTargetRelease(instPrx.substitute(this.getTargetRelease()));

		debugMsg("in install: i5OSPTF");
		// The returned status becomes the method's result unless an exception occurs.
		iaStatus = super.install(instPrx);
		Runtime.getRuntime().gc();
	
//		Set the variables for uninstalling
		
		instPrx.setVariable("PtfsLoaded",joinPtfIds(this.ptfsLoaded));
		instPrx.setVariable("PtfsWithsavf",joinPtfIds(this.ptfsWithSavf));
		instPrx.setVariable("SavfName",joinPtfIds(this.savfNames));
		instPrx.setVariable("LibName",joinPtfIds(this.libNames));
		
	}catch (Exception ex ) {
		// An existing status is kept; a new one with code 97 is made only when none was set yet.
		if (iaStatus == null) {
			iaStatus = new IAStatus(this, 97);
		}
		Flexeraauv.at(ex.getLocalizedMessage(), ex);
	}

	return iaStatus;
}

	/**
	 * Index of SAVLIB within generateSaveCommand. With three PTFs the count is 7 and the position
	 * is 5, after DLTLIB, CRTLIB and three CPYPTF commands.
	 */
	public int getPositionofSaveCmd() {
		return getNumberSaveCmds()-2;
	}
	
	/**
	 * Only acts when the restore pass on this object copied PTFs. Each copied PTF is sent to
	 * sysInfo with its save file and library, and LogPTF is then called.
	 */
	public void postInstall() {
		
		debugMsg("In PostInstall step");
		if (0 < this.savedPtfCount) {		
			try {
				this.sysInfo = getSysInfoService();
				sysInfo.setProductID(this.productId);
				sysInfo.setRelease(this.releaseLvl);
			} 
			catch( Exception e ) {
				e.printStackTrace();
			}	

			for (int i=0;i<this.savedPtfCount;i++) {
			sysInfo.setPTFID(this.ptfsWithSavf[i]);
			sysInfo.setFileName(this.savfNames[i]);
			sysInfo.setLibName(this.libNames[i]);
			sysInfo.LogPTF();
			}
		}
	}

	/**
	 * Joins with single spaces and no trailing space; an empty array gives an empty string.
	 */
	private String joinPtfIds(String [] ptfIds) {
		String s="";
			
		for (int i =0; i < ptfIds.length ; i++){
			s+=ptfIds[i];
			if (i!=ptfIds.length-1)
				s +=" ";
		}
		return s;

	}
	
	public String getAdditionalRestoreParms() {
		return additionalRestoreParms;
	}
	
	public void setAdditionalRestoreParms(String additionalRestoreParms) {
		this.additionalRestoreParms = additionalRestoreParms;
	}
	
	public String getAdditionalSaveParms() {
		return additionalSaveParms;
	}
	
	public void setAdditionalSaveParms(String additionalSaveParms) {
		this.additionalSaveParms = additionalSaveParms;
	}
    
	/**
	 * Adds pcml.zip from the ibm/os400/res resource directory as a dependency, in addition to what
	 * the superclass zips.
	 */
	public void zipCustomCodeSelf(ZipCreator creator) {
		super.zipCustomCodeSelf(creator);
		Vector vector = new Vector();
		vector.add(new DependenciesPropertyData("pcml.zip", ZGUtil.getResourceDirectory() + File.separator+ "ibm" + File.separator + "os400" + File.separator + "res"));
		Flexeraal5.ac(creator, this, vector);

	}

	/**
	 * Variables in the additional restore parameters are substituted before the value is handed on
	 * with a space separator.
	 */
	public String[] getMoreRestoreParms() {
		String s = variableFacade.substitute(this.getAdditionalRestoreParms());
		return Flexeraava.ab(s," ");
	}
        @Override
        public String getVisualNameSelf() {
            // In the designer the label shows all IDs, or the empty-list error text; at run time
            // it shows only the first ID, or DESCRIPTION when there are none.
            return Beans.isDesignTime() ? this.getPtfDescription() : this.getPtfVisualName();
        }
        
        private String getPtfVisualName() {
            return this.getPTFID().length == 0 ? DESCRIPTION: this.getPTFID()[0];
        }
        
        private String getPtfDescription() {
            return DESCRIPTION + ": " + (this.getPtfID().equals("") ? PTF_NOT_SPECIFIED : this.getPtfID());
        }
        
    @Override
        public boolean hasInstallPermissions() {
            // Install permission follows the same check as canBeDisplayed.
            return canBeDisplayed();
        }
    
         public void setInstaller(Installer installer) {
             super.setInstaller(installer);
         }
         
         /**
          * Attaches a listener to the extractor, then extracts the stream. For each status event,
          * the listener divides a value from the event by totalSize in double arithmetic to avoid
          * integer division and narrows the ratio to float. It then forwards the event to piece
          * when piece is not null.
          */
         public static Flexeraak5 installFile(InputStream inputstream, Flexeraaky extractor, final InstallPiece piece, final long totalSize) throws Flexeraak4, IOException
        {
        extractor.ag(new Flexeraak6() {
            public void statusChanged(Flexeraak5 event)
            {
                event.ab((float)((double)event.al() / (double)totalSize));
                if(piece != null)
                    piece.processEvent(event);
            }
                       
        });
        Flexeraak5 result = extractor.ac(inputstream);
        return result;
    }
         
        @Override
        public String getLogDescription()
    {
        return Flexeraava.af(TAG, 26);
    }
        
@Override
    public InputStream getResourceInputStream() throws IOException
    {
        // Uses the same name as the archive produced for this PTF list, so the ID list must match
        // the one used at build time.
        String s = getArchivedResourceName();
        return ZGExternalMediaLoader.aa().ae(s).getInputStream();
    }
    
	public void executeZipTo(ZGBuildOutputStream buildoutputstream, Hashtable hashtable) {
	
	}

    /**
     * Invalid when the product, the PTF list or the target release is empty; getPtfID returns an
     * empty string when no IDs are set.
     */
    public boolean isInInvalidState()
    {
        return this.getProductId().equals("") || this.getPtfID().equals("") || this.getTargetRelease().equals("");
    }
}
