/*
 * Key naming one meta-network by its id and date, either given directly or copied from a
 * MetaMatrix.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;

public class MetaNetworkIdentifier {
	public final String id;
	public final MetaDate date;

	MetaNetworkIdentifier(final String id, final MetaDate date) {
		this.id = id;
		this.date = date;
	}

	MetaNetworkIdentifier(final MetaMatrix metaMatrix) {
		this.id = metaMatrix.getId();
		this.date = metaMatrix.getDate();
	}

	@Override
	public boolean equals(final Object object) {
		if(object instanceof MetaNetworkIdentifier) {
			final MetaNetworkIdentifier other = (MetaNetworkIdentifier) object;
			return this.id.equals(other.id) && ((this.date == null && other.date == null) || (this.date != null && this.date.equals(other.date)));
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Hashes only the id, which stays consistent with equals because equal keys always have
		// equal ids. Keys that differ only by date share a bucket.
		return this.id.hashCode();
	}
}
