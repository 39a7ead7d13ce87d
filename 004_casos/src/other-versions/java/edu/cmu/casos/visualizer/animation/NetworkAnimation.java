/*
 * Plays the loaded meta matrices one after another in a single visualizer. The constructor passes
 * all matrices through Algorithms.conformMatrices with the "union" option, builds a visualizer
 * from the first result, opens the control window and starts a background thread. That thread
 * calls loadNetwork for each matrix in order, pausing five seconds between steps. Each load swaps
 * in the edges of one matrix while the visualizer's nodes stay as they are. loadNetwork is
 * synchronized, so a slider move and the animation thread cannot rebuild edges at the same time.
 */
package edu.cmu.casos.visualizer.animation;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.datasets.DatasetModel;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/** 
 *	Network animation plays a sequence of networks over time
 */
public class NetworkAnimation {
	private OraController controller;
	private DatasetModel inputDatasetManager;
	private List<MetaMatrix> metaMatrixList;
	private VisualizerController visController;
	private NetworkAnimationWindow window;
	private Thread thread;


	public NetworkAnimation(OraController oraController) {
		this.controller = oraController;
		this.inputDatasetManager = controller.getDatasetModel();
		metaMatrixList = inputDatasetManager.getMetaMatrixSeries().asList();

		// With fewer than two matrices a message is shown and construction ends early, so window,
		// visController and thread all stay null.
		if (inputDatasetManager.getMetaMatrixCount() < 2) {
			showNotEnoughMatricesError();
			return;
		}

		metaMatrixList = Arrays.asList( Algorithms.conformMatrices(metaMatrixList.toArray(new MetaMatrix[metaMatrixList.size()]), "union") );

		// Every later step only replaces edges, so the nodes on screen are always those of this
		// first conformed matrix.
		visController = VisualizerFactory.createVisualizer(metaMatrixList.get(0), null, controller, false, true);

		// If no visualizer could be created, construction ends here without a window or a thread.
		if (visController == null) {
			System.gc();
			return;
		}

		window = new NetworkAnimationWindow(this, visController, metaMatrixList.size());
		window.setVisible(true);    

		start();
	}


	public void start() {
		// Any running animation is interrupted before the new thread is made, but stop does not
		// wait for the old thread to finish.
		stop();

		Runnable runner = new Runnable() {
			public void run() {
				runAnimation();
			}
		};

		thread = new Thread(runner, "Network Animation Thread");
		thread.start();
	};

	public void stop() {
		if (thread != null) {
			// The interrupt wakes the sleep in runAnimation, whose catch breaks the loop. If the
			// interrupt arrives during a load, the next sleep throws at once.
			thread.interrupt();
			trace.printStack();
		}
	};

	public void runAnimation() {
		final int TOTAL = metaMatrixList.size();
		trace.out("TOTAL = "+TOTAL);
		// The loop always starts at index 0, so Play restarts from the first matrix and not from
		// the slider position.
		for (int i=0; i<TOTAL; i++) {
			loadNetwork(i);
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
	}
	
	synchronized void loadNetwork(int index) {
		// Slider steps are 1-based, so index 0 is shown as step 1.
		window.setCurrentStep(index+1);
		MetaMatrix metaMatrix = metaMatrixList.get(index);
		trace.out("LOAD  Network *** "+index);
		loadEdges(metaMatrix);
	}

	private void loadEdges(MetaMatrix metaMatrix) {
		// Layout is paused while edges are removed and re-added, then restarted once the new set
		// is complete.
		visController.stopLayout();
		visController.removeAllEdges();
		visController.computeEdgeWeights(visController.getLogScaleEdges());
		Iterator<Edge> it = metaMatrix.getAllEdgesList().iterator();
		while (it.hasNext()){
			Edge edge = it.next();
			OrgNode source = edge.getSourceNode();
			OrgNode target = edge.getTargetNode();
			// Endpoints are mapped onto the visualizer's own matrix, and an edge is skipped when
			// either endpoint has no match there.
			source = visController.getCurrentMetaMatrix().getMatchingNode(source);
			target = visController.getCurrentMetaMatrix().getMatchingNode(target);
			if(source == null || target == null) continue;
			addEdge(source, target, edge);
		}
		visController.startLayout();
		visController.repaint();
	}

	private void addEdge(OrgNode source, OrgNode target, Edge edge) {
		String sourceNodeKey = VisualizerController.getNodeKey(source);
		String targetNodeKey = VisualizerController.getNodeKey(target);
		// Nodes are looked up by key in the touchgraph panel. An edge whose endpoint has no drawn
		// node is logged and dropped.
		TGNode tgSourceNode = visController.getTgPanel().findNode(sourceNodeKey);
		TGNode tgTargetNode = visController.getTgPanel().findNode(targetNodeKey);
		if(tgSourceNode == null || tgTargetNode == null) {
			trace.out("can't find matching nodes for: "+sourceNodeKey+", "+targetNodeKey);
			return;
		}

		float weight = edge.getValue();
		TGEdge vizEdge = new TGEdge(tgSourceNode, tgTargetNode, weight, 0.25f, visController);
		visController.addEdge(edge, vizEdge);
	}

	private void showNotEnoughMatricesError() {
		JOptionPane.showMessageDialog(controller.getOraFrame(), "At least 2 meta matrices must be loaded into Ora before using the network animation feature.");
	}


	// GUI callback that is called when user slides slider to a new position
	public void sliderUpdated(int index) {
		// Slider values 1..N map to indices 0..N-1, and values of 0 or below are ignored.
		if (index <= 0)
			return;

		stop();
		loadNetwork(index-1);
	}

	public NetworkAnimationWindow getWindow() {
		return this.window;
	}
}
