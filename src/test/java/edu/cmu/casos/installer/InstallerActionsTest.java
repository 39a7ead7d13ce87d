/*
 * Runs the installer's custom actions against an InstallerProxy, setting each input with
 * setVariable and reading each result back with substitute. The product selector and the memory
 * actions pass their values through these variables. One action also rewrites a property list file
 * in a temporary folder. The i5OS library and object tests check the restore and delete commands
 * that each object builds from its own libraries.
 */
package edu.cmu.casos.installer;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.installer.iseries.i5OSLibrary;
import com.zerog.ia.installer.iseries.i5OSObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The installer custom actions, run through the host's stand-in InstallerProxy. */
public class InstallerActionsTest {
	/**
	 * The temporary folder holds the application bundle that the plist test rewrites.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit 4 creates a new test instance for each test method, so each test gets its own proxy
	 * and no variables carry over from another test.
	 */
	private final InstallerProxy ip = new InstallerProxy();

	@Test
	public void licenseProductSelectorPicksTheFeatureSetOfTheProductCode() throws Exception {
		ip.setVariable("$PRODUCT_NAME$", "Example");
		// Each pair is a product code and the feature list expected for it. The list is reset to
		// the same value before every case, so no case depends on the one before it.
		for (String[] c : new String[][] { { "1345", "Application,mf-never-xx" }, { "5", "Application,expo-cx" },
				{ "6", "Application,lite-trial" }, { "7", "Application,omni-cn" }, { "234567", "Application,dy-never-cn" } }) {
			ip.setVariable("$MATCHING_PRODUCT$", c[0]);
			ip.setVariable("$CHOSEN_FEATURE_LIST$", "Application,cf-always-xx");
			new LicenseProductSelector().install(ip);
			assertEquals(c[1], ip.substitute("$CHOSEN_FEATURE_LIST$"));
			assertEquals("Example", ip.substitute("$PRODUCT_NAME$"));
		}
	}

	@Test
	public void memoryAssaySetsTenAndNinetyPercentOfTheMachinesMemory() throws Exception {
		new MemoryAssay().install(ip);
		// Shifting right by 20 turns bytes into MiB, so 16 GiB gives 16384; 10% of that is 1638.4,
		// which is cut to 1638m, and 90% is 14745.6, which is cut to 14745m.
		long mb = ((com.sun.management.OperatingSystemMXBean) java.lang.management.ManagementFactory
				.getOperatingSystemMXBean()).getTotalPhysicalMemorySize() >> 20;
		assertEquals((long) (mb * 0.1) + "m", ip.substitute("$MIN_MEMORY$"));
		assertEquals((long) (mb * 0.9) + "m", ip.substitute("$MAX_MEMORY$"));
	}

	@Test
	public void writeMemoryParamsPutsTheHeapOptionsIntoTheJvmOptionsArray() throws Exception {
		// The plist path is built from the two variables set below: the install folder, then the
		// product name followed by .app/Contents/Info.plist.
		File plist = new File(tmp.getRoot(), "Example.app/Contents/Info.plist");
		plist.getParentFile().mkdirs();
		Files.write(plist.toPath(), Arrays.asList("<key>JVMOptions</key>", "<array>", "</array>"));
		ip.setVariable("$MIN_MEMORY$", "100m");
		ip.setVariable("$MAX_MEMORY$", "900m");
		ip.setVariable("$USER_INSTALL_DIR$", tmp.getRoot().getPath());
		ip.setVariable("$PRODUCT_NAME$", "Example");
		new WriteMemoryParams().install(ip);
		// The minimum becomes -Xms and the maximum -Xmx, each as a string element inside the
		// existing array, in that order.
		assertEquals(Arrays.asList("<key>JVMOptions</key>", "<array>", "<string>-Xms100m</string>",
				"<string>-Xmx900m</string>", "</array>"), Files.readAllLines(plist.toPath()));
	}

	@Test
	public void eachLibraryActionRestoresAndDeletesItsOwnLibrary() throws Exception {
		i5OSLibrary first = new i5OSLibrary();
		first.setSourceLibrary("APPLIB");
		i5OSLibrary second = new i5OSLibrary();
		second.setSourceLibrary("DATALIB");
		// Two objects with different source libraries are checked in turn, and the delete commands
		// are checked in the reverse order, so each command must come from its own object's
		// library.
		assertEquals("RSTLIB SAVLIB(APPLIB) DEV(*SAVF) SAVF(QTEMP/QIATEMP) RSTLIB(APPLIB)",
				first.generateRestoreCommand()[0]);
		assertEquals("RSTLIB SAVLIB(DATALIB) DEV(*SAVF) SAVF(QTEMP/QIATEMP) RSTLIB(DATALIB)",
				second.generateRestoreCommand()[0]);
		assertEquals("DLTLIB LIB(DATALIB)", second.generateDeleteCommand()[0]);
		assertEquals("DLTLIB LIB(APPLIB)", first.generateDeleteCommand()[0]);
	}

	@Test
	public void eachObjectActionRestoresIntoItsOwnLibrary() throws Exception {
		i5OSObject first = new i5OSObject();
		first.setSourceLibrary("APPLIB");
		i5OSObject second = new i5OSObject();
		second.setSourceLibrary("DATALIB");
		second.setTargetLibrary("mylib");
		assertEquals("RSTOBJ OBJ(*ALL) DEV(*SAVF) SAVF(QTEMP/QIATEMP) SAVLIB(APPLIB) RSTLIB(APPLIB)",
				first.generateRestoreCommand()[0]);
		// A set target library takes the place of the source as the restore library and comes out
		// in upper case, mylib becoming MYLIB; without a target the source library is used.
		assertEquals("RSTOBJ OBJ(*ALL) DEV(*SAVF) SAVF(QTEMP/QIATEMP) SAVLIB(DATALIB) RSTLIB(MYLIB)",
				second.generateRestoreCommand()[0]);
	}
}
