package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDeltaLink;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;

/**
 * {@link DeltaLink} is a delta edge used in a {@link DeltaNetwork}. Besides its value it
 * carries a {@link DynamicOperation}.
 * 
 * A link whose source or target node is marked ADD is itself marked ADD; otherwise it
 * gets the given operation. A null operation is stored as NULL.
 * 
 * @see DeltaNetwork
 * @see INetwork
 * @see IPropertyContainer
 * @see DefaultPropertyContainer
 */
public class DeltaLink extends DefaultMetaNetworkFactory.DefaultLink 
	implements IDeltaLink {

	protected DeltaLink(DeltaNetwork front, DeltaLink n) {
		super(front, n);
		// Copies the operation after super(), because the DefaultLink constructors leave it at
		// NULL.
		this.operation = n.getOperation();
	}

	public DeltaLink(DeltaLink n) {
		super(n);
		this.operation = n.getOperation();
	}

	public DeltaLink(INetwork front, INode source, INode target, Float value, DynamicOperation operation) {
		super(front, source, target, value);
		// Creating a link on a newly added node makes the link an addition too, whatever operation
		// was requested.
		if (source.getOperation() == DynamicOperation.ADD || 
		    target.getOperation() == DynamicOperation.ADD) {
			setOperation(DynamicOperation.ADD);
		} else {
            setOperation(operation);
        }
	}

	public DeltaLink(INetwork front, INode source, INode target, DynamicOperation operation) {
		// Uses a weight of 1.0, which matches DEFAULT_WEIGHT only while that field keeps its
		// initial value.
		this(front, source, target, 1.0f, operation);
	}

	@Override
	public DynamicOperation getOperation() {
		return this.operation;
	}

	@Override
	public void setOperation(DynamicOperation operation) {
		// Keeps operation non-null so comparisons against DynamicOperation values never see null.
		if ( operation == null)
			this.operation = DynamicOperation.NULL;
		else
			this.operation = operation;
	}

	@Override
	public DeltaNetwork getContainer() {
		return (DeltaNetwork) container;
	}
}
