/*
 * Loads licenses through a LicenseManager it creates itself and keeps each one wrapped as an
 * OraLicense for callers of getLicenses.
 */
package edu.cmu.casos.ora.licensing;

import cti.licensing.License;
import cti.licensing.LicenseManager;

import java.util.ArrayList;
import java.util.List;

public class OraLicenseManager {

	private LicenseManager lm = null;
	private List<OraLicense> licenses = new ArrayList<OraLicense>();
	
	OraLicenseManager()
	{
		lm = new LicenseManager();	
	}
	
	public void LoadAllLicenses(String path, String homePath) 
	{
		lm.LoadAllLicenses(path, homePath);	
		// Appends to the existing list without clearing it, so calling this again adds more
		// wrappers.
		for (License l : (List<License>) lm.getLicenses())
		{
			licenses.add(new OraLicense(l));
		}
		
	}
	public List<OraLicense> getLicenses()
	{
		return licenses;
	}
	
}
