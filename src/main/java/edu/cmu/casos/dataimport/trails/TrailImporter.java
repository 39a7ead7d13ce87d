/*
 * Loads trail entries and ego attributes from a table file into an EgoTrailsDataset.
 * importEgoTrails first checks that the requested ego nodeset matches the dataset's. It then reads
 * each data row, resolves the ego and derives a date by the trail's date mode, and adds one target
 * entry to every configured trail while counting lines in an ImportTrailStatus.
 * importEgoAttributes imports attributes for the ego nodeset alone. When that creates egos, it
 * extends every existing trail by the same count.
 */
package edu.cmu.casos.dataimport.trails;

import edu.cmu.casos.dataimport.attributes.AttributeImporter;
import edu.cmu.casos.dataimport.attributes.ImportAttributeDiagnostics;
import edu.cmu.casos.dataimport.attributes.ImportAttributeStatistics;
import edu.cmu.casos.dataimport.table.TableColumn;
import edu.cmu.casos.dataimport.table.header.HeaderParser;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.Nodeset;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrailImporter
{
	public static class ImportTrailStatus 
	{
		/**
		 * Keeps at most five unparsable timestamp strings as samples, while ignoredLines counts
		 * every skipped row.
		 */
		public final List<String> dateStringProblems = new ArrayList<String>();
		public int ignoredLines = 0;
		public int totalLines = 0;
		public String errorMessage;
		public String errorFilename;
		/**
		 * Any recorded message, filename or date sample makes this an error, even when other rows
		 * were imported.
		 */
		public boolean hasError()
		{
			return errorMessage != null || errorFilename != null || dateStringProblems.size() > 0;
		}
		public void add(final ImportTrailStatus that)
		{
			this.ignoredLines += that.ignoredLines;
			this.totalLines += that.totalLines;
		}
	}

	public static ImportTrailStatus importEgoTrails(
			final EgoTrailsDataset ds,
			final String filename, 
			final EgoInfo egoInfo,
			final boolean createMissingEgos,
			final TrailDateInfo trailDateInfo,
			final List<TrailStateInfo> trailStates) throws Exception
	{
		// The dataset's ego nodeset already exists, so the requested id (compared
		// case-insensitively) and node type must both match it before any row is read.
		if  (!egoInfo.nodesetInfo.id.equalsIgnoreCase(ds.getEgoNodeset().getId()))
			throw new Exception("<html>Ego Nodeset ID already exists as: " + ds.getEgoNodeset().getId() +"<br>" + 
					"and cannot be created as: " +  egoInfo.nodesetInfo.id);
		if (egoInfo.nodesetInfo.type != ds.getEgoNodeset().getNodesetType())
			throw new Exception("<html>Ego Node Type already exists as: " + ds.getEgoNodeset().getNodesetType() +"<br>" + 
					"and cannot be created as: " + egoInfo.nodesetInfo.type);
		final ImportTrailStatus status  = new ImportTrailStatus();
		final DateMode dateMode = trailDateInfo.getDateMode(); 
		// try-with-resources closes the reader even if a row throws; the header row is consumed
		// first, so advance() yields only data rows.
		try (final	ITableReader reader = TableReaderFactory.create(filename)) 
		{
			reader.getHeadersAndAdvanceToFirstDataRow();
			while (reader.advance())
			{
				final String[] row = reader.getRow();
				++status.totalLines;
				// A fixed ego name overrides the ego column and puts every row on that one ego.
				final String egoName = egoInfo.fixedEgoName != null ? egoInfo.fixedEgoName : row[egoInfo.egoColumnIndex];
				final int egoIndex = createMissingEgos ? ds.getOrCreateEgoIndex(egoName) : ds.getEgoIndex(egoName);
				MetaDate date = null;
				// ORDINAL trails keep row order only, so no date column is read and date stays
				// null.
				if (DateMode.ORDINAL != dateMode)
				{
					final String dateString = row[trailDateInfo.dateColumnIndex];
					if (DateMode.PERIOD == dateMode)
						date = new MetaDate(dateString);
					else if (DateMode.TIMESTAMP == dateMode)
					{
						// A timestamp that dateInfo cannot parse drops the whole row for all
						// trails; e.g. a sixth bad row still raises ignoredLines but adds no
						// sample.
						date = trailDateInfo.dateInfo.getDate(dateString);
						if (date == null)
						{
							// ignore this line
							++status.ignoredLines;
							if (status.dateStringProblems.size() < 5)
								status.dateStringProblems.add(dateString);
							continue;
						}
					}
				}
				// Every row feeds every trail state; existingTrail is used when set, otherwise the
				// trail is fetched or created by newTrailId with the current date mode and fixed
				// entry and exit names.
				for (final TrailStateInfo trailState : trailStates)
				{
					final Nodeset target = ds.getOrCreateTargetNodeset(trailState.targetNodesetInfo);
					final EgoNodesetTrail trail = trailState.existingTrail != null ? 
							trailState.existingTrail : 
								ds.getOrCreateEgoNodesetTrail(
										target, 
										trailState.newTrailId, 
										trailDateInfo.getDateMode(), 
										trailState.entryInfo.fixedName, trailState.exitInfo.fixedName);
					// dateString here holds the target node name, taken from fixedTargetName when
					// set, else from the row's target column.
					final String dateString = trailState.fixedTargetName != null ?  trailState.fixedTargetName : row[trailState.targetNodeColumnIndex];
					if (dateMode == DateMode.ORDINAL)
						trail.append(egoIndex, dateString);
					else
						trail.add(egoIndex, dateString, date);
				}
			}
		}
		return status;
	}
	public static ImportAttributeDiagnostics  importEgoAttributes(
			final EgoTrailsDataset ds,
			final String filename,
			final int matchNodesById,
			final List<TableColumn> tableColumns,
			final boolean autoCreateUnknownNodes)
					throws 	IOException, Exception
	{
		// Only the parsed delimiter is used, so the importer splits the file the same way the
		// header was read.
		final HeaderParser.Info headerInfo = HeaderParser.parse(filename);
		final AttributeImporter importer = new AttributeImporter();
		importer.setCreateNewNodes(autoCreateUnknownNodes);
		importer.setDelimiter(headerInfo.delimiter);
		importer.setMatchNodesById(matchNodesById);
		final Nodeset ego = ds.getEgoNodeset();
		final ImportAttributeDiagnostics diagnostics = importer.importAttributes(
				new File(filename), tableColumns, Arrays.asList(ego));
		// Only the ego nodeset was passed, so the first statistics entry is the one for egos.
		final ImportAttributeStatistics stats = diagnostics.statistics.get(0);
		// New egos were added to the ego nodeset, so each trail gets appendEgos with that count;
		// e.g. 3 created egos means appendEgos(3) on every trail.
		if (stats.getNumberOfNodesCreated() > 0)
		{
			// ego nodeset may have grown
			for (final EgoNodesetTrail egoNodesetTrail : ds.getEgoNodesetTrails())
				egoNodesetTrail.appendEgos(stats.getNumberOfNodesCreated());
		}
		return diagnostics;
	}
}
