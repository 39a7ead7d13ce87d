/*
 * Stand-in for a licence of the licence library cti.licensing, which no registry serves. The
 * stand-in LicenseManager never creates one.
 */
package cti.licensing;

import java.util.List;

public interface License {

	String feature();

	String startDate();

	String endDate();

	String buildDate();

	String duration();

	String version();

	List<LicenseParameter> parameters();
}
