package edu.cmu.casos.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The program's settings file (key = value lines), loaded once at start and read by name.
 */
public class PropertiesManager {

    /**
     * Shared by the whole program. Loading again adds and overrides keys but never clears earlier
     * ones.
     */
    private static final Properties properties = new Properties();

    public static void loadProperties(String fileName) {
        try (InputStream in = new FileInputStream(fileName)) {
            properties.load(in);
        } catch (IOException e) {
            System.err.println("Could not read properties file " + fileName + ": " + e.getMessage());
        }
    }

    public static String getProperty(String name) {
        return properties.getProperty(name);
    }
}
