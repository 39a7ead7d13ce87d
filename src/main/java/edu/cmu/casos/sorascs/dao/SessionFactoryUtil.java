/*
 * Holds one shared Hibernate SessionFactory, built when the class loads from the
 * sorascs.hibernate.cfg.xml resource. Before the build, the literal MySQL localhost URL in that
 * resource is swapped for the DATABASE_CONNECTION_URL system property. getSession rebuilds the
 * factory when it is missing or closed, then opens a session that flushes before every query.
 * Rebuilding swaps the shared field under a lock and closes the old factory, and the overload that
 * takes a path builds a separate, unshared factory.
 */
package edu.cmu.casos.sorascs.dao;

import edu.cmu.casos.sorascs.util.IOUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class SessionFactoryUtil {
    private static Configuration configuration = null;
    private static String CONFIG_FILE_LOCATION = "sorascs.hibernate.cfg.xml";
    private static SessionFactory sessionFactory;

    private static Object sessionFactoryLock = new Object();

    static {
		// Runs once, on first use of the class; the resource name has no leading slash, so it is
		// resolved relative to this class's package.
		configuration = new Configuration().configure(getConfigureDoc(SessionFactoryUtil.class
                .getResourceAsStream(CONFIG_FILE_LOCATION)));
	sessionFactory = configuration.buildSessionFactory();
    }

    public static String getConnectionUrl() {
	// An unset or empty property falls back to the same literal that getConfigureDoc searches for,
	// so the replace then leaves the text unchanged.
	String connectionUrl = System.getProperty("DATABASE_CONNECTION_URL");
	if (connectionUrl == null || connectionUrl.length() == 0)
	    connectionUrl = "jdbc:mysql://localhost";
	return connectionUrl;
    }

    /**
     * The configuration with the connection URL filled in, as a file: Hibernate reads a
     * configuration from a resource, URL or file only.
     */
    public static File getConfigureDoc(InputStream in) {
	File configFile = null;
	try {
	    IOUtilities u = new IOUtilities();
	    String configStr = u.convertStreamToString(in);
	    configStr = configStr.replace("jdbc:mysql://localhost",
		    getConnectionUrl());
	    // The temp copy is removed when the JVM exits; on an IOException the stack trace is
	    // printed and null is returned.
	    configFile = File.createTempFile("hibernate", ".cfg.xml");
	    configFile.deleteOnExit();
	    Files.write(configFile.toPath(), configStr.getBytes(StandardCharsets.UTF_8));
	} catch (IOException e) {
	    e.printStackTrace();
	    return null;
	}
	return configFile;
    }

    private static void rebuildSessionFactory() {
	SessionFactory oldFactory = null;
	SessionFactory newFactory = null;

	Session tmpSession = null;
	try {
	    // The new factory is tested by opening and closing a session before anything is swapped;
	    // if either step throws, the method returns and the current factory stays in place.
	    newFactory = configuration.buildSessionFactory(); // Check against
							      // database
	    tmpSession = newFactory.openSession();
	} catch (Exception e) {
	    e.printStackTrace();
	    return;
	} finally {
	    if (tmpSession != null)
		try {
		    tmpSession.close();
		} catch (Exception e) {
		}
	}

	// The swap and the close of the old factory happen under the lock, so only one rebuild
	// replaces the field at a time.
	synchronized (sessionFactoryLock) {
	    oldFactory = sessionFactory;
	    sessionFactory = newFactory;
	    if (oldFactory != null) {
		try {
		    oldFactory.close();
		} catch (HibernateException e) {
		    e.printStackTrace();
		}
	    }
	}

    }

    public static Session getSession() {
	if (sessionFactory == null || sessionFactory.isClosed())
	    rebuildSessionFactory();
	Session session =  sessionFactory.openSession();
	// FlushMode.ALWAYS makes Hibernate flush pending changes before every query in this session.
	session.setFlushMode(FlushMode.ALWAYS);
	return session;
    }

    public static SessionFactory getSessionFactory() {
	return sessionFactory;
    }

    /**
     * Each call builds a new factory from the given path and hands it to the caller; the shared
     * static factory is not touched.
     */
    public static SessionFactory getSessionFactory(String configPath) {
	Configuration config = new Configuration().configure(configPath);
	return config.buildSessionFactory();
    }

}
