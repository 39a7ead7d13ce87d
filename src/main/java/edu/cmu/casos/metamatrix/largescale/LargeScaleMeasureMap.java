/*
 * Keeps the measures for one set of indices, keyed by identities drawn from a container, so equal
 * id, elements and parameters resolve to one key and one measure. size is the common length of
 * every measure: new measures start at it, and incrementSize and removeValues change every measure
 * and size together, which keeps all lists the same length.
 */
package edu.cmu.casos.metamatrix.largescale;

import edu.cmu.casos.metamatrix.MeasureIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.IMeasureIdentity;
import edu.cmu.casos.metamatrix.interfaces.IMeasureIdentityContainer;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class LargeScaleMeasureMap
{
	private final IMeasureIdentityContainer identityContainer;
	private final Map<IMeasureIdentity, LargeScaleMeasure> map =
	    new TreeMap<IMeasureIdentity, LargeScaleMeasure>();

	private int size;

	public LargeScaleMeasureMap(MeasureIdentityContainer identityContainer)
	{
		this.identityContainer = identityContainer;
		this.size = 0;
	}

	public LargeScaleMeasureMap()
	{
		this(new MeasureIdentityContainer());
	}

	/**
	 * Deep copy: identities are recreated in this map's own fresh container and the values are
	 * copied into new measures, so the two maps share no measure objects.
	 */
	public LargeScaleMeasureMap(LargeScaleMeasureMap other)
	{
		this();
		this.size = other.size;

		for (Map.Entry<IMeasureIdentity, LargeScaleMeasure> entry : other.map.entrySet())
		{
			IMeasureIdentity otherIdentity = entry.getKey();
			IMeasureIdentity myIdentity = getMeasureIdentityContainer().
					getOrCreateMeasureIdentity(otherIdentity.getId(),
							otherIdentity.getElements(),
							otherIdentity.getParameters());

			LargeScaleMeasure newMeasure = new LargeScaleMeasure(entry.getValue(),
					myIdentity);
			this.map.put(myIdentity, newMeasure);
		}
	}

	public IMeasureIdentityContainer getMeasureIdentityContainer()
	{
		return this.identityContainer;
	}

	/**
	 * Resolves the identity through the container, then returns the existing measure or a new one
	 * filled with size missing values.
	 */
	public LargeScaleMeasure getOrCreateMeasure(IMeasureIdentity inputIdentity)
	    throws Exception
	{
		IMeasureIdentity identity =
				this.identityContainer.getOrCreateMeasureIdentity(inputIdentity.getId(),
						inputIdentity.getElements(), inputIdentity.getParameters());

		LargeScaleMeasure measure = this.map.get(identity);

		if (measure == null)
		{
			measure = new LargeScaleMeasure(identity, this.size);
			this.map.put(identity, measure);
		}

		return measure;
	}

	public Collection<IMeasureIdentity> getMeasureIdentities()
	{
		return this.identityContainer.getMeasureIdentities();
	}

	public Collection<LargeScaleMeasure> getMeasures()
	{
		return this.map.values();
	}

	public void clear()
	{
		this.identityContainer.clearMeasureIdentities();
		this.map.clear();
	}

	public void incrementSize(int increment)
	{
		for (LargeScaleMeasure measure : this.map.values())
		{
			measure.incrementSize(increment);
		}

		this.size += increment;
	}

	/**
	 * The same indices array goes to every measure, and the first measure sorts it in place. size
	 * then drops by its length.
	 */
	public void removeValues(int[] indices)
	{
		for (LargeScaleMeasure measure : this.map.values())
		{
			measure.removeValues(indices);
		}

		this.size -= indices.length;
	}

	public void trimToSize()
	{
		for (LargeScaleMeasure measure : this.map.values())
		{
			measure.trimToSize();
		}
	}
}
