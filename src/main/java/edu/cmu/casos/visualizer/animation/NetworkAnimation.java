/*
 * Replays a series of meta matrices as changing edge sets on one visualizer. The constructor reads
 * the dataset's matrix series and requires at least two. It runs them through
 * Algorithms.conformMatrices with the "union" option and opens a visualizer on the first one. It
 * then opens the slider window and starts playback. A background thread loads each matrix's edges
 * in turn, pausing five seconds between them, while slider moves stop that thread and jump to the
 * chosen matrix. loadNetwork is synchronized so the playback thread and the Swing thread rebuild
 * edges one at a time.
 */
package edu.cmu.casos.visualizer.animation;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.DatasetModel;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

public class NetworkAnimation {
    
    private OraController ctrl;
    private DatasetModel inputDatasetManager;
    
    private List<MetaMatrix> ml;
    private VisualizerController vis;
    private NetworkAnimationWindow win;
    private Thread t;
    
    public NetworkAnimation(OraController ctrl) {
        this.ctrl = ctrl;
        
        inputDatasetManager = ctrl.getDatasetModel();
        ml = inputDatasetManager.getMetaMatrixSeries().asList();
        // When fewer than two matrices exist, the constructor returns early and leaves vis and win
        // null.
        if (inputDatasetManager.getMetaMatrixCount() < 2) {
            showNotEnoughMatricesError();
            return;
        }

        MetaMatrix []mml = ml.toArray(new MetaMatrix[ml.size()]);
        mml = Algorithms.conformMatrices(mml, "union");
        ml = Arrays.asList(mml);

        // The node set of this first conformed matrix is the one every later step's edges are
        // matched against.
        vis = VisualizerFactory.createVisualizer(ml.get(0), null, ctrl, false, true);

        if (vis != null) {
            win = new NetworkAnimationWindow(this, vis, ml.size());
            win.setVisible(true);
            start();
        } else {
            // When no visualizer is created, neither a window nor a thread is started.
            System.gc();
        }
    }
    
    public void start() {
        // Interrupts any earlier playback thread without waiting for it. That thread returns once
        // its sleep is interrupted.
        stop();
        
        Runnable r = new Runnable() {
            public void run() {
                runAnimation();
            }
        };
                
        t = new Thread(r, "Network Animation Thread");        
        t.start();        
    }
    
    public void stop() {
        // Interrupting only sets a flag or breaks a sleep; the thread object stays referenced
        // after it ends.
        if (t != null) {
            t.interrupt();
            trace.printStack();
        }
    }    
    
    /**
     * Playback always restarts from the first matrix, whatever the slider shows; with 4 matrices
     * it takes about 20 seconds and ends on the last one.
     */
    public void runAnimation(){
        int size = ml.size();
        trace.out("TOTAL = " + size);
        
        for(int x = 0; x < size; x++){
            loadNetwork(x);
            try {
                // An interrupt that arrives during loadNetwork only sets the flag, so this sleep
                // throws at once and the loop ends.
                Thread.sleep(5000);        
              } catch (InterruptedException exc) {
                exc.printStackTrace(); return;
              }
        }
    }
    
    /**
     * Converts the zero-based index to the window's one-based step before the edges are swapped.
     */
    synchronized void loadNetwork(int i){
        // reset win to i + 1
        win.setCurrentStep(i+1);
        MetaMatrix m = ml.get(i);
        trace.out("LOAD  Network *** " + i);
        loadEdges(m);
    }

    
    
    private void loadEdges(MetaMatrix m){
        // The layout is paused while all edges are cleared and rebuilt, and it is restarted
        // afterwards.
        vis.stopLayout();

        vis.removeAllEdges();
        vis.computeEdgeWeights(vis.getLogScaleEdges());
        // This writes edges to new network
        Iterable<Edge> allEdges = (Iterable<Edge>) (Iterable) m.getAllEdges();

        for(Edge edge : allEdges) {
            OrgNode eSource = edge.getSourceNode();
            OrgNode eTarget = edge.getTargetNode();

            // Edge endpoints are mapped onto the visualizer's current matrix, and edges with an
            // unmatched endpoint are silently skipped.
            OrgNode source=vis.getCurrentMetaMatrix().getMatchingNode(eSource);
            OrgNode target=vis.getCurrentMetaMatrix().getMatchingNode(eTarget);

            if(source!=null && target!=null){						
                addEdge(source, target, edge);
            }

        }

        vis.startLayout();
        vis.repaint();
        
    }
    
    private void addEdge(OrgNode source, OrgNode target, Edge edge) {
            // Create in TG network
        String srcKey=VisualizerController.getNodeKey(source);
        String tarKey=VisualizerController.getNodeKey(target);

        // The two nodes must also exist in the graph panel under their keys; otherwise the edge is
        // only traced and not drawn.
        TGNode srcTGNode=vis.getTgPanel().findNode(srcKey);
        TGNode tarTGNode=vis.getTgPanel().findNode(tarKey);

        if(srcTGNode!=null && tarTGNode!=null){
            float defaultWeight=edge.getValue();
            // The edge's value becomes the drawn weight.
            TGEdge tge=new TGEdge(srcTGNode,tarTGNode,defaultWeight, 0.25f, vis);
                // Save a mapping from 'Edge' (metaMatrix edge) to 'src,tar,weight'
            vis.addEdge(edge, tge);
        }
        else {
            trace.out("can't find matching nodes for: " + srcKey + ", " + tarKey);
        }
    }
    
    private void showNotEnoughMatricesError() {
        JOptionPane.showMessageDialog(ctrl.getOraFrame(),
                "At least 2 meta matrices must be loaded into Ora before using the network animation feature.");
    }
    
    public void sliderUpdated(int step){
        // Steps of zero or less are ignored. Step 3 loads index 2 after stopping playback, so the
        // next timed step does not override the user's choice.
        if(step <= 0) return;

        stop();
        loadNetwork(step - 1);
    }
    
    public NetworkAnimationWindow getWindow() {
        return win;
    }
    
    
}
