// Stand-in for the installer host's run of the custom code actions (installer runtime, not served): it sets the
// variables the actions read, calls each action as the host does and prints what they set.
// Arguments: [product code, default 1345] [chosen feature list, default Application].
package com.zerog.ia.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.installer.actions.PowerUpdateClient;
import com.zerog.ia.installer.actions.SCMRuntimeEngineInstallAction;
import com.zerog.ia.installer.iseries.SystemiProcessSubinstaller;
import com.zerog.ia.installer.iseries.i5OSIFS;
import com.zerog.ia.installer.iseries.i5OSLibrary;
import com.zerog.ia.installer.iseries.i5OSObject;
import com.zerog.ia.installer.iseries.i5OSPTF;
import com.zerog.ia.installer.iseries.i5OSProgram;
import com.zerog.ia.installer.iseries.i5OSQueryRAIR;
import edu.cmu.casos.installer.LicenseProductSelector;
import edu.cmu.casos.installer.MemoryAssay;
import edu.cmu.casos.installer.WriteMemoryParams;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class StandInHost {
    public static void main(String[] args) throws Exception {
        File installDir = Files.createTempDirectory("install").toFile();
        File plist = new File(installDir, "Example.app/Contents/Info.plist");
        plist.getParentFile().mkdirs();
        Files.write(plist.toPath(), Arrays.asList("<dict>", "<key>JVMOptions</key>", "<array>", "</array>", "</dict>"));

        InstallerProxy ip = new InstallerProxy();
        ip.setVariable("$MATCHING_PRODUCT$", args.length > 0 ? args[0] : "1345");
        ip.setVariable("$CHOSEN_FEATURE_LIST$", args.length > 1 ? args[1] : "Application");
        ip.setVariable("$PRODUCT_NAME$", "Example");
        ip.setVariable("$USER_INSTALL_DIR$", installDir.getPath());
        for (CustomCodeAction action : new CustomCodeAction[] { new LicenseProductSelector(), new MemoryAssay(),
                new WriteMemoryParams() }) {
            System.out.println(action.getInstallStatusMessage());
            action.install(ip);
            action.uninstall(new UninstallerProxy());
            System.out.println(action.getUninstallStatusMessage());
        }
        System.out.println(ip.substitute("$CHOSEN_FEATURE_LIST$ $PRODUCT_NAME$ $MIN_MEMORY$ $MAX_MEMORY$"));
        System.out.println(plist + ":\n" + new String(Files.readAllBytes(plist.toPath())));

        for (InstallPiece piece : new InstallPiece[] { new PowerUpdateClient(), new SCMRuntimeEngineInstallAction(),
                new i5OSIFS(), new i5OSLibrary(), new i5OSObject(), new i5OSPTF(), new i5OSProgram(),
                new i5OSQueryRAIR(), new SystemiProcessSubinstaller() }) {
            piece.setInstaller(new Installer());
            System.out.println(piece.getClass().getSimpleName() + ": " + piece.installSelf());
        }
    }
}
