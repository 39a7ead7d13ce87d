package iitb2.Model;

import iitb2.CRF.Feature;

/** Stand-in for iitb2.Model.FeatureImpl of the iitb2 CRF library (not served by any registry): one feature's states and value. */
public class FeatureImpl implements Feature {
	public int ystart, yend;
	public float val;
}
