/*
 * Runs as an install or uninstall action that asks a registered-application list service for
 * entries matching optional product, component and feature names, optionally keeps only those
 * whose release compares to a target version in the chosen way, and writes the results into two
 * installer variables. installSelf validates the settings, resets both variables, substitutes each
 * enabled criterion, then calls queryRegisteredApps and setInstanceVariables in that order. The
 * list service and the i5OS service it wraps are created lazily and are transient, so they are not
 * saved with the configured properties. Variable substitution and writing go through one static
 * VariableFacade shared by all instances.
 */
package com.zerog.ia.installer.iseries;

import com.zerog.ia.installer.FileAction;
import com.zerog.ia.installer.IAStatus;
import com.zerog.ia.installer.Installer;
import com.zerog.ia.installer.actions.Version;
import com.zerog.ia.installer.hosts.DBHostable;
import com.zerog.ia.installer.hosts.JEEHostable;
import com.zerog.ia.installer.iseries.service.i5OSService;
import com.zerog.ia.installer.iseries.service.i5OSServiceFactory;
import com.zerog.ia.installer.iseries.util.rair.i5OSRAIRListService;
import com.zerog.ia.installer.util.ClassInfoManager;
import com.zerog.ia.installer.util.DependenciesPropertyData;
import com.zerog.ia.installer.util.VariableFacade;
import com.zerog.ia.installer.util.i5OSRegisteredApp;
import com.zerog.util.IAResourceBundle;
import com.zerog.util.ZGUtil;
import com.zerog.util.zip.ZipCreator;

import java.beans.Beans;
import java.io.File;
import java.util.Vector;

import unnamed.Flexeraajd;
import unnamed.Flexeraal5;
import unnamed.Flexeraava;

/**
 * Queries the registered application list and stores the match count and a comma-separated list of
 * instance values in installer variables.
 */
public class i5OSQueryRAIR extends FileAction implements OS400Action, JEEHostable, DBHostable {
    /**
     * Loaded from the resource bundle in the static block; it serves as resource name, visual name
     * and the start of TAG.
     */
    public static final String DESCRIPTION;
    public static final String NOT_PROPERLY_CONFIGURED;
    /**
     * DESCRIPTION followed by ": ", built in the static block after DESCRIPTION is set.
     */
    public static final String TAG;
    /**
     * These constants are the compareVersionMode values that matchesVersion switches on.
     */
    public static final int LOWER_THAN = 0;
    public static final int LOWER_THAN_OR_EQUAL_TO = 1;
    public static final int EQUAL_TO = 2;
    public static final int HIGHER_THAN_OR_EQUAL_TO = 3;
    public static final int HIGHER_THAN = 4;
    /**
     * Singleton fetched once in the static block; it substitutes the criteria and receives both
     * result variables.
     */
    public static VariableFacade variableFacade;
    /**
     * Label used only for the visual name; it takes no part in the query.
     */
    private String comment;
    /**
     * Each flag switches on one criterion; when it is off, the matching name or version field is
     * ignored and not validated.
     */
    private boolean compareProductName;
    private boolean compareComponentName;
    private boolean compareComponentVersion;
    private boolean compareFeatureName;
    private String productName;
    private String componentName;
    private String componentVersion;
    private String featureName;
    /**
     * Expected to be one of the five constants; setCompareVersionMode accepts any int, and an
     * out-of-range value makes matchesVersion accept every app.
     */
    private int compareVersionMode;
    /**
     * Holds the variable name itself, dollar signs included, and is passed to setVariable without
     * substitution.
     */
    private String countVariable;
    private String instancesVariable;
    /**
     * Not serialized; getI5OSService creates it on first use.
     */
    public transient i5OSService i5osService;
    /**
     * Built lazily on first use, so a factory failure shows up only when installSelf runs.
     */
    public transient i5OSRAIRListService listService;

    public static boolean canBePreAction() {
        return true;
    }

    public static boolean canBePostAction() {
        return true;
    }

    public static boolean canBePreUninstallAction() {
        return true;
    }

    public static boolean canBePostUninstallAction() {
        return true;
    }

    public static boolean canBeDisplayed() {
        return Flexeraajd.ae(Flexeraajd.bi);
    }

    /**
     * With every flag off and both variable names filled in, a freshly made action passes
     * isInInvalidState and queries without any filter.
     */
    public i5OSQueryRAIR() {
        super();
        this.comment = "";
        this.compareProductName = false;
        this.compareComponentName = false;
        this.compareComponentVersion = false;
        this.compareFeatureName = false;
        this.productName = "";
        this.componentName = "";
        this.componentVersion = "";
        this.featureName = "";
        // Defaults to 0, which means "lower than"; the mode is used only when version comparison
        // is switched on.
        this.compareVersionMode = LOWER_THAN;
        // Default target variables; both must stay non-empty or the action reports itself invalid.
        this.countVariable = "$RAIR_COMPONENT_COUNT$";
        this.instancesVariable = "$RAIR_INSTANCE_VALUES$";
    }

    public String getResourceName() {
        return i5OSQueryRAIR.DESCRIPTION;
    }

    public String getResourceType() {
        return "iseries";
    }

    /**
     * The jar is taken from the ibm/os400 folder of the resource directory and the pcml zip from
     * its res subfolder; both entries go to Flexeraal5.ac with the zip creator and this action.
     */
    public void zipCustomCodeSelf(final ZipCreator zipCreator) {
        final Vector requiredJars = new Vector();
        requiredJars.add(new DependenciesPropertyData("jt400Small.jar", ZGUtil.getResourceDirectory() + File.separator + "ibm" + File.separator + "os400"));
        requiredJars.add(new DependenciesPropertyData("pcml.zip", ZGUtil.getResourceDirectory() + File.separator + "ibm" + File.separator + "os400" + File.separator + "res"));
        Flexeraal5.ac(zipCreator, this, requiredJars);
    }

    private i5OSService getI5OSService() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        if (this.i5osService == null) {
            this.i5osService = i5OSServiceFactory.newInstance();
        }
        return this.i5osService;
    }

    /**
     * The first call builds the i5OS service and wraps it, so a factory exception reaches
     * installSelf and is turned into status 97.
     */
    private i5OSRAIRListService getListService() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        if (this.listService == null) {
            this.listService = new i5OSRAIRListService(this.getI5OSService());
        }
        return this.listService;
    }

    /**
     * At design time the name is DESCRIPTION with ": comment" appended when a comment is set; at
     * run time a non-empty comment replaces DESCRIPTION entirely.
     */
    public String getVisualNameSelf() {
        return Beans.isDesignTime() ? this.getDesignTimeVisualName() : this.getRuntimeVisualName();
    }

    private String getRuntimeVisualName() {
        return this.getComment().equals("") ? i5OSQueryRAIR.DESCRIPTION : this.getComment();
    }

    private String getDesignTimeVisualName() {
        return i5OSQueryRAIR.DESCRIPTION + (this.getComment().equals("") ? "" : (": " + this.getComment()));
    }

    public boolean hasInstallPermissions() {
        return canBeDisplayed();
    }

    public void setInstaller(final Installer installer) {
        super.setInstaller(installer);
    }

    /**
     * Only the processed tag is logged; no criterion or variable value is appended.
     */
    public String getLogDescription() {
        return Flexeraava.af(i5OSQueryRAIR.TAG, 26);
    }

    /**
     * Null tests come before the equals tests in the chain, so a flagged field that is null
     * returns true before equals could be called on it.
     */
    public boolean isInInvalidState() {
        // Each name or version field needs to be non-null and non-empty only when its compare flag
        // is set; both result variable names are always required.
        return (this.getCompareComponentName() && this.getComponentName() == null) || (this.getCompareProductName() && this.getProductName() == null) || (this.getCompareFeatureName() && this.getFeatureName() == null) || (this.getCompareComponentVersion() && this.getComponentVersion() == null) || (this.getCompareComponentName() && this.getComponentName().equals("")) || (this.getCompareProductName() && this.getProductName().equals("")) || (this.getCompareFeatureName() && this.getFeatureName().equals("")) || (this.getCompareComponentVersion() && this.getComponentVersion().equals("")) || this.getCountVariable() == null || this.getCountVariable().equals("") || this.getInstancesVariable() == null || this.getInstancesVariable().equals("");
    }

    /**
     * These twelve names cover every configured field; the two transient service fields are left
     * out and rebuilt lazily after loading.
     */
    public static String[] getSerializableProperties() {
        final String[] inheritProps = { "comment", "compareProductName", "compareComponentName", "compareComponentVersion", "compareFeatureName", "productName", "componentName", "componentVersion", "featureName", "compareVersionMode", "countVariable", "instancesVariable" };
        return inheritProps;
    }

    /**
     * Constant reported however many apps are matched.
     */
    public long getSizeSelf() {
        // Reports a fixed nominal size, since the action installs no files.
        return 10L;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    public boolean getCompareComponentName() {
        return this.compareComponentName;
    }

    public void setCompareComponentName(final boolean compareComponentName) {
        this.compareComponentName = compareComponentName;
    }

    public boolean getCompareComponentVersion() {
        return this.compareComponentVersion;
    }

    public void setCompareComponentVersion(final boolean compareComponentVersion) {
        this.compareComponentVersion = compareComponentVersion;
    }

    public boolean getCompareFeatureName() {
        return this.compareFeatureName;
    }

    public void setCompareFeatureName(final boolean compareFeatureName) {
        this.compareFeatureName = compareFeatureName;
    }

    public boolean getCompareProductName() {
        return this.compareProductName;
    }

    public void setCompareProductName(final boolean compareProductName) {
        this.compareProductName = compareProductName;
    }

    public int getCompareVersionMode() {
        return this.compareVersionMode;
    }

    /**
     * No range check; see the note on compareVersionMode.
     */
    public void setCompareVersionMode(final int compareVersionMode) {
        this.compareVersionMode = compareVersionMode;
    }

    public String getComponentName() {
        return this.componentName;
    }

    public void setComponentName(final String componentName) {
        this.componentName = componentName;
    }

    public String getComponentVersion() {
        return this.componentVersion;
    }

    public void setComponentVersion(final String componentVersion) {
        this.componentVersion = componentVersion;
    }

    public String getCountVariable() {
        return this.countVariable;
    }

    public void setCountVariable(final String countVariable) {
        this.countVariable = countVariable;
    }

    public String getFeatureName() {
        return this.featureName;
    }

    public void setFeatureName(final String featureName) {
        this.featureName = featureName;
    }

    public String getInstancesVariable() {
        return this.instancesVariable;
    }

    public void setInstancesVariable(final String instancesVariable) {
        this.instancesVariable = instancesVariable;
    }

    public String getProductName() {
        return this.productName;
    }

    public void setProductName(final String productName) {
        this.productName = productName;
    }

    /**
     * Status is 98 with the not-configured message when invalid, 97 when any step throws, and 99
     * otherwise.
     */
    public IAStatus installSelf() throws Exception {
        if (this.isInInvalidState()) {
            // Returns before clearVariables, so the variables keep whatever values they held from
            // earlier.
            return new IAStatus(this, i5OSQueryRAIR.NOT_PROPERLY_CONFIGURED, 98);
        }
        final IAStatus status = new IAStatus(this, 99);
        try {
            // Variables are reset before the query so that a failure still leaves a count of 0 and
            // an empty instance list.
            this.clearVariables();
            // Criteria that are switched off are passed as empty strings, and the version mode as
            // -1, so the list query and the version filter skip them.
            final String targetProductName = this.getCompareProductName() ? i5OSQueryRAIR.variableFacade.substitute(this.getProductName()) : "";
            final String targetComponentName = this.getCompareComponentName() ? i5OSQueryRAIR.variableFacade.substitute(this.getComponentName()) : "";
            final String targetComponentVersion = this.getCompareComponentVersion() ? i5OSQueryRAIR.variableFacade.substitute(this.getComponentVersion()) : "";
            // When version comparison is off, both the empty target version and the -1 mode
            // disable the filter in queryRegisteredApps.
            final int compareVersionMode = this.getCompareComponentVersion() ? this.getCompareVersionMode() : -1;
            final String targetFeatureName = this.getCompareFeatureName() ? i5OSQueryRAIR.variableFacade.substitute(this.getFeatureName()) : "";
            // E.g. with only feature comparison on, the call passes "", "", "", -1 and the
            // substituted feature name.
            final Vector matchedApps = this.queryRegisteredApps(targetProductName, targetComponentName, targetComponentVersion, compareVersionMode, targetFeatureName);
            this.setInstanceVariables(matchedApps);
        }
        catch (Exception e) {
            return new IAStatus(this, IAResourceBundle.getValue("Installer.iseries.error"), 97, "");
        }
        return status;
    }

    /**
     * Count is written first and the instance list reset to "", so zero matches leave count 0 and
     * an empty list.
     */
    private void setInstanceVariables(final Vector matchedApps) {
        final String countVariable = this.getCountVariable();
        final String instancesVariable = this.getInstancesVariable();
        final int numberApps = matchedApps.size();
        // The count is stored as an Integer object, not as text.
        i5OSQueryRAIR.variableFacade.setVariable(countVariable, new Integer(numberApps));
        i5OSQueryRAIR.variableFacade.setVariable(instancesVariable, "");
        if (numberApps > 0) {
            final StringBuffer strBuff = new StringBuffer();
            for (int i = 0; i < numberApps; ++i) {
                final String instance = ((i5OSRegisteredApp) matchedApps.elementAt(i)).getInstance();
                // Positions stay aligned with the count: an app without an instance value still
                // adds its comma, e.g. three apps with the second empty give "a,,c".
                if (i != 0) {
                    strBuff.append(",");
                }
                if (instance != null && !instance.equals("")) {
                    strBuff.append(instance);
                }
            }
            i5OSQueryRAIR.variableFacade.setVariable(instancesVariable, strBuff.toString());
        }
    }

    private void clearVariables() {
        final String countVariable = this.getCountVariable();
        final String instancesVariable = this.getInstancesVariable();
        i5OSQueryRAIR.variableFacade.setVariable(countVariable, new Integer(0));
        i5OSQueryRAIR.variableFacade.setVariable(instancesVariable, "");
    }

    /**
     * Name criteria go to the list service before invokeAndParse; version filtering is then
     * applied here to the returned Vector, which is changed in place and returned.
     */
    private Vector queryRegisteredApps(final String targetProductName, final String targetComponentName, final String targetComponentVersion, final int compareVersionMode, final String targetFeatureName) throws Exception {
        // The null arguments leave those properties unset in the list query.
        this.getListService().setComponentProperties(targetProductName, null, targetComponentName, targetFeatureName, null, null, null);
        final Vector componentVector = this.getListService().invokeAndParse();
        // Both checks must hold; an empty target or a negative mode keeps every entry the service
        // returned.
        if (!targetComponentVersion.equals("") && compareVersionMode >= 0) {
            // Iterates backwards so that removing an element does not shift the indexes still to
            // be visited.
            for (int i = componentVector.size() - 1; i >= 0; --i) {
                final boolean matches = this.matchesVersion((i5OSRegisteredApp) componentVector.get(i), targetComponentVersion, compareVersionMode);
                if (!matches) {
                    componentVector.remove(i);
                }
            }
        }
        return componentVector;
    }

    /**
     * Both strings are parsed into Version objects; e.g. release 6.1 against target 6.1 in mode 3
     * gives compareTo 0, and 0 >= 0 matches.
     */
    private boolean matchesVersion(final i5OSRegisteredApp app, final String targetVersion, final int compareVersionMode) {
        final Version appVersion = new Version();
        final Version targetVer = new Version();
        appVersion.setVersionFromString(app.getRelease());
        targetVer.setVersionFromString(targetVersion);
        // A parsed comparison answers the mode, e.g. release 5.4 against target 6.1 in mode 0
        // (lower than) matches; an unknown mode matches everything.
        if (appVersion.isValid() && targetVer.isValid()) {
            final int result = appVersion.compareTo(targetVer);
            switch (compareVersionMode) {
                case LOWER_THAN: {
                    return result < 0;
                }
                case LOWER_THAN_OR_EQUAL_TO: {
                    return result <= 0;
                }
                case EQUAL_TO: {
                    return result == 0;
                }
                case HIGHER_THAN_OR_EQUAL_TO: {
                    return result >= 0;
                }
                case HIGHER_THAN: {
                    return result > 0;
                }
                default: {
                    return true;
                }
            }
        }
        else {
            // unparsable versions can only be compared for plain equality
            if (compareVersionMode == EQUAL_TO) {
                return app.getRelease().equals(targetVersion);
            }
            // Ordering modes reject an unparsable version, while any unknown mode still matches
            // everything.
            return compareVersionMode != LOWER_THAN && compareVersionMode != LOWER_THAN_OR_EQUAL_TO && compareVersionMode != HIGHER_THAN_OR_EQUAL_TO && compareVersionMode != HIGHER_THAN;
        }
    }

    /**
     * Both hosting methods return null, so the action declares no topology type and no IU name.
     */
    public String getTopologyType() {
        return null;
    }

    public String getIUName() {
        return null;
    }

    static {
        // Resource strings are read once at class initialization; DESCRIPTION must be assigned
        // before TAG, which is built from it.
        DESCRIPTION = IAResourceBundle.getValue("Installer.iseries.i5OSQueryRAIR.visualName");
        NOT_PROPERLY_CONFIGURED = IAResourceBundle.getValue("Installer.iseries.i5OSQueryRAIR.notProperlyConfigured");
        TAG = i5OSQueryRAIR.DESCRIPTION + ": ";
        i5OSQueryRAIR.variableFacade = VariableFacade.getInstance();
        // Registers the class under DESCRIPTION with its designer icon path.
        ClassInfoManager.aa(i5OSQueryRAIR.class, i5OSQueryRAIR.DESCRIPTION, "com/zerog/ia/designer/images/actions/i5OSQueryRAIR.png");
    }
}
