package edu.cmu.casos.metamatrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.MultiHashMap;

/**
 * The abstract class cannot be instantiated and it is directly subclassed by the many of the interfaces present in this
 * package that can contain measures. This class is mainly used to define all the general measure methods that are needed
 * to maintain properly the measure collection and to ensure their uniqueness. This is done by comparing the measure to
 * add with the list that is maitained and based on the type to replace the value if it is exactly equal to one that is
 * alrady in the list based on Measure.getIdentity().
 */
//======================================================================================================================
abstract public class MeasureContainer extends SourceContainer
{
	//-- Fields ----------------------------------------------------------------------------------------------------------
	
	private MultiHashMap newMeasureMap;

	public MeasureContainer()
	{
		super();
	}
	
	public MeasureContainer(MeasureContainer copy)
	{
		super(copy);

		// The copy gets its own map; a source without measures leaves it null until the first add.
		if(copy.newMeasureMap != null)
			this.newMeasureMap = (MultiHashMap)copy.newMeasureMap.clone();
	}
	
	//==================================================================================================================
	// -- Public Methods ----------------------------------------------------------------------------------------------------------------

	/**
	 * Adds the specified measure to the matrix or replaces it's value if it is already present.
	 */
	//------------------------------------------------------------------------------------------------------------------
	public void addNewMeasure(NewMeasure newMeasure)
	{
		// Created lazily; a container that never had measures holds null here.
		if(newMeasureMap == null)
			newMeasureMap = new MultiHashMap();

		// Matched by full identity, not just id: an exact match is replaced in its place by the new
		// measure, otherwise the measure is added beside others with the same id.
		NewMeasure measure = getNewMeasure(newMeasure);
		
		if (measure == null)			
			newMeasureMap.put(newMeasure.getId(), newMeasure);
		else
		{
			ArrayList list = (ArrayList)newMeasureMap.get(newMeasure.getId());
			list.set(list.indexOf(measure), newMeasure);
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	/**
	 * Access the measure with the specified id. If there are several measures of different types with the same id
	 * one of them is returned without guarantees which one of them. 
	 * 
	 */
	//------------------------------------------------------------------------------------------------------------------
	public NewMeasure getNewMeasure(String id)
	{
		if(newMeasureMap == null)
			return null;

		// MultiHashMap keeps each id's measures in an ArrayList; the first one added comes back.
		ArrayList list = (ArrayList)newMeasureMap.get(id);

		return (list == null || list.isEmpty() ? null : (NewMeasure)list.get(0));
	}

	//------------------------------------------------------------------------------------------------------------------
	public List<NewMeasure> getNewMeasures(String id)
	{
		// Null when no measures were ever added or the id is unknown; otherwise a copy.
		if(newMeasureMap == null)
			return null;

		Collection<NewMeasure> measures = newMeasureMap.getCollection(id);

		return (measures == null ? null : new ArrayList<NewMeasure>(measures));
	}
	
	/**
	 * Access the measure that is an exact match to the one specified.
	 */
	public NewMeasure getNewMeasure(NewMeasure measure)
	{
		return getNewMeasure(measure.getIdentity());
	}

	//------------------------------------------------------------------------------------------------------------------
	/**
	 * Access the measure that is an exact match to the one specified.
	 */
	//------------------------------------------------------------------------------------------------------------------
	public NewMeasure getNewMeasure(NewMeasure.Identity identity)
	{
		NewMeasure found = null;
		
		// Linear scan of the measures that share the id.
		List<NewMeasure> list = getNewMeasures(identity.getId());
		
		if(list != null)
			for(NewMeasure measure : list)
				if(measure.getIdentity().equals(identity))
				{
					found = measure;
					break;
				}

		return found;
	}

	//------------------------------------------------------------------------------------------------------------------
	public List<NewMeasure> getNewMeasureList()
	{
		// Creates an empty map so the result is never null; every id's measures are flattened into
		// one new list.
		if(newMeasureMap == null)
			newMeasureMap = new MultiHashMap(0);

		return new ArrayList<NewMeasure>(newMeasureMap.values());
	}
	
	//------------------------------------------------------------------------------------------------------------------
	public void clear()
	{
		// Properties and source lists are cleared as well, not only measures.
		if(newMeasureMap != null)
			newMeasureMap.clear();

		clearProperties();
		clearSourceList();
	}
}
