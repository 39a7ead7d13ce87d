package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.sorascs.services.reports.IReport;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Script2BPEL, started as the script runner starts it (a new JVM in the script's folder), turns a
 * script into a BPEL process over the WSDLs of the local services it maps the steps to.
 */
public class Script2BPELTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The history service, and a report service that the script's report step is mapped to (only its WSDL is read). */
	@BeforeClass
	public static void publish() throws Exception {
		LocalSorascs.start();
		JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
		// Every call on the bean returns null. Only the WSDL this endpoint serves is used.
		factory.setServiceClass(IReport.class);
		factory.setAddress(LocalSorascs.BASE + "/reports/KeyEntity");
		factory.setServiceBean(Proxy.newProxyInstance(IReport.class.getClassLoader(), new Class<?>[] {IReport.class}, (p, m, a) -> null));
		factory.create();
	}

	@Test
	public void writesTheBpelProcessWithItsWsdlsAndDeployDescriptor() throws Exception {
		File dir = folder.getRoot();
		// Maps the script's KeyEntity step to the KeyEntityReport service, and its networkFile
		// parameter to dynetmlFile.
		Files.write(new File(dir, "mapping.xml").toPath(), ("<mappings><mapping scriptName=\"KeyEntity\" serviceName=\"KeyEntityReport\" serviceLocation=\""
				+ LocalSorascs.BASE + "/reports/KeyEntity\"><parameter scriptParam=\"networkFile\" serviceParam=\"dynetmlFile\"/></mapping></mappings>")
				.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "Flow.aos").toPath(), ("<Script><PostProcessing><OraReports reportType=\"Key Entity\" networkFile=\"${dirIn}/net.xml\""
				+ " format=\"html\"/></PostProcessing></Script>").getBytes(StandardCharsets.UTF_8));

		// The child runs in dir, so the relative names resolve there and the output goes to
		// dir/Flow, named after the script.
		assertEquals(0, run(dir, "mapping.xml", "Flow.aos"));
		File out = new File(dir, "Flow");
		for (String f : new String[] {"deploy.xml", "Flow.wsdl", "Flow-Flow_Process.wsdl", "services/KeyEntityReport.wsdl", "services/HistoryService.wsdl"})
			assertTrue(f, new File(out, f).isFile());
		String bpel = new String(Files.readAllBytes(new File(out, "Flow-Flow_Process.bpel").toPath()), StandardCharsets.UTF_8);
		// "${dirIn}/net.xml" must become a concat of the process input dirIn and "/net.xml".
		assertTrue(bpel, bpel.contains("operation=\"submitReportRequest\"") && bpel.contains("operation=\"endWorkflow\"")
				&& bpel.contains("concat($thisEventStartMessageRequest.body/dirIn,'/net.xml')"));
		// The process takes the script's ${dirIn} as an input.
		assertTrue(new String(Files.readAllBytes(new File(out, "Flow-Flow_Process.wsdl").toPath()), StandardCharsets.UTF_8).contains("name=\"dirIn\""));

		// Without the history service the process ends without calling it.
		Files.move(out.toPath(), new File(dir, "withHistory").toPath());
		assertEquals(0, run(dir, "--noHistory", "mapping.xml", "Flow.aos"));
		assertFalse(new File(out, "services/HistoryService.wsdl").exists());
		assertFalse(new String(Files.readAllBytes(new File(out, "Flow-Flow_Process.bpel").toPath()), StandardCharsets.UTF_8).contains("endWorkflow"));
	}

	private static int run(File dir, String... args) throws Exception {
		String[] cmd = new String[args.length + 4];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = Script2BPEL.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		// The child's output shows in the test log, and its working folder is dir.
		Process p = new ProcessBuilder(cmd).directory(dir).inheritIO().start();
		// Fails if the child is still running after 120 s.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		return p.exitValue();
	}
}
