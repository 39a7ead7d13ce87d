// Stand-in for org.allcolor.yahp.cl.converter.CHtmlToPdfFlyingSaucerTransformer (YaHP HTML-to-PDF library,
// not served): callers only name it (renderer class name, log category); CYaHPConverter does the work.
package org.allcolor.yahp.cl.converter;

public class CHtmlToPdfFlyingSaucerTransformer {
}
