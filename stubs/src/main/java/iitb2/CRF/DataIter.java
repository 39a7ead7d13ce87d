package iitb2.CRF;

/** Stand-in for iitb2.CRF.DataIter of the iitb2 CRF library (not served by any registry): iterates training sequences. */
public interface DataIter {
	void startScan();
	boolean hasNext();
	DataSequence next();
}
