package iitb2.Utils;

import java.util.Properties;

/** Stand-in for iitb2.Utils.Options of the iitb2 CRF library (not served by any registry): training options. */
public class Options extends Properties {
}
