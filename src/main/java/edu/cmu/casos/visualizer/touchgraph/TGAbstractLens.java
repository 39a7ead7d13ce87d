package edu.cmu.casos.visualizer.touchgraph;

/** Abstract class for a lens.
  */
public abstract class TGAbstractLens  {
	
	protected void applyLens(TGPoint2D p) {
	}

	protected void undoLens(TGPoint2D p) {
	}
}
