/*
 * Extends the mime-util extension detector with a shared static map from lower-cased file
 * extension to extra MIME type names. The map is filled once when the class loads, from each
 * stored Type row whose basis is "extension", and it can grow later through addMimeType. A lookup
 * returns the library's own types plus the extra types for the file's extension.
 */
package edu.cmu.casos.sorascs.services.data.detector;

import edu.cmu.casos.sorascs.services.data.LocalDataManager;
import edu.cmu.casos.sorascs.services.data.types.Type;

import eu.medsea.mimeutil.MimeType;
import eu.medsea.mimeutil.MimeUtil;
import eu.medsea.mimeutil.detector.ExtensionMimeDetector;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.hibernate.Session;

/**
 * The library's extension detector, plus the extension-based types users define (stored as Type rows).
 */
public class ExtendableExtensionMimeDetector extends ExtensionMimeDetector {

    /**
     * The concurrent map and copy-on-write sets let addMimeType run while lookups iterate. One
     * extension can hold several types, and repeated adds of the same type collapse into one
     * entry.
     */
    private static final Map<String, Set<String>> EXTENSIONS = new ConcurrentHashMap<String, Set<String>>();

    static {
        // This runs when the class loads, so the session factory must be usable by then. The
        // finally block closes the session even if the query throws.
        Session session = LocalDataManager.getSessionFactory().openSession();
        try {
            List<Type> results = session.createQuery("FROM Type").list();
            for (Type type : results) {
                if ("extension".equalsIgnoreCase(type.getBasedOn())) {
                    add(type.getMimeType(), type.getPattern());
                }
            }
        } finally {
            session.close();
        }
    }

    private static void add(String mimeType, String extension) {
        // Keys are trimmed and lower-cased, for example " CSV" becomes "csv", so they match the
        // lower-cased key used in the lookup below.
        EXTENSIONS.computeIfAbsent(extension.trim().toLowerCase(), k -> new CopyOnWriteArraySet<String>()).add(mimeType);
    }

    public void addMimeType(String mimeType, String extension) {
        add(mimeType, extension);
    }

    @Override
    public Collection getMimeTypesFileName(String fileName) {
        // The extra types are added straight into the collection the library returns.
        Collection mimeTypes = super.getMimeTypesFileName(fileName);
        Set<String> extra = EXTENSIONS.get(MimeUtil.getExtension(fileName).toLowerCase());
        if (extra != null) {
            for (String mimeType : extra) {
                mimeTypes.add(new MimeType(mimeType));
            }
        }
        return mimeTypes;
    }
}
