/*
 * Turns the product code chosen in the installer into one feature-set name and writes it into the
 * installer's chosen feature list. Any known feature-set names already in $CHOSEN_FEATURE_LIST$
 * are removed first. The code in $MATCHING_PRODUCT$ is either exactly "5", "6" or "7", which map
 * to fixed names, or a set of digits: 1 to 3 select the build configuration, 4 and 5 the batch
 * duration, and 6 and 7 two flags. Together these index featureSets. The picked name is appended,
 * and the list and product name are written back; uninstall does nothing.
 */
package edu.cmu.casos.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LicenseProductSelector extends CustomCodeAction {
    /**
     * The order matters because install indexes this list directly: seven build-config prefixes
     * per duration group, three duration groups per suffix block, with suffix blocks in the order
     * -xx, -cx, -xn, -cn.
     */
    static List<String> featureSets = Arrays.asList("cf-always-xx", "cs-always-xx", "dy-always-xx", "gp-always-xx",
        "mf-always-xx", "ph-always-xx", "lt-always-xx", "cf-six-xx", "cs-six-xx", "dy-six-xx",
        "gp-six-xx", "mf-six-xx", "ph-six-xx", "lt-six-xx", "cf-never-xx", "cs-never-xx",
        "dy-never-xx", "gp-never-xx", "mf-never-xx", "ph-never-xx", "LITE", "cf-always-cx",
        "cs-always-cx", "dy-always-cx", "gp-always-cx", "mf-always-cx", "ph-always-cx",
        "lt-always-cx", "cf-six-cx", "cs-six-cx", "dy-six-cx", "gp-six-cx", "mf-six-cx",
        "ph-six-cx", "lt-six-cx", "cf-never-cx", "cs-never-cx", "dy-never-cx", "gp-never-cx",
        "mf-never-cx", "ph-never-cx", "lt-never-cx", "cf-always-xn", "cs-always-xn",
        "dy-always-xn", "gp-always-xn", "mf-always-xn", "ph-always-xn", "lt-always-xn",
        "cf-six-xn", "cs-six-xn", "dy-six-xn", "gp-six-xn", "mf-six-xn", "ph-six-xn",
        "lt-six-xn", "cf-never-xn", "cs-never-xn", "dy-never-xn", "gp-never-xn", "mf-never-xn",
        "ph-never-xn", "lt-never-xn", "cf-always-cn", "cs-always-cn", "dy-always-cn",
        "gp-always-cn", "mf-always-cn", "ph-always-cn", "lt-always-cn", "cf-six-cn",
        "cs-six-cn", "dy-six-cn", "gp-six-cn", "mf-six-cn", "ph-six-cn", "lt-six-cn",
        "cf-never-cn", "cs-never-cn", "dy-never-cn", "gp-never-cn", "mf-never-cn",
        "ph-never-cn", "lt-never-cn");
    /**
     * Prefixes are in the same order as within each seven-name group of featureSets.
     */
    static List<String> buildConfigs = Arrays.asList("cf", "cs", "dy", "gp", "mf", "ph", "lt");
    static List<String> batchDurations = Arrays.asList("always", "sixmos", "never");
    static List<String> useConstructStrings = Arrays.asList("no", "yes");
    static List<String> useNetmapStrings = Arrays.asList("no", "yes");
    
	public void install(InstallerProxy ip) throws InstallException {
        System.out.println("in installer method");

        String productName = ip.substitute("$PRODUCT_NAME$");
        String activeFeatures = ip.substitute("$CHOSEN_FEATURE_LIST$");
        // The comma-separated variable is split into a mutable list so names can be removed from
        // it and appended to it.
        ArrayList<String> activeFeatureList = new ArrayList<String>(
                java.util.Arrays.asList(activeFeatures.split(",")));

        // remove any existing features from the list
        for (String feature : featureSets) {
            // remove(Object) drops one occurrence of each known feature-set name, so the chosen
            // set below replaces any earlier one.
            activeFeatureList.remove(feature);
        }

        /*
         * Get the build configuration chosen by the user
         */
        String featureSet = "";
        String buildConfig = "";
        String installSwitch = "";

       installSwitch = "l";

        // special case single feature names for LITE CASOS and expo
        String productString = ip.substitute("$MATCHING_PRODUCT$");
        // A code of exactly "5", "6" or "7" picks a fixed set. Any other code is read digit by
        // digit, so "5" on its own is never treated as a batch-duration digit.
        if (productString.equalsIgnoreCase("5")) {
            featureSet = "expo-cx";
        } else if (productString.equalsIgnoreCase("6")) {
            featureSet = "lite-trial";
        } else if (productString.equalsIgnoreCase("7")) {
        	featureSet = "omni-cn";
        } else {
            // Digits 1, 2 and 3 act as bits worth 4, 2 and 1, whatever their position or
            // repetition; for example, "34" contains only 3 and gives 1.
            int buildConfigNumber = (productString.contains("1") ? 4 : 0)
                    + (productString.contains("2") ? 2 : 0) + (productString.contains("3") ? 1 : 0);
            System.out.println(String.format("Build Config Number: %d", buildConfigNumber));

            // A code with none of the digits 1, 2 or 3 gives 0 and aborts the install.
            if (buildConfigNumber < 1 || buildConfigNumber > 8) {
                throw new FatalInstallException(String.format("Build Config Number %d Out Of Range",
                        buildConfigNumber));
            }
            // Digits 4 and 5 are bits worth 2 and 1; a code with neither gives 0 and aborts the
            // install.
            int batchDurationNumber = (productString.contains("4") ? 2 : 0)
                    + (productString.contains("5") ? 1 : 0);
            System.out.println(String.format("Batch Duration Number: %d", batchDurationNumber));
            if (batchDurationNumber < 1 || batchDurationNumber > 3) {
                throw new FatalInstallException(String.format("Batch Duration Number %d Out Of Range",
                        batchDurationNumber));
            }
            
            int constructNumber = (productString.contains("6") ? 1 : 0);
            int netmapperNumber = (productString.contains("7") ? 1 : 0);
            
            // This is a mixed-radix index: build config varies fastest (7), then batch duration (7
            // each), then construct (21), then netmapper (42). For example, "34" gives build 1,
            // batch 2 and no flags, so 0+0+7+0 = 7, which is "cf-six-xx".
            int productNumber = netmapperNumber*(3*7*2) +
            		constructNumber*(3*7) + (batchDurationNumber - 1) * 7
                    + (buildConfigNumber - 1);
            featureSet = featureSets.get(productNumber);
        }

        // get the chosen build configuration name
        buildConfig = featureSet.substring(0, 2).concat(
                featureSet.substring(featureSet.length() - 3, featureSet.length()));
        if(featureSet.equalsIgnoreCase("lite")) {
            buildConfig = "lite";
        } else if(featureSet.equalsIgnoreCase("lite-trial")) {
            buildConfig = "lite-trial";
        }

        activeFeatureList.add(featureSet);

        StringBuilder outFeatureList = new StringBuilder();
        // remove(0) cannot fail because featureSet was just appended. Taking the first element out
        // lets the loop put a comma before each remaining name.
        outFeatureList.append(activeFeatureList.remove(0));
        for (String featureName : activeFeatureList) {
            outFeatureList.append(",");
            outFeatureList.append(featureName);
        }

        System.out.println("using product name: ".concat(productName));
        System.out.println("using feature set: ".concat(outFeatureList.toString()));
        // The product name is written back as read.
        ip.setVariable("$PRODUCT_NAME$", productName);
        ip.setVariable("$CHOSEN_FEATURE_LIST$", outFeatureList.toString());
	}

    private String injectBuildConfig(String productName, String buildConfig, String installType) {
        ArrayList<String> productNameParts = new ArrayList<String>(Arrays.asList(productName
                .split("-")));

        productNameParts.set(2, buildConfig.concat(installType));

        StringBuilder outString = new StringBuilder();
        outString.append(productNameParts.remove(0));
        for (String namePart : productNameParts) {
            outString.append("-");
            outString.append(namePart);
        }

        return outString.toString();
    }
    
	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	public String getInstallStatusMessage() {
		return "Setting Product Feature Set";
	}
	public String getUninstallStatusMessage() {
		return "My Action";
	}
}
