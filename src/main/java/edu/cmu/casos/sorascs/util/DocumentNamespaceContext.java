/*
 * Gives XPath the NamespaceContext it needs by answering each prefix or URI lookup from the
 * namespace declarations of the wrapped DOM document.
 */
package edu.cmu.casos.sorascs.util;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Document;

/**
 * Resolves XPath prefixes with the namespace declarations of a parsed (namespace-aware) document.
 */
public class DocumentNamespaceContext implements NamespaceContext {

    private final Document document;

    public DocumentNamespaceContext(Document document) {
        this.document = document;
    }

    public String getNamespaceURI(String prefix) {
        // The default (empty) prefix is passed to DOM as null, which is how lookupNamespaceURI
        // asks for the default namespace.
        String uri = document.lookupNamespaceURI(XMLConstants.DEFAULT_NS_PREFIX.equals(prefix) ? null : prefix);
        // An unbound prefix returns the null-namespace URI instead of null, as NamespaceContext
        // expects.
        return uri == null ? XMLConstants.NULL_NS_URI : uri;
    }

    public String getPrefix(String namespaceURI) {
        return document.lookupPrefix(namespaceURI);
    }

    public Iterator<String> getPrefixes(String namespaceURI) {
        String prefix = getPrefix(namespaceURI);
        // Yields at most one prefix, the one lookupPrefix finds, even when several are declared
        // for the URI.
        return prefix == null ? Collections.<String>emptyIterator() : Collections.singleton(prefix).iterator();
    }
}
