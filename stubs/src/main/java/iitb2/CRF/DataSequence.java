package iitb2.CRF;

/** Stand-in for iitb2.CRF.DataSequence of the iitb2 CRF library (not served by any registry): a labelled token sequence. */
public interface DataSequence {
	int length();
	int y(int i);
	Object x(int i);
	void set_y(int i, int label);
}
