/*
 * Stand-in for a licence parameter of the licence library cti.licensing, which no registry serves.
 */
package cti.licensing;

public interface LicenseParameter {
}
