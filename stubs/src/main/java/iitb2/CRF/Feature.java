package iitb2.CRF;

/** Stand-in for iitb2.CRF.Feature of the iitb2 CRF library (not served by any registry). */
public interface Feature {
}
