/*
 * Runs the sorascs web services once per class on a localhost port and calls them through their
 * client stubs, as a remote caller would. publish() points the data warehouse at a new temporary
 * directory, finds a free port, subscribes the shared events queue to the event publisher, and
 * only then starts the services through RegistryServiceImpl.main with the base URL. Every test
 * builds its endpoint URLs from base. All tests share one server and one warehouse, so the data
 * tests each use their own project name (p1 to p5) and do not step on each other's files.
 */
package edu.cmu.casos.sorascs.services.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.events.SORASCSEventPublisher;
import edu.cmu.casos.sorascs.monitor.Job;
import edu.cmu.casos.sorascs.monitor.MonitorService;
import edu.cmu.casos.sorascs.registry.client.RegistryServiceClient;
import edu.cmu.casos.sorascs.registry.domain.Service;
import edu.cmu.casos.sorascs.registry.service.RegistryService;
import edu.cmu.casos.sorascs.registry.service.RegistryServiceImpl;
import edu.cmu.casos.sorascs.services.client.HistoryServiceClient;
import edu.cmu.casos.sorascs.services.history.HistoryService;
import edu.cmu.casos.sorascs.services.history.ServiceCall;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/** The sorascs services, published on localhost by RegistryServiceImpl.main, answer real client calls. */
public class SORASCSServicesTest {

    /**
     * Set once in publish and read by every test; it holds scheme, host and port with no trailing
     * slash, so the endpoint paths appended to it start with a slash.
     */
    static String base;
    /**
     * Filled by the publisher's subscriber on whatever thread publishes, and never cleared, so
     * events from earlier tests can still be waiting when the registry test drains it.
     */
    static final LinkedBlockingQueue<Map<String, String>> events = new LinkedBlockingQueue<Map<String, String>>();

    @BeforeClass
    public static void publish() throws Exception {
        // Set before the services start; a new temporary directory per run keeps projects left by
        // a previous run away from the names used here.
        System.setProperty("sorascs.datawarehouse", Files.createTempDirectory("warehouse").toString());
        // Binding port 0 makes the OS pick a free port; the try-with-resources closes the socket
        // at once so the services can bind that port themselves.
        try (ServerSocket s = new ServerSocket(0)) {
            base = "http://localhost:" + s.getLocalPort();
        }
        // Subscribing before main means events published while the services start up are queued as
        // well.
        SORASCSEventPublisher.subscribe(events::add);
        RegistryServiceImpl.main(new String[] { base });
    }

    /**
     * Returns a new Properties on each call because tests add their own keys (force, serviceType)
     * to the copy they get; SORASCS.user names the acting user.
     */
    static Properties user() {
        Properties p = new Properties();
        p.setProperty("SORASCS.user", "alice");
        return p;
    }

    /**
     * A full round trip through one project: "hello" is 5 UTF-8 bytes, so the stored size reads
     * "5", and files are addressed by project-relative paths such as "p1/notes.txt".
     */
    @Test
    public void dataManagerStoresListsAndReturnsFiles() throws Exception {
        IDataManager dm = new DataManagerClient(base + "/data/DataManager").getDataManager();
        dm.newProject("p1", user());
        dm.uploadFile("p1", "notes.txt", new DataHandler(new ByteArrayDataSource("hello".getBytes("UTF-8"), "text/plain")), user());
        assertTrue(Arrays.asList(dm.getProjects(user())).contains("p1"));
        assertEquals("5", dm.getMetaData("p1/notes.txt", user()).getProperty("size"));
        DataHandler back = dm.downloadFile("p1/notes.txt", user());
        assertEquals("hello", new String(back.getInputStream().readAllBytes(), "UTF-8"));
    }

    @Test
    public void downloadOfTwoFilesOfOneNameFailsRatherThanLosingOne() throws Exception {
        IDataManager dm = new DataManagerClient(base + "/data/DataManager").getDataManager();
        dm.newProject("p2", user());
        for (String f : new String[] { "a/notes.txt", "a/b/notes.txt" }) {
            dm.uploadFile("p2", f, new DataHandler(new ByteArrayDataSource(f.getBytes("UTF-8"), "text/plain")), user());
        }
        try {
            // Two files with one base name in different folders, asked for together in one
            // comma-separated request; the test passes only if this throws a SORASCSException.
            dm.downloadFile("p2/a/notes.txt,p2/a/b/notes.txt", user());
            fail("a zip with one of the two files came back as a success");
        } catch (SORASCSException expected) {
        }
    }

    @Test
    public void closeKeepsTheChangesWhenTheUploadFails() throws Exception {
        // The client keeps its local copies under this workspace, so a temporary directory is
        // used.
        System.setProperty("sorascs.workspace", Files.createTempDirectory("workspace").toString());
        DataManagerClient client = new DataManagerClient(base + "/data/DataManager");
        client.newProject("p3", user());
        client.getDataManager().uploadFile("p3", "notes.txt", new DataHandler(new ByteArrayDataSource("hello".getBytes("UTF-8"), "text/plain")), user());
        Properties force = user();
        force.setProperty("force", "true");
        File local = new File(client.downloadFile("p3/notes.txt", force));
        Files.write(local.toPath(), "edited".getBytes("UTF-8"));
        // Moving the modification time 10 s ahead makes the local copy look newer than the one
        // downloaded, so close treats it as edited.
        local.setLastModified(local.lastModified() + 10000);
        // Nothing is expected to listen on port 1 of localhost, so the upload inside close fails.
        client.setServer("http://localhost:1"); // the server is gone
        client.close(local.getPath(), new Properties(), force);
        // After the failed upload the local file must still hold "edited".
        assertEquals("edited", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
    }

    @Test
    public void projectListsALinkServiceWithItsTypeAndName() throws Exception {
        IDataManager dm = new DataManagerClient(base + "/data/DataManager").getDataManager();
        dm.newProject("p4", user());
        Properties link = user();
        link.setProperty("SORASCS.serviceType", "href");
        link.setProperty("SORASCS.serviceName", "Docs");
        // The link's type and name go in the same Properties as the user, and the test expects
        // them back on the listed service.
        dm.addServiceToProject("p4", "http://localhost/docs", link);
        Properties listed = dm.getServicesForProject("p4", user())[0];
        assertEquals("href", listed.getProperty("SORASCS.serviceType"));
        assertEquals("Docs", listed.getProperty("SORASCS.serviceName"));
    }

    @Test
    public void userAProjectIsSharedWithReadsButCannotTakeOverAFile() throws Exception {
        IDataManager dm = new DataManagerClient(base + "/data/DataManager").getDataManager();
        dm.newProject("p5", user());
        dm.uploadFile("p5", "notes.txt", new DataHandler(new ByteArrayDataSource("hello".getBytes("UTF-8"), "text/plain")), user());
        dm.grantAccessToProject("p5", "bob", user());
        Properties bob = new Properties();
        bob.setProperty("SORASCS.user", "bob");
        // bob acts on alice's project, naming her as its owner; after the grant he may read the
        // metadata but neither change the owner nor delete the project.
        bob.setProperty("SORASCS.projectOwner", "alice");
        assertEquals("5", dm.getMetaData("p5/notes.txt", bob).getProperty("size"));
        try {
            dm.setOwner("p5/notes.txt", "bob", bob);
            fail("a user the project is only shared with changed the owner of the owner's file");
        } catch (SORASCSException expected) {
        }
        try {
            dm.deleteProject("p5", bob);
            fail("a user the project is only shared with deleted it");
        } catch (SORASCSException expected) {
        }
        // alice still has full rights: she sets the type, remains owner, and her delete removes p5
        // from her list.
        dm.setType("p5/notes.txt", "text", user());
        assertEquals("alice", dm.getOwner("p5/notes.txt", user()));
        dm.deleteProject("p5", user());
        assertFalse(Arrays.asList(dm.getProjects(user())).contains("p5"));
    }

    @Test
    public void registryListsServicesAndEventsReachTheListener() throws Exception {
        RegistryService registry = new RegistryServiceClient(new URL(base + "/registry/sorascs/Registry?wsdl"), "Registry").getPort();
        Service s = new Service("Echo", "Echo service", base + "/echo", "alice", "echoes", null, null, "echo");
        registry.addService(new ArrayList<Service>(Arrays.asList(s)));
        // The service id is read back from the registry after the add.
        int id = registry.getService("Echo").getServiceId();
        registry.addTag(id, "Converter", "ServiceType");
        assertEquals("Echo", registry.getListOfServices().get(0).getServiceName());
        assertEquals("Echo", registry.getListOfServicesByTagType("ServiceType").get(0).getServiceName());
        // Each poll waits up to 20 s; other event types are skipped, and the loop stops only when
        // a poll times out and returns null.
        for (Map<String, String> e; (e = events.poll(20, TimeUnit.SECONDS)) != null;) {
            if ("SERVICE_ADDED".equals(e.get("EVENT_TYPE"))) {
                return;
            }
        }
        throw new AssertionError("no SERVICE_ADDED event through the broker");
    }

    @Test
    public void notificationTimeIsInGmtOnAServerInAnotherZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is restored in finally even if an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            Map<String, String> message = new HashMap<String, String>();
            SORASCSEventPublisher.addNotificationProps(message, "alice", "done");
            SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            long shown = gmt.parse(message.get("NOTIFICATION_TIME")).getTime();
            // The time is parsed as GMT and must be within 60000 ms of now; had it been written in
            // the GMT+05:00 local time, it would be off by 5 hours (18,000,000 ms).
            assertTrue(message.get("NOTIFICATION_TIME"), Math.abs(shown - System.currentTimeMillis()) < 60000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void historyServiceRecordsCallsAndWorkflows() throws Exception {
        HistoryService history = new HistoryServiceClient(new URL(base + "/sorascs/HistoryService?wsdl"), "HistoryService").getPort();
        ServiceCall call = new ServiceCall();
        call.setClientId("c1");
        call.setUser("bob");
        call.setServiceUrl(base + "/echo");
        history.addServiceCall(call);
        history.startWorkflow("bob", "w1", "flow.xml");
        history.recordWorkflowMapping("w1", "instance-7");
        assertEquals("instance-7", history.getWorkflowInstanceId("w1"));
        // bob must have two recorded calls after one explicit addServiceCall and one
        // startWorkflow.
        assertEquals(2, history.getServiceCalls("bob").size());
        assertEquals(base + "/echo", history.getServiceCall("c1", "bob").getServiceUrl());
    }

    @Test
    public void monitorSeesACondorJobComplete() throws Exception {
        // CONDOR_HOME points at the stub Condor commands in the working directory.
        System.setProperty("CONDOR_HOME", new File("stubs/condor/bin").getAbsolutePath());
        File log = Files.createTempDirectory("condor").toFile();
        // Three log events for job 42: code 000 submitted, 001 executing, 005 terminated.
        Files.write(new File(log, "condorlog.txt").toPath(), Arrays.asList(
                "000 (42.000.000) 05/01 10:00:00 Job submitted from host: <127.0.0.1>",
                "001 (42.000.000) 05/01 10:00:01 Job executing on host: <127.0.0.1>",
                "005 (42.000.000) 05/01 10:00:09 Job terminated."));
        Job job = new Job("client-42", "simulation", "Construct", "edu.cmu.casos.sorascs.monitor.CondorMonitor", "alice");
        job.setCheckId("42");
        job.setStatus("submitted");
        // The log path names the folder that holds condorlog.txt and ends in a separator.
        job.setLogPath(log.getAbsolutePath() + File.separator);
        assertTrue(MonitorService.insertJob(job));
        // Right after the insert the job must already count as done and be listed as completed.
        assertTrue(MonitorService.isDone("client-42"));
        assertEquals("completed", MonitorService.getJobsByClientId("client-42").get(0).getStatus());
    }
}
