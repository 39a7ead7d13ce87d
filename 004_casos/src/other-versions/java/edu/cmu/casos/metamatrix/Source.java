package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.ISource;

/**
 * A named source tied to one MetaMatrix. The matrix is fixed when the source is built, while the
 * id can change.
 */
public class Source
	extends MetaMatrixElement
	implements ISource {

	private final MetaMatrix	metaMatrix;
	private String				id;

	/**
	 * Source constructor comment.
	 */
	public Source(MetaMatrix metaMatrix, String id) {
		this.metaMatrix			= metaMatrix;
		this.id					= id;
	}

	/**
	 * Source constructor comment.
	 */
	public Source(MetaMatrix metaMatrix, Source source) {
		// The copy belongs to the matrix given here, not the source's matrix.
		this.metaMatrix			= metaMatrix;
		this.id					= new String(source.id);
	}

	/**
	 * getContainer method comment.
	 */
	@Override
	public MetaMatrix getContainer() {
		return metaMatrix;
	}
	

	/**
	 * getId method comment.
	 */
	@Override
	public String getId() {
		return id;
	}
	
	/**
	 * setId method comment.
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * getMetaMatrix method comment.
	 */
	@Override
	public MetaMatrix getMetaMatrix() {
		return metaMatrix;
	}
	
}
