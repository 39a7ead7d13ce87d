package edu.cmu.casos.installer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The i5/OS utilities' mains (com.zerog.ia.installer.iseries.util) without an IBM i host: the host stand-in has no
 * system to give, so each program call fails and the mains print their arguments and the "not available" answers.
 * The mains end with System.exit, so each runs in a child JVM; only its standard output is compared.
 */
public class ISeriesUtilitiesTest {

	private static final String UTIL = "com.zerog.ia.installer.iseries.util.";

	/** Runs the utility's main; returns its exit code followed by the lines it printed. */
	private static List<String> run(String clazz, String... args) throws Exception {
		// The child runs with the test's own java and class path, headless so that no window
		// opens.
		List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), UTIL + clazz));
		cmd.addAll(Arrays.asList(args));
		// Standard error is discarded so that only standard output is compared, and so the child
		// cannot block on an unread error pipe.
		Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Output is read to the end before waiting. An unread full pipe would stall the child.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
		}
		List<String> result = new ArrayList<>();
		result.add(String.valueOf(p.exitValue()));
		// \R matches any line break. Trailing empty strings are dropped, so a final newline adds
		// no element.
		result.addAll(Arrays.asList(out.split("\\R")));
		return result;
	}

	@Test(timeout = 120000)
	public void genPTFnmUpperCasesItsArgumentsAndGeneratesNoNameWithoutHost() throws Exception {
		// The lowercase arguments are printed in upper case.
		assertEquals(Arrays.asList("0", "Generating name for 5769JV1 PTF Id SI00001 release V5R2M0",
				"Exception on pzlog no IBM i system", "Name was not generated"),
				run("GenPTFnm", "5769jv1", "si00001", "v5r2m0"));
	}

	@Test(timeout = 120000)
	public void ptfLogUsesItsDefaultsAndReportsThePtfAsNotLoaded() throws Exception {
		// With no arguments the defaults 5769JV1, BB00001 and V5R2M0 are used. The trailing spaces
		// in the last line are part of the expected output.
		assertEquals(Arrays.asList("0", "Checking for 5769JV1 PTF Id BB00001 release V5R2M0",
				"File for PTFQBB00001libraryQGPL", "Exception on pzlog no IBM i system",
				"in setProductID : productID 5769JV1", "Loaded status false", "Savefile status false",
				"Superseding PTF        "), run("PTFLog"));
	}

	@Test(timeout = 120000)
	public void ptfInfoReportsEveryStatusAsFalseWithoutHost() throws Exception {
		assertEquals(Arrays.asList("0", "first arg si00001", "in setProductID : productID 5769JV1",
				"Checking for 5769JV1 PTF Id SI00001 release V5R2M0", "Loaded status false", "Savefile status false",
				"Superseding PTF        ", "PTF is temp applied false", "PTF is perm applied false",
				"PTF can be applied false"), run("PTFInfo", "5769jv1", "si00001", "v5r2m0"));
	}

	@Test(timeout = 120000)
	public void prodInfoChecksBothProductsAndFindsNeitherInstalled() throws Exception {
		assertEquals(Arrays.asList("0", "Checking for 5722JV1 option *BASE release *ANY", "false",
				"Checking for 5733WA4 option *BASE release V4R0M0"), run("prodInfo"));
	}
}
