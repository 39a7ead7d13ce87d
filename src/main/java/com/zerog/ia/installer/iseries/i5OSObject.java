/*
 * Defines an installer action that restores IBM i library objects from a save file into a target
 * library. The constructor creates a build service at design time and an i5OS service at run time,
 * and both getters recreate a missing service on demand. installSelf records whether the installer
 * is a merge module and, for a local install, loads install.properties before calling the
 * superclass install. getResolvedTargetLibrary reads that merge-module flag and those properties,
 * so it only consults install.properties after installSelf has run. performRestore pairs the
 * resolved library names with the names held by a static override panel shared by every instance,
 * creates any missing library, and only then calls the superclass restore.
 */
package com.zerog.ia.installer.iseries;

import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.QSYSObjectPathName;
import com.zerog.ia.api.pub.InstallException;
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

import java.beans.Beans;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import unnamed.Flexeraajd;
import unnamed.Flexeraak4;
import unnamed.Flexeraak5;
import unnamed.Flexeraak6;
import unnamed.Flexeraaky;
import unnamed.Flexeraauv;
import unnamed.Flexeraava;

/**
 * Wrapper of i5OSObject as an action
 */

public class i5OSObject extends i5OSActionServiceImpl {
	public final static String DESCRIPTION = IAResourceBundle.getValue("Installer.iseries.i5OSObject.visualName");
	public final static String TAG = DESCRIPTION + ": ";

	public final static String sourceLibraryEmptyError = IAResourceBundle.getValue("Designer.Dashboard.iseries.I5OSObjectView.sourceLibraryEmptyError");
	public static VariableFacade variables = VariableFacade.getInstance();
	
	/**
	 * Set once here and not read or changed anywhere in this class.
	 */
	private int statusCode = 98; 
	
	/**
	 * These names must match the getter and setter pairs below; getSerializableProperties returns
	 * them as the list of persisted properties.
	 */
	public static String SOURCE_LIBRARY_FIELD = "sourceLibrary";
	public static String TARGET_LIBRARY_FIELD = "targetLibrary";
	public static String TARGET_RELEASE_FIELD = "targetRelease";
	public static String SOURCE_OBJECT_FIELD = "sourceObjects";
	public static String OBJECT_TYPE_FIELD = "objectType";
	public static String ADDITIONAL_SAVE_PARAMETERS_FIELD = "additionalSaveParameters";
	public static String ADDITIONAL_RESTORE_PARAMETERS_FIELD = "additionalRestoreParameters";
	private boolean isMergeModule = false;
	/**
	 * Filled only by installSelf for a local merge-module install, and read by
	 * getResolvedTargetLibrary through keys of the form os400.libname.<library>.
	 */
	private Properties properties = new Properties();
	private String sourceLibrary = "";
	private String sourceObjects;
	private String objectType;
	/**
	 * The default starts with '*', so resolution falls back to the source library until a concrete
	 * library is set.
	 */
	private String targetLibrary = "*SAVLIB";
	private String targetRelease = "*CURRENT";
	private Boolean overrideValue;
	private boolean overrideFlag;
	private String additionalSaveParameters = "OPTION(*ALL) MBROPT(*MATCH)";
	private String additionalRestoreParameters = "";
	/**
	 * This field is static and is not assigned in this class, so newTargetLib returns null unless
	 * something else sets it.
	 */
	private static String[] newTargetLibs;
	/**
	 * A single panel is shared by all instances, so the tokenized library list from one
	 * performRestore stays in place until the next call replaces it.
	 */
	private static i5OSLibraryOverridePanel libraryOverridePanel = new i5OSLibraryOverridePanel();
	public static String ARCHIVED_RESOURCE_PREFIX = "i5OSObject";

	/**
	 * Both service fields are transient, so after deserialization they are null until
	 * getI5OSService or getI5BuildService recreates them.
	 */
	public transient i5OSService i5;
	public transient I5BuildService iseries;

	static {
		ClassInfoManager.aa(i5OSObject.class, DESCRIPTION, "com/zerog/ia/designer/images/actions/i5OSObject.png");
	}

	/**
	 * If the factory throws, the stack trace is printed and construction still completes with a
	 * null service, which the lazy getters try to create again later.
	 */
	public i5OSObject() {	
		 try {
	    		if (Beans.isDesignTime()) {
	    			this.iseries = getI5BuildService();
	    		} else {
	    			this.i5 = getI5OSService();
	    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.sourceObjects = "*ALL";
		this.objectType = "*ALL";
		this.restoreLibrary = "*SAVLIB";
	}

	/**
	 * The listener divides the event's al() value by totalSize and passes the float result to ab,
	 * so al() = 512 with totalSize = 2048 gives 0.25. Because the division is done in double, a
	 * totalSize of 0 yields infinity or NaN rather than an exception. The event is then forwarded
	 * to installPiece when one is given.
	 */
	public static Flexeraak5 installFile(
			java.io.InputStream in,
			Flexeraaky fileInstaller,
			InstallPiece installPiece,
			long totalSize)
			throws Flexeraak4, IOException {
		fileInstaller.ag(new Flexeraak6() {
			public void statusChanged(Flexeraak5 event) {
				event.ab((float) ((double) event.al() / totalSize));
				if (installPiece != null) {
					installPiece.processEvent(event);
				}
			}
		});
		return fileInstaller.ac(in);
	}

	/**
	 * FILE_SIZE_FIELD comes from the superclass; the override flag and the resolved library are
	 * not in this list, so they are not persisted through it.
	 */
	public static String[] getSerializableProperties() {
		return new String[] { SOURCE_LIBRARY_FIELD, TARGET_LIBRARY_FIELD, TARGET_RELEASE_FIELD, SOURCE_OBJECT_FIELD, OBJECT_TYPE_FIELD, ADDITIONAL_SAVE_PARAMETERS_FIELD, ADDITIONAL_RESTORE_PARAMETERS_FIELD, FILE_SIZE_FIELD};
	}
	
	/**
	 * Indicates whether or not this action can be displayed in the action-addition pulldown menu.
	 * @return a boolean value indicating whether or not this action can be displayed.
	 */
	public static boolean canBeDisplayed() {
		return Flexeraajd.ae(Flexeraajd.bi);
	}
	
	/**
	 * Method returns the display name of the action. 
	 * At design time it shows the source library, otherwise the resolved target library.
	 */
	public String getVisualNameSelf() {
		
		if (Beans.isDesignTime()){
		    return getDesignVisualName();
		} else {
		    return getVisualLibraryName();
		}
	}

	/**
	 * Both calls go through the full resolution; with a starred target library the first call
	 * stores the result, so the second call returns the stored value.
	 */
	private String getVisualLibraryName(){
	    if (this.getResolvedTargetLibrary().equals("")){
	        return DESCRIPTION;
	    } else {
	        return this.getResolvedTargetLibrary();
	    }
	}
	
	/**
	 * An empty source library shows the error text in its place, for example DESCRIPTION followed
	 * by ": " and the sourceLibraryEmptyError message.
	 */
	private String getDesignVisualName(){
	    return DESCRIPTION + ": " + ((this.getSourceLibrary().equals("")) ? sourceLibraryEmptyError : this.getSourceLibrary());
	}
	
	public boolean hasInstallPermissions() {
		return canBeDisplayed();
	}

	/**
	 * Passes the installer on to the superclass.
	 * @param installer the installer.
	 */
	public void setInstaller(Installer installer) {
		super.setInstaller(installer);
	}

	/**
	 * A message describing the action to be performed.
	 * @return the message describing the action to be performed.
	 */
	public String getLogDescription() {
		// The tag text from af is followed by sourceObjects with installer variables substituted,
		// so a value such as *ALL appears as it is.
		return Flexeraava.af(TAG,26) + variables.substitute(this.sourceObjects);
	}

	/**
	 * Loads the merge module properties when installing locally, then runs the install
	 * and returns its status.
	 */
	public IAStatus installSelf() throws Exception {
		IAStatus status = null;
		// This flag must be set before getResolvedTargetLibrary runs, because that method consults
		// the properties only for merge modules.
		this.isMergeModule = getInstaller().getIsMergeModule();
		super.setifsTempFile(null);

		debugMsg("in install: i5OSObject");
		
		String pathToProps = System.getProperties().getProperty("prop.user.dir");
		debugMsg("in getResolvedTargetLibrary :: pathToProps : " + pathToProps);	
		
		try {
			// The properties are loaded only for a local merge-module install. A missing file
			// throws FileNotFoundException, so super.install is skipped and the method returns
			// status code 97 after logging.
			if ( !getI5OSService().isInstallRemote() && this.isMergeModule ) 
			{	
				File propertiesFile = new File(pathToProps, "install.properties");
				debugMsg("in getResolvedTargetLibrary :: propertiesFile : " + propertiesFile.getAbsolutePath());
				FileInputStream fIn =  new FileInputStream(propertiesFile);
			
				properties.load(fIn);
				
			}
			status = super.install(new InstallerProxy(getInstaller()));
			//Garbage collection after the install
			Runtime.getRuntime().gc();
		} catch (Exception xe) {
			// A status already returned by super.install is kept even if a later step throws;
			// otherwise a new status with code 97 is built.
			if (status == null) {
				status = new IAStatus(this,97);
			}
			Flexeraauv.at(xe.getLocalizedMessage(), xe);
		}
		return status;
	}

	public InputStream getResourceInputStream() throws IOException {
		String name = this.getArchivedResourceName();
		// The resource is looked up under the same name that getArchivedResourceName builds, which
		// is the prefix followed by the source library.
		return ZGExternalMediaLoader.aa().ae(name).getInputStream();
	}

	/**
	 * method determines whether or not this action is in a valid state.
	 */
	public boolean isInInvalidState() {
		// The action counts as invalid when either the source library or the target release is an
		// empty string; other fields are not checked.
		return (getSourceLibrary().equals("") || this.getTargetRelease().equals(""));
	}

		
	/***
	 * Nothing is zipped for this action.
	 */
	public void executeZipTo(ZGBuildOutputStream jarStream, Hashtable entries) {
		return;
	}
	
	public String getTargetRelease() {
		return targetRelease;
	}

	public void setTargetRelease(String targetRelease) {
		this.targetRelease = targetRelease;
	}
	
	public String[] getMoreRestoreParms() {
		return  Flexeraava.ab(variables.substitute(getAdditionalRestoreParameters())," ");
	}
	
	public String[] getMoreSaveParms() {
		return moreSaveParms;
	}
	
    public String getArchivedResourceName() {
    	// For example, a source library of APPLIB gives i5OSObjectAPPLIB; setSourceLibrary
    	// upper-cases the value, so case differences are removed before this name is built.
    	return ARCHIVED_RESOURCE_PREFIX + getSourceLibrary();
   }


	public void setMoreSaveParms(String[] moreSaveParms) {
		this.moreSaveParms = moreSaveParms;
	}
	private String restoreLibrary = null;
	
	public String getRestoreLibrary() {
		return restoreLibrary;
	}

	public void setRestoreLibrary(String restoreLib) {
		this.restoreLibrary = restoreLib;
	}

	public String getTargetLibrary() {
		return targetLibrary;
	}

	/**
	 * Resolution order: an explicit or kept resolvedTargetLibrary wins, then the $ResolvedLibrary$
	 * variable, then a fresh resolve. Once this object with a starred target library has resolved,
	 * the library is kept in resolvedTargetLibrary and its later calls return the same library.
	 */
	public String getResolvedTargetLibrary() {
	debugMsg("in getResolvedTargetLibrary :: targetLibrary : " + targetLibrary);
		
		if (this.resolvedTargetLibrary != null) {
			return this.resolvedTargetLibrary;
		} else if ( variables.getVariable("$ResolvedLibrary$") != null )
			{
				debugMsg("in resolveTargetLibrary :: variables.getVariable : " + variables.getVariable("$ResolvedLibrary$"));
				return (String)variables.getVariable("$ResolvedLibrary$");
				
		}
		
		try {
			
			// The properties are read only after installSelf has set isMergeModule for a local
			// install; before that this block does nothing.
			if ( !getI5OSService().isInstallRemote() && this.isMergeModule )
			{
				String defaultLibrary = null;
				// For a concrete target library such as APPLIB, with the property
				// os400.libname.APPLIB=PRODLIB, an override from APPLIB to PRODLIB is registered
				// before resolveLib is called below.
				if ( !targetLibrary.startsWith("*") ) {
					defaultLibrary = properties.getProperty("os400.libname." + targetLibrary);
					
					if ( defaultLibrary != null ) {
						i5OSLibraryBaseOverride.addOverride(targetLibrary, defaultLibrary);
					}
				}
				else 
				{					
					if ( defaultLibrary != null ) 
					{
						i5OSLibraryBaseOverride.addOverride(sourceLibrary, defaultLibrary);
					}
					
					defaultLibrary = properties.getProperty("os400.libname." + sourceLibrary);
						
				}
			}			
			
		} catch (Exception xe) {
			xe.printStackTrace();
		}
		
		debugMsg("in resolveTargetLibrary :: sourceLibrary : " + sourceLibrary);

		String resolvedTargetLibrary;

		// We have to resolve and override if the user entered specifies any entry
		if ( !targetLibrary.startsWith("*") ) {
			debugMsg("in resolveTargetLibrary :: !targetLibrary : " + properties.getProperty("os400.libname." + sourceLibrary));

			// The concrete-library result is not stored, so every call substitutes variables and
			// resolves again, unlike the starred branch, which stores its result.
			resolvedTargetLibrary = i5OSLibraryBaseOverride.resolveLib(variables.substitute(targetLibrary));		
			
		} else {			
			// if no override had been done it will resolve anyway
			resolvedTargetLibrary = i5OSLibraryBaseOverride.resolveLib(sourceLibrary);
			this.resolvedTargetLibrary = resolvedTargetLibrary;
		}
		
		debugMsg("in resolveTargetLibrary :: resolvedTargetLibrary : " + resolvedTargetLibrary);

		return resolvedTargetLibrary;
	}

	/**
	 * Follows the same two branches as getResolvedTargetLibrary but skips the $ResolvedLibrary$
	 * variable and the properties lookup, and never stores its result.
	 */
	public String getResolvedTargetLibraryold() {
		
		if (this.resolvedTargetLibrary != null) {
			return this.resolvedTargetLibrary;
		}

		String resolvedTargetLibrary = null;
		
		Properties properties = new Properties();
		
		debugMsg("in resolveTargetLibrary :: targetLibrary : " + targetLibrary);
		debugMsg("in resolveTargetLibrary :: sourceLibrary : " + sourceLibrary);
		
		//We have to resolve and override if the user entered specifies any entry
		if ( !targetLibrary.startsWith("*") ) {
			resolvedTargetLibrary = i5OSLibraryBaseOverride.resolveLib(variables.substitute(targetLibrary));
		} else {			
			// if no override had been done it will resolve anyway
			resolvedTargetLibrary = i5OSLibraryBaseOverride.resolveLib(sourceLibrary);
		}
		
		debugMsg("in resolveTargetLibrary :: resolvedTargetLibrary : " + resolvedTargetLibrary);

		return resolvedTargetLibrary;
	}

	public void setResolvedTargetLibrary(String resolvedTargetLibrary) {
		this.resolvedTargetLibrary = resolvedTargetLibrary;
	}

	private String resolvedTargetLibrary;
	
	public String getResourceName() {
		return DESCRIPTION;
	}

	public String getResourceType() {
		return "iseries";
	}

	public void setAdditionalRestoreParameters(String additionalRestoreParameters) {
		this.additionalRestoreParameters = additionalRestoreParameters;
	}
	
	public String getAdditionalSaveParameters() {
		return additionalSaveParameters;
	}
	public void setAdditionalSaveParameters(String additionalSaveParameters) {
		this.additionalSaveParameters = additionalSaveParameters;
	}
	public String getAdditionalRestoreParameters() {
		return additionalRestoreParameters;
	}

	
	public String getInstallStatusMessage() {		
		return IAResourceBundle.getValue("Designer.Dashboard.iseries.I5OSObjectView.obj_inst");
	}
	
	public String getUninstallStatusMessage() {		
		return IAResourceBundle.getValue("Designer.Dashboard.iseries.I5OSObjectView.obj_uninst");
	}
		
	public String[] generateRestoreCommand() {
		
		debugMsg("in generateRestoreCommand");
		
		String[] cmds = new String[1];
		// With source library MYLIB resolving to NEWLIB, the command is RSTOBJ OBJ(*ALL)
		// DEV(*SAVF) SAVF(...) SAVLIB(MYLIB) RSTLIB(NEWLIB). OBJ is fixed at *ALL, so
		// sourceObjects and objectType do not affect this command.
		cmds[0] = "RSTOBJ OBJ(*ALL) DEV(*SAVF) SAVF(" + TEMPFILENAMEQSYSFORMAT + ") SAVLIB("+ sourceLibrary +") RSTLIB("+ getResolvedTargetLibrary()+ ")";
		return cmds;
	}

	
    public I5BuildService getI5BuildService() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		// Creates the service only once per instance and reuses it after that.
		if ( iseries == null )
			iseries = I5BuildServiceFactory.newInstance();
		return iseries;
	}
	
    public i5OSService getI5OSService() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		if ( i5 == null ) {
			i5 = i5OSServiceFactory.newInstance();
		}		
		
		return i5;
	}

	
	public String[] generateDeleteCommand() {
		return null;
	}
	
public String[] getDefaultRestoreParms() {
		
		return new String[] {"OPTION(*ALL)", "MBROPT(*MATCH)"};
	}
	 
	public IAStatus performRestore(InstallerProxy ip)
		throws InstallException {
	
		int retValue = 1 ;
		
		// The override flag follows whether a resolved library is present; it is set before the
		// library list is tokenized.
		if ( this.getResolvedTargetLibrary() != "" && this.getResolvedTargetLibrary() != null ) {		
			this.setOverrideBoolean(true);			
		} else {
			this.setOverrideBoolean(false);			
		}	
		
			
		 try {
			 	
			   	// A starred target such as *SAVLIB means the source library names are tokenized as
			   	// the defaults; otherwise the target library names are.
			   	if ( targetLibrary.startsWith("*") )
			   		libraryOverridePanel.tokenizeList(sourceLibrary);
			   	else
			   		libraryOverridePanel.tokenizeList(targetLibrary);
			   
				
				String[] oldLibraries = libraryOverridePanel.getDefaultLibnames();
				String question="";
				// The resolved library string is split on spaces and paired, by position, with the
				// default library names. If there are fewer tokens than names, nextToken throws;
				// the catch below logs it and returns an error status without restoring.
				StringTokenizer st = new StringTokenizer(this.getResolvedTargetLibrary()," "); 
	            
				debugMsg("i5OSObjectBuilder :: performRestore : " + this.sourceLibrary + " : sourceLibrary");
					
				 for ( int i=0; i< oldLibraries.length; i++)   
					{
						String newLibrary = st.nextToken();
						libraryOverridePanel.overrideLibrary(oldLibraries[i],newLibrary);
						
						 //__________________________________________________________________________
						   // If the default folder does not exist, this will create it.
						   //__________________________________________________________________________
						   QSYSObjectPathName pathName1 = new QSYSObjectPathName("QSYS",newLibrary, "LIB");
						   // This uses the i5 field directly rather than getI5OSService, so a null
						   // service raises an exception that the catch below turns into status
						   // code 97. The QSYS path has the form /QSYS.LIB/NEWLIB.LIB.
						   IFSFile folderObject =
						                new IFSFile(i5.geti5(), pathName1.getPath());
						   if (!folderObject.exists()) 
						   {
							   // CRTLIB runs only for a library that is missing, so an existing
							   // library is reused as it is.
							   i5.runCLCommand("CRTLIB LIB(" + newLibrary + ")");
						   }			   
					}	
			
			} catch (Exception xe) {
				Flexeraauv.at(xe.getLocalizedMessage(), xe);
				return new IAStatus(this, 97);
			}
		 
		 // The restore runs only when the override and library creation above succeeded.
		 return super.performRestore(ip);
			
		}
	
	public String getSourceObjects() {
		return sourceObjects;
	}

	public void setSourceObjects(String sourceObjects) {
		// Upper-casing makes a null argument throw NullPointerException; the same holds for the
		// other upper-casing setters below.
		this.sourceObjects = sourceObjects.toUpperCase();
	}

	public String getObjectType() {
		return objectType;
	}
	
	/**
	 * Built from overrideFlag rather than overrideValue; both setters keep the two fields in step.
	 */
	public Boolean getOverride() {
		if(this.overrideFlag) {
		return Boolean.TRUE;
		}	else {
			return Boolean.FALSE;
		}
	}
	
	
	public boolean getOverrideBoolean() {
		return this.overrideFlag;
	}
	
	public void setObjectType(String objectType) {
		this.objectType = objectType.toUpperCase();
	}

	public String getSourceLibrary() {
		return sourceLibrary;
	}

	public void setOverride(Boolean overrideFlag) {
		this.overrideValue = overrideFlag;
		// A null argument throws NullPointerException here, after overrideValue has already been
		// set to null.
		this.overrideFlag = overrideFlag.equals(Boolean.TRUE);
	}
	
	public void setSourceLibrary(String sourceLibrary) {
		this.sourceLibrary = sourceLibrary.toUpperCase();
	}

	public void setTargetLibrary(String targetLibrary) {
		this.targetLibrary = targetLibrary.toUpperCase();
	}

	 public String[] newTargetLib() {
			
		  if ( newTargetLibs != null ) { 
			  
			  	return newTargetLibs;
			  	
		  }
		  
		  return null;
	  }
		
	 /**
	  * Keeps the primitive flag and the Boolean value in step, so getOverride and
	  * getOverrideBoolean always agree after this call.
	  */
	 public void setOverrideBoolean(boolean arg) {
		
		 this.overrideFlag = arg; 
		 
		 if ( arg == true ) {
			 this.overrideValue = Boolean.TRUE;
		 } else {
			 this.overrideValue = Boolean.FALSE;
		 }
	 }
	
	
	
}
