package edu.cmu.casos.dataimport.reddit;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.parsers.AbstractGraphImporterTitleBody;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.mainview.algebra.MatrixAlgebraController;
import edu.cmu.casos.ora.gui.mainview.algebra.MatrixOperation;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A concrete class that facilitates importing Reddit data files. A user can
 * import both post files and comment files, optionally creating networks of
 * the title/body words. Each data file must start with a header line.
 * 
 * All fields are listed in the RedditField enumeration with the required ones
 * for import also specified. Any changes that need to be made to the fields that
 * will be imported should be done there. Once a field has been defined there it
 * can be made an attribute to the appropriate nodeset(s)/networks(s) by updating
 * any of the proper enumerations.
 */
public class RedditImporter extends AbstractGraphImporterTitleBody{

	private RedditFileFormat fileFormat;
	private boolean autoDetectFileFormat = false;

	private RedditDataLine dataLine;

	// ===============================================================

	public RedditImporter() {
		super("Reddit");
	}

	public RedditFileFormat getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(RedditFileFormat fileFormat) {
		this.fileFormat = fileFormat;
		// Choosing a fixed format turns auto-detection off; the two setters are mutually
		// exclusive.
		this.autoDetectFileFormat = false;
	}

	public boolean isAutoDetectFileFormat() {
		return this.autoDetectFileFormat;
	}

	public void setAutoDetectFileFormat(boolean flag) {
		this.autoDetectFileFormat = flag;
		// With auto-detection on, the format is decided again for each row by
		// getAutoDetectFileFormat.
		if (flag) {
			this.fileFormat = null;
		}
	}

	/**
	 * This methods ensures that all required fields have columns in the data file.
	 * 
	 * @throws Exception
	 *             Throws an exception if any required fields are missing from
	 *             the data file.
	 */
	private void validateRedditFieldToColumnMap() throws Exception {
		for (RedditField field : RedditField.values()) {
			if (field.mustExist && !dataLine.getColumnMap().containsKey(field)) {
				throw new Exception("File does not contain a column for the required field: " + field);
			}
		}
	}

	// ===============================================================

	@Override
	protected void readInto(String filePath, DynamicMetaNetwork dynamicMetaNetwork) throws Exception {
		try (ITableReader tableReader = TableReaderFactory.create(filePath)) {
			// The column map is built once per file from the header, so every file may order its
			// columns differently.
			dataLine = new RedditDataLine(tableReader.getHeadersAndAdvanceToFirstDataRow());
			validateRedditFieldToColumnMap();

			while (tableReader.advance()) {
				String[] line = tableReader.getRow();
				// A dynamic import that cannot find a date for the row uses the keyframe for a
				// null date.
				MetaMatrix keyframe = getOrCreateKeyframe(line, dynamicMetaNetwork);
				createNodesAndNetworks(line, keyframe);
			}
		}
	}

	private MetaMatrix getOrCreateKeyframe(String[] line, DynamicMetaNetwork dynamicMetaNetwork) throws ParseException {
		Date date = null;
		if (isDynamic()) {
			try {
				Integer columnIndex = dataLine.getColumnMap().get(RedditField.created_utc);
				if (columnIndex == null) {
					// Uses the keyframe for a null date when the file has no created_utc column or
					// the row leaves it empty.
					return dynamicMetaNetwork.getOrCreateKeyframeMetaNetwork(null);
				}
				String dateStr = line[columnIndex];
				if (StringUtils.isEmpty(dateStr)) {
					return dynamicMetaNetwork.getOrCreateKeyframeMetaNetwork(null);
				}
				date = MetaDateUtils.createAggregateDate(dateInfo.getDate(dateStr),
						this.getDateInfo().getAggregationOption(), this.getDateInfo().getAggregationAmount());
			} catch (Exception e) {
				// A value that fails to parse falls back to the keyframe for a null date instead
				// of dropping the row.
				date = null;
			}
		}
		return dynamicMetaNetwork.getOrCreateKeyframeMetaNetwork(date);
	}

	/**
	 * @param line
	 * @param keyFrame
	 * @throws Exception 
	 */
	protected void createNodesAndNetworks(String[] line, MetaMatrix keyFrame) throws Exception {
		dataLine.initialize(line);
		final RedditFileFormat format = this.autoDetectFileFormat ? dataLine.getAutoDetectFileFormat() : this.fileFormat;
		// Any format other than COMMENT, including a null one from auto-detection, is treated as a
		// post.
		final RedditNodeset textNodeset = RedditFileFormat.COMMENT == format ? RedditNodeset.COMMENT : RedditNodeset.POST;

		// Nodes must exist before the attribute and edge loops, which only look them up by nodeset
		// for this line.
		dataLine.getOrCreateNode(RedditNodeset.AUTHOR, keyFrame);
		dataLine.getOrCreateNode(textNodeset, keyFrame);
		dataLine.getOrCreateNode(RedditNodeset.SUBREDDIT, keyFrame);

		// Create any main attributes
		for (RedditAttribute attribute : RedditAttribute.values()) {
			dataLine.createNodeAttribute(attribute);
		}

		// Create edges between main nodesets
		for (RedditNetwork network : RedditNetwork.values()) {
			// Only networks starting at this line's text nodeset are built; COMMENT_POST is
			// skipped here since getNode(POST) is null for a comment line.
			if (network.source == textNodeset) {
				EnumUtility.createEdge(network, keyFrame, dataLine.getNode(network.getSource()),
						dataLine.getNode(network.getTarget()));
			}
		}

		// If this is a comment we need to link it to the post it was made on
		if (RedditFileFormat.COMMENT == format) {
			// The part of the parent_id after the first underscore is used as
			// the post id.
			String parent = dataLine.getFieldValue(RedditField.parent_id);
			if (StringUtils.isNotEmpty(parent)) {
				int index = parent.indexOf('_');
				if (index >= 0) {
					// For example, a parent_id of "t3_abc" links the comment to post "abc"; a
					// value with no underscore adds no edge.
					final String postId = parent.substring(index + 1);
					EnumUtility.createEdge(RedditNetwork.COMMENT_POST, keyFrame, dataLine.getNode(RedditNodeset.COMMENT),
							EnumUtility.getOrCreateNode(RedditNodeset.POST, keyFrame, postId));
				}
			}
		}

		// Create word edges from the comment/post to special word nodes
		String text = null;
		if (RedditFileFormat.POST == format) {
			text = isParseTitleWords() ? dataLine.getFieldValue(RedditField.title) : null;
		} else if (RedditFileFormat.COMMENT == format) {
			text = isParseBodyWords() ? dataLine.getFieldValue(RedditField.body) : null;
		}
		if (text != null) {
			// The parser is shared across rows, so earlier words have to be cleared first.
			wordParser.clearWords();
			wordParser.apply(text);
			RedditNetwork network = textNodeset == RedditNodeset.COMMENT ? RedditNetwork.COMMENT_WORD : RedditNetwork.POST_WORD;
			for (String word : wordParser.getWords()) {
				EnumUtility.createEdge(network, keyFrame, dataLine.getNode(textNodeset),
						EnumUtility.getOrCreateNode(RedditNodeset.WORD, keyFrame, word));
			}
		}
	}

	@Override
	protected void createDerivedNetworks(DynamicMetaNetwork dynamic) {
		if (getWorkQueue() != null) {
			getWorkQueue().setIndeterminate("Creating derived networks...", true);
		}

		// Derived networks are built for each keyframe on its own; no edges are combined across
		// time periods.
		for (MetaMatrix metaMatrix : (List<MetaMatrix>) (List) dynamic.getKeyframeList()) {
			createAuthorToWordDerivedNetwork(RedditNetwork.COMMENT_AUTHOR, RedditNetwork.COMMENT_WORD,
					RedditNetwork.DERIVED_AUTHOR_WORD_COMMENT, metaMatrix);
			createAuthorToWordDerivedNetwork(RedditNetwork.POST_AUTHOR, RedditNetwork.POST_WORD,
					RedditNetwork.DERIVED_AUTHOR_WORD_POST, metaMatrix);
			createAuthorToAuthorDerivedNetwork(RedditNetwork.COMMENT_AUTHOR, RedditNetwork.COMMENT_POST,
					RedditNetwork.DERIVED_AUTHOR_AUTHOR_COMMENT_ON_SAME_POST, metaMatrix);
			createAuthorToAuthorDerivedNetwork(RedditNetwork.POST_AUTHOR, RedditNetwork.POST_SUBREDDIT,
					RedditNetwork.DERIVED_AUTHOR_AUTHOR_POST_TO_SAME_SUBREDDIT, metaMatrix);
			createAuthorToAuthorCommentOnPostNetwork(metaMatrix);
		}
	}

	private boolean createAuthorToWordDerivedNetwork(RedditNetwork redditNetwork1, RedditNetwork redditNetwork2,
			RedditNetwork derivedNetworkType, MetaMatrix metaMatrix) {
		MatrixAlgebraController.RunParameters runParameters = new MatrixAlgebraController.RunParameters(
				MatrixOperation.MULTIPLY);
		runParameters.graphIdList = Arrays.asList(redditNetwork1.id, redditNetwork2.id);
		// Transposing the first graph makes it author x text, so the product with text x word is
		// author x word.
		runParameters.transposeList = Arrays.asList(Boolean.TRUE, Boolean.FALSE);
		runParameters.weightList = Arrays.asList(1.0f, 1.0f);
		try {
			return MatrixAlgebraController.run(metaMatrix, runParameters, derivedNetworkType.id);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean createAuthorToAuthorDerivedNetwork(RedditNetwork redditNetwork1, RedditNetwork middleNetwork,
			RedditNetwork derivedNetworkType, MetaMatrix metaMatrix) {
		MatrixAlgebraController.RunParameters runParameters = 
				new MatrixAlgebraController.RunParameters(MatrixOperation.MULTIPLY);
		runParameters.graphIdList = Arrays.asList(redditNetwork1.id, middleNetwork.id);
		runParameters.transposeList = Arrays.asList(Boolean.TRUE, Boolean.FALSE);
		runParameters.weightList = Arrays.asList(1.0f, 1.0f);
		// Binarizing counts each shared post or subreddit once, not by how often it links.
		runParameters.binarizeList= Arrays.asList(Boolean.TRUE, Boolean.TRUE);
		final String tempNetworkName ="Author x Intermediate";
		boolean success = false;
		try {
			if (MatrixAlgebraController.run(metaMatrix, runParameters, tempNetworkName)) {
				// Multiplying the author x intermediate graph by its transpose gives author x
				// author, linking authors that share an intermediate node.
				runParameters.graphIdList = Arrays.asList(tempNetworkName, tempNetworkName);
				runParameters.transposeList = Arrays.asList(Boolean.FALSE, Boolean.TRUE);
				success = MatrixAlgebraController.run(metaMatrix, runParameters, derivedNetworkType.id);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Remove the temp network (if it exists)
			Graph tempGraph = metaMatrix.getGraph(tempNetworkName);
			if (tempGraph != null) {
				metaMatrix.removeGraph(tempGraph);
			}
		}
		return success;
	}

	private boolean createAuthorToAuthorCommentOnPostNetwork(MetaMatrix metaMatrix) {
		MatrixAlgebraController.RunParameters runParameters = 
				new MatrixAlgebraController.RunParameters(MatrixOperation.MULTIPLY);
		runParameters.graphIdList = Arrays.asList(RedditNetwork.COMMENT_AUTHOR.id,
				RedditNetwork.COMMENT_POST.id, RedditNetwork.POST_AUTHOR.id);
		// Author x comment, then comment x post, then post x author links a commenter to the
		// author of the post.
		runParameters.transposeList = Arrays.asList(Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
		runParameters.weightList = Arrays.asList(1.0f, 1.0f, 1.0f);
		runParameters.binarizeList= Arrays.asList(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
		boolean success = false;
		try {
			success = MatrixAlgebraController.run(metaMatrix, runParameters, RedditNetwork.DERIVED_AUTHOR_AUTHOR_COMMENT_ON_POST.id);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

}
