/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.dataAccess.shape;
/** The attribute table of a shapefile. */
public class DbfTableModel extends javax.swing.table.DefaultTableModel {
}
