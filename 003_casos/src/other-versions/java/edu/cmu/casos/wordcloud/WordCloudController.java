/*
 * Loads DyNetML files dropped on the frame into a meta-matrix, turns each node into a Word valued
 * by a network measure or a numeric attribute, and lays the words out in the cloud panel. Loading
 * and relayout run inside progress-task workers. setMetaMatrix computes betweenness centrality,
 * sorts the words and runs the cloud layout, while the menu actions recompute values, resort and
 * call run. Both layouts share usedSpace, the union of placed word bounds that every collision
 * test reads, and startRadius, which findPoint advances. minFloat and maxFloat, set by whichever
 * value source ran last, feed word sizing.
 */
package edu.cmu.casos.wordcloud;

import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.UIelements.UI_SimpleProgressTask;
import edu.cmu.casos.Utils.MeasureContainer;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.NewMeasure;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.Measures;
import edu.cmu.casos.wordcloud.CloudConstants.Layout;
import edu.cmu.casos.wordcloud.dialogs.WordColorDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.geom.Area;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;

/**
 * Controls the word cloud: loads meta-matrices, computes measures
 * and lays out the words.
 */
public class WordCloudController {
    /**
     * Holds per-node values keyed by measure name; computeMeasure fills it and setMetaMatrix and
     * byMeasureMenu read word values back from it.
     */
    private final MeasureContainer measureContainer = new MeasureContainer(); 
    private WordCloudFrame parentFrame;
    private MetaMatrix originalMatrix;
    /**
     * Maps each node to its Word; it holds the same Word objects as allWords, and both are rebuilt
     * together in setMetaMatrix.
     */
    private HashMap<OrgNode, Word> words = new HashMap<OrgNode, Word>();
    /**
     * Sorted list the layouts walk in order, so the first maxWords entries are the ones placed.
     */
    private List<Word> allWords = new ArrayList<Word>();
    /**
     * Chance that a word is laid out horizontally; at 0.80, about one word in five is made
     * vertical.
     */
    private float horizontalPercent = 0.80f;
    /**
     * Radius at which findPoint begins its ring search; it is cleared only by runLayoutSquare, so
     * it can carry over between calls.
     */
    private int startRadius = 0;
    /**
     * Lowest x or y that the leftward and upward scans in canUseBottom and canUseLeft may reach.
     */
    private int border = 25;
    private Layout currentLayout;
    private int maxWords = 150;
    /**
     * Value range passed to Word.calculateMetrics for sizing; computeMeasure and byAttributeMenu
     * reset and refill it.
     */
    float maxFloat = Float.MIN_VALUE;
    float minFloat =  Float.MAX_VALUE;
    /**
     * Union of the bounds of every word placed so far in the current layout; it stays null until
     * the first word is placed.
     */
    private Area usedSpace;



    public WordCloudController(WordCloudFrame parent) {
        this.parentFrame = parent;
    }

    public void addDropTarget(Component component) {
        // The DropTarget constructor attaches itself to the component, so no reference needs to be
        // kept.
        DropTarget dt = new DropTarget(component, new WordCloudDropListener(this));
    }

    public void handleDropList(List files) {
        Iterator iterator = files.iterator();
        while (iterator.hasNext()) {
            File fileDropped = (File) iterator.next();
            String fileName = fileDropped.getPath();
            String ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            // Only files that OraFileFormats recognises as DyNetML are loaded, each in its own
            // progress task; all other files are just traced.
            if (OraFileFormats.getFormatForFile(fileName) != OraFileFormats.DYNETML_FORMAT) {
                trace.out("ignore: " + fileName);
            } else {
                this.loadFile(fileName);
            }
        }
    }
    
    private void loadFile(final String fname) {
        // Reading and layout run off the event thread inside a progress dialog; the result is only
        // a completion marker, since done does nothing.
        UI_SimpleProgressTask worker = new UI_SimpleProgressTask<WordCloudController, Object>(parentFrame, "WordCloud is Running", "Running...") {
            @Override
            protected WordCloudController doInBackground() {
                try {
                    File file = new File(fname);

                    MetaMatrix meta = null;
                    try {                       
                        meta = MetaMatrixFactory.readFile(fname);
                    } catch (Exception e) {
                    	e.printStackTrace();
                        // On a read failure the error is shown to the user and null is returned,
                        // so setMetaMatrix is never reached.
                        JOptionPane.showMessageDialog(parentFrame, "The following error occured when opening this file: " + e.toString());
                        return null;
                    }
                    trace.out(meta + " loaded");
                    setMetaMatrix(meta);
                    
                } catch (OutOfMemoryError e) {
                	e.printStackTrace();
                    return null;
                }
                return WordCloudController.this;
            }

            //Do the stuff in the dispatch thread (current thread) once background is finished
            @Override
            protected void done() {
                
            }
        };

        worker.execute();
        worker.setVisible(true);
    }
    
    public void setMetaMatrix(MetaMatrix meta){
    	// Fresh maps replace the old ones, so Word objects from an earlier matrix are no longer
    	// reachable through getWord.
    	originalMatrix = meta;
        words = new HashMap<OrgNode, Word>();
        allWords = new ArrayList<Word>();
        // Computing the measure here also resets minFloat and maxFloat to its range before any
        // word is sized.
        computeMeasure(originalMatrix, "betweennessCentrality",true);
        Word word;
        for (OrgNode node : originalMatrix.getAllNodesList()) {
            word = new Word(node);
            word.setValue(measureContainer.getMeasureValue("betweennessCentrality", node));
            allWords.add(word);
            words.put(node, word);
        }

        //sort words by value:
        Collections.sort(allWords);

        currentLayout = Layout.Cloud;
        // The first layout runs directly on the calling thread, which for a dropped file is the
        // loader's background worker.
        runLayoutCloud();
        parentFrame.repaint();
    }

    /**
     * Stores the orientation mix and the layout choice before run reads them from fields inside
     * its worker.
     */
    public void run(float horizontalPercent,final Layout layout) {
    	this.currentLayout = layout;
    	this.horizontalPercent = horizontalPercent;
    	run();
    }
    
    public void run() {
        UI_SimpleProgressTask worker = new UI_SimpleProgressTask<WordCloudController, Object>(parentFrame, "WordCloud is Running", "Running...") {
            @Override
            protected WordCloudController doInBackground() {
                if (currentLayout == Layout.Cloud) {
                    runLayoutCloud();
                } else {
                    runLayoutSquare();
                }


                // Words past the cap are parked at (-6000, -6000), outside the panel, so positions
                // left over from an earlier, larger layout do not show.
                for (int i = maxWords; i < allWords.size(); i++) {
                    allWords.get(i).setPosition(-6000, -6000);

                }

                parentFrame.repaint();
                return WordCloudController.this;
            }

            //Do the stuff in the dispatch thread (current thread) once background is finished
            @Override
            protected void done() {

            }
        };
        worker.execute();
        worker.setVisible(true);
    }

    /**
     * Places words greedily: the first goes at one third of the panel size, and each later one is
     * placed next to an earlier word if possible, otherwise on rings around the panel centre.
     */
    private void runLayoutCloud() {
        List<Word> visited = new ArrayList<Word>();
        int i = 0;
        CloudPanel cloudView = parentFrame.getCloudPanel();
        this.usedSpace = null;

        for (Word word : this.allWords) {
            boolean placed = false;

            // Math.random is in [0, 1), so with horizontalPercent 0.80 a draw of 0.85 makes the
            // word vertical.
            word.setIsVertical(!(Math.random() < this.horizontalPercent));
            // Metrics must be computed before any bounds are read, because getBounds and
            // getBoundsAtPoint depend on the word's size and orientation.
            word.calculateMetrics((Graphics2D) cloudView.getGraphics(), cloudView.getFontName(), cloudView.getFontSizeMin(), cloudView.getFontSizeMax(), this.minFloat, this.maxFloat);
            if (visited.size() == 0) {
                // place the first word at a third of the panel's width and height
                placed = true;
                word.setPosition(parentFrame.getCloudPanelWidth() / 3, parentFrame.getCloudPanelHeight() / 3);
            }

            // This loop runs once: getPoint tries spots next to earlier words, and findPoint's
            // ring search only returns once it finds a point.
            while (!placed) {
                Point point = getPoint(visited, word);
                if (point == null) {
                    point = findPoint(word, visited);
                }
                word.setPosition(point.x, point.y);
                placed = true;
            }
            // The first word starts usedSpace; later words are unioned in, so intersects always
            // has a non-null area once a second word is sized.
            if (usedSpace == null) {
                usedSpace = new Area(word.getBounds());
            } else {
                usedSpace.add(new Area(word.getBounds()));
            }

            visited.add(word);

            i++;

            // i counts placed words, so with maxWords 150 the loop stops right after the 150th.
            if (i == maxWords) {
                return;
            }
        }

    }

    /**
     * Centres the first word, then puts each later word at the first free point on square rings
     * around the centre, found by findPoint.
     */
    private void runLayoutSquare() {
        List<Word> visited = new ArrayList<Word>();
        int i = 0;
        CloudPanel cloudView = parentFrame.getCloudPanel();
        usedSpace = null;
        // Clearing startRadius makes the ring search restart from radius 0 for this pass.
        startRadius = 0;
        for (Word word : this.allWords) {
            word.setIsVertical(!(Math.random() < this.horizontalPercent));
            word.calculateMetrics((Graphics2D) cloudView.getGraphics(), cloudView.getFontName(), cloudView.getFontSizeMin(), cloudView.getFontSizeMax(), this.minFloat, this.maxFloat);

            if (visited.size() == 0) {
                word.setPosition(parentFrame.getCloudPanelWidth() / 2, parentFrame.getCloudPanelHeight() / 2);
            } else {
                Point point = findPoint(word, visited);
                word.setPosition(point.x, point.y);
            }
            if (usedSpace == null) {
                usedSpace = new Area(word.getBounds());
            } else {
                usedSpace.add(new Area(word.getBounds()));
            }
            visited.add(word);

            // we show how ever many maxWords are set to
            if ((visited.size()) > maxWords) {
                return;
            }

            i++;
        }

        // startRadius carries over between words within one square layout and is cleared at its
        // start and here. usedSpace is also dropped after a complete pass.
        usedSpace = null;
        startRadius = 0;

    }

    /**
     * Tries radius startRadius, startRadius+1 and so on until findWorkingPoint returns a free
     * point; the loop has no other exit.
     */
    private Point findPoint(Word word, List<Word> prevWords) {
        // start at the center, and move outward

        Point center = new Point(parentFrame.getCloudPanelWidth() / 2, parentFrame.getCloudPanelHeight() / 2);
        for (int i = startRadius; true; i += 1) {
            Point retVal = this.findWorkingPoint(word, prevWords, center, i);
            if (retVal != null) {
                return retVal;
            } else if ((i + 1) % 25 == 0) {

                startRadius = i + 1;
            }
        }
    }

    /**
     * Walks the perimeter of a square of half-width radius around center in 5-pixel steps and
     * returns the first point where the word fits; radius 0 tests only the centre.
     */
    private Point findWorkingPoint(Word word, List<Word> prevWords, Point center, int radius) {

        if (radius == 0) {
            if (intersects(word, center)) {
                return null;
            } else {
                return center;
            }
        } else {

            // Starting at the top-left corner, the walk goes along the top edge, down the right
            // edge, back along the bottom edge and up the left edge. For radius 10 around
            // (200,150) it tests 16 points, beginning at (190,140).
            Point point = new Point(center.x - radius, center.y - radius);

            // right
            while (point.x < center.x + radius) {
                if (!intersects(word, point)) {
                    return point;
                }
                point.x += 5;
            }
            // down
            while (point.y < center.y + radius) {
                if (!intersects(word, point)) {
                    return point;
                }
                point.y += 5;
            }
            // left
            while (point.x > center.x - radius) {
                if (!intersects(word, point)) {
                    return point;
                }
                point.x -= 5;
            }
            // up
            while (point.y > center.y - radius) {
                if (!intersects(word, point)) {
                    return point;
                }
                point.y -= 5;
            }
        }
        return null;
    }

    /**
     * Tries the earlier words in placement order and returns the first spot found beside any of
     * them, or null if canUse finds nothing next to every one.
     */
    private Point getPoint(List<Word> prevWords, Word word) {
        for (Word prevWord : prevWords) {
            Point point = canUse(word, prevWord);
            if (point != null) {
                return point;
            }
        }
        return null;
    }

    /**
     * Scans leftward from the given point in 5-pixel steps down to the word's width left of the
     * earlier word's left edge, but never past border. The same Point object is moved, so the
     * caller sees where the scan stopped.
     */
    private Point canUseBottom(Point bottomRight, Word word, Word prevWord) {

        int boundaryX1 = (int) prevWord.getBounds().x - (int) word.getWidth();
        int x1 = Math.max(boundaryX1, this.border);
        while (bottomRight.x > x1) {
            if (!intersects(word, bottomRight)) {
                return bottomRight;
            }
            bottomRight.x -= 5;
        }
        return null;
    }

    /**
     * Scans upward in 5-pixel steps down to the word's height above the earlier word's top, but
     * never past border, and moves the shared Point.
     */
    private Point canUseLeft(Point topLeft, Word word, Word prevWord) {
        int boundaryY2 = (int) (prevWord.getBounds().y) - (int) word.getHeight();
        int y2 = Math.max(this.border, boundaryY2);

        while (topLeft.y > y2) {
            if (!intersects(word, topLeft)) {
                return topLeft;
            }
            topLeft.y -= 5;
        }
        return null;
    }

    /**
     * Scans downward while y is above the earlier word's bottom edge, capped at the panel height.
     * Since canUse starts y at that same limit, this scan only tests points after canUseLeft has
     * moved the point up.
     */
    private Point canUseRight(Point topRight, Word word, Word prevWord) {
        int boundaryY1 = (int) (prevWord.getBounds().y + prevWord.getBounds().height);
        int y1 = Math.min(boundaryY1, parentFrame.getCloudPanelHeight());
        while (topRight.y < y1) {
            if (!intersects(word, topRight)) {
                return topRight;
            }
            topRight.y += 5;
        }
        return null;
    }

    /**
     * Scans rightward while x is left of the earlier word's right edge, capped at the panel width.
     * Since canUse starts x at that limit, this scan only tests points after canUseBottom has
     * moved the point left.
     */
    private Point canUseTop(Point topLeft, Word word, Word prevWord) {
        int boundaryX2 = (prevWord.getBounds().x + (prevWord.getBounds().width));
        int x2 = Math.min(boundaryX2, parentFrame.getCloudPanelWidth());
        while (topLeft.x < x2) {
            if (!intersects(word, topLeft)) {
                return topLeft;
            }
            topLeft.x += 5;
        }
        return null;
    }

    private Point canUse(Word word, Word prevWord) {
        // the greediest algorithms grabs the point on the bounding box
        // expanding of the previous items (top left, bottom right, etc. points)

        // first, select the enclosing points - minimize boundary
        Rectangle rect = prevWord.getBounds();

        // bottom right corner of bounding rect of previous word being seen
        Point bottomRight = new Point(rect.x + rect.width, rect.y + rect.height);
        // Clamping keeps the starting corner inside the panel, so a word near the right or bottom
        // edge starts its scans at the edge instead of beyond it.
        bottomRight.x = Math.min(bottomRight.x, parentFrame.getCloudPanelWidth());
        bottomRight.y = Math.min(bottomRight.y, parentFrame.getCloudPanelHeight());

        // randomize which quadrant step we start on
        int startNode = (int) (Math.random() * 4);

        // i % 4 selects the scan: 0 right, 1 left, 2 down, 3 up. Starting at 2 gives down, up,
        // right, left. All four scans move the same bottomRight object, so each one starts where
        // the previous one stopped.
        for (int i = startNode; i < startNode + 4; i++) {
            if (i % 4 == 1) {
                Point result = canUseBottom(bottomRight, word, prevWord);
                if (result != null) {
                    return result;
                }

            } else if (i % 4 == 0) {
                Point result = canUseTop(bottomRight, word, prevWord);
                if (result != null) {
                    return result;
                }
            } else if (i % 4 == 2) {
                Point result = canUseRight(bottomRight, word, prevWord);
                if (result != null) {
                    return result;
                }
            } else if (i % 4 == 3) {
                Point result = canUseLeft(bottomRight, word, prevWord);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;

    }

    /**
     * Tests the rectangle the word would take at the point against everything placed so far;
     * usedSpace must already hold at least one word.
     */
    private boolean intersects(Word word, Point point) {
        Rectangle bounds = word.getBoundsAtPoint(point.x, point.y);
        return this.usedSpace.intersects(bounds);
    }

    /**
     * returns the words keyed by their node
     */
    public HashMap<OrgNode, Word> getWords() {
        return this.words;
    }

    /**
     * returns all values for a measure in this network
     */
    public Collection<Float> getMeasureValues(String measureName) {
        return getMeasureValues(measureName, null);
    }

    /**
     * Computes the measure on the loaded matrix and returns every stored value, or null when the
     * computation fails.
     */
    public Collection<Float> getMeasureValues(String measureName, String[] origNetArgs) {
        boolean success = computeMeasure(originalMatrix, measureName, true);
        if (success) {
            return measureContainer.getMeasureValues(measureName);
        } else {
            return null;
        }
    }
    
    /**
     * Collects each node's value for the attribute and returns them as sorted Floats if every
     * present value parses as a number. Otherwise it returns sorted Strings that include a " Lacks
     * an Attribute value" entry for nodes without one.
     */
    public TreeSet getPropertyValues(String attribute){
    	
		  List<OrgNode> nodeList = this.originalMatrix.getAllNodesList();
		  String noun = "does not exist";
		  TreeSet<String> values = new TreeSet();
		  TreeSet<Float> values2 = new TreeSet();        
		  boolean isNumber = true;
		  
		  for (OrgNode node : nodeList) {
		      String value = getPropertyValue(node, attribute);
		      if (value == null) {
		          value = " Lacks an Attribute value";
		      }else if(isNumber){
		          try{
		              values2.add(Float.parseFloat(value));
		          }catch(NumberFormatException e){
		              isNumber = false; 
		          }
		      }

		      if (value == null) {
		          value = noun;
		      }

		      values.add(value);
		  }
		  if(isNumber){
		      return values2;
		  }else{
		  return values;
		  }
    }
    
    /**
     * returns the node's value for the attribute; subclasses may override this
     */
    protected String getPropertyValue(OrgNode node, String attribute) {        
    	
    		return node.getPropertyValue(attribute);
    	
        
    }

    /**
     * Runs the measure through the ORA library and records every node-level value both in
     * measureContainer and on the node itself. It resets minFloat and maxFloat to the range of
     * those values.
     */
    public boolean computeMeasure(MetaMatrix meta, String measureName,boolean showFail) {
    	Algorithms.MeasureValue measureValue = Measures.computeMeasure(meta, measureName);
        
    	String niceMeasureNme = parentFrame.getOraController().getOraMeasuresModel().getMeasureName(measureName);
        boolean passed = (measureValue != null) && (measureValue.errorMessage == null);

        // With showFail set, a failed measure shows a message and returns false before any stored
        // values or the min and max are touched.
        if (!passed && showFail) {
            JOptionPane.showMessageDialog(null, "Could not compute " + niceMeasureNme + ". This can occur if a required input network is missing.");
           return false;
        }
        
        maxFloat = Float.MIN_VALUE; 
        minFloat = Float.MAX_VALUE;

        if (measureValue.nodeLevel != null) {
            for (int i = 0; i < measureValue.nodeLevel.length; i++) {
                if (measureValue.nodeLevel[i] != null) {
                    String entityName = measureValue.nodeLevel[i].name;
                    Nodeset nodeset = meta.getNodeset(entityName);

                    // Values are matched to nodes by position, so values[j] belongs to the j-th
                    // node of the named nodeset.
                    for (int j = 0; j < measureValue.nodeLevel[i].values.length; j++) {
                        float measureResult = measureValue.nodeLevel[i].values[j];
                        // getting the min & max values could be abstracted away
                        maxFloat = Math.max(maxFloat, measureResult);
                        minFloat = Math.min(measureResult, minFloat);
                        OrgNode node = nodeset.getNode(j);
                      this.setDrawableNodeMeasureValue(measureName, node, measureResult);
                    }
                }
            }
        }
        
        return true;
    }

    protected void setDrawableNodeMeasureValue(String measureName, OrgNode node, float measureResult) {
    	measureContainer.setMeasureValue(measureName, node, measureResult);
        // The value is also attached to the node as a text measure, which the measure branch of
        // colorNodes later reads through getNewMeasure.
        node.addNewMeasure(new NewMeasure(measureName,  "" + measureResult));
     
    }

    public Word getWord(OrgNode onode) {
        return words.get(onode);
    }
    
    /**
     * The colour dialog gets this controller and the loaded matrix, so it can call
     * getPropertyValues, getMeasureValues and colorNodes.
     */
    public void colorByAttributeMeasureMenu(){
        WordColorDialog dialog = new WordColorDialog(parentFrame,parentFrame.getOraController(),this);
        
        dialog.populate(originalMatrix);
    
        dialog.setVisible(true);
    }
    
    /**
     * Offers every property id whose type is NUMBER or CATEGORY_NUMBER in any nodeset, sorted by
     * name. It then sizes the words by the chosen property, resorts them and reruns the current
     * layout.
     */
    public void byAttributeMenu(){
        originalMatrix.getNodesetPropertyNames();
        Set<String> numbericNames = new HashSet<String>();
        
        for(Object nodeset : originalMatrix.getNodesets()){
            for(IPropertyIdentity identity : ((Nodeset) nodeset).getPropertyIdentities()){
                IPropertyIdentity.Type type = identity.getType();
                if(type == IPropertyIdentity.Type.CATEGORY_NUMBER || type == IPropertyIdentity.Type.NUMBER){
                    numbericNames.add(identity.getId());
                }
            }
        }
        
        List<String> options = new ArrayList<String>(numbericNames);
        Collections.sort(options);
        if(options.size() > 0){
        String value = (String) JOptionPane.showInputDialog(parentFrame, "Select a Measure", "Measure Selection", JOptionPane.PLAIN_MESSAGE, null, options.toArray(), options.get(0));
            if(value != null){
                        maxFloat = Float.NEGATIVE_INFINITY;
                        minFloat = Float.MAX_VALUE;
                for(Word word : this.words.values()){
                    // The chosen property is read as text from each node and parsed to a float,
                    // which becomes both the word's value and part of the new min–max range.
                    float p = Float.parseFloat(word.getNode().getPropertyValue(value));
                    maxFloat = Math.max(maxFloat, p);
                    minFloat = Math.min(minFloat, p);
                    word.setValue(p);
                }
             Collections.sort(this.allWords);
             run(horizontalPercent,currentLayout);
             parentFrame.repaint();
            }
        }else{
            JOptionPane.showMessageDialog(this.parentFrame, "No Attributes are Available.", "No Attribute error", JOptionPane.ERROR_MESSAGE);
        }   
    }
    
    /**
     * Offers only the node-level measures that report they can be computed on the loaded matrix.
     * It then revalues and resorts the words and reruns the current layout.
     */
    public void byMeasureMenu(){
        List<OraMeasure> measures = parentFrame.getOraController().getOraMeasuresModel().getNodeLevelMeasures();
        List<OraMeasure> options = new ArrayList<OraMeasure>();
        
        if(measures.size() > 0){
        for(OraMeasure oraMeasure : measures){
            try{
                if(oraMeasure.canComputeMeasure(originalMatrix)){
                    options.add(oraMeasure);
                }
            }catch(Exception e){
            }
        }
        
        if(options.isEmpty()){
            JOptionPane.showMessageDialog(this.parentFrame, "No Measures are Available.", "No Measure error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        OraMeasure value = (OraMeasure) JOptionPane.showInputDialog(parentFrame, "Select a Measure", "Measure Selection", JOptionPane.PLAIN_MESSAGE, null, options.toArray(), options.get(0));
            if(value != null){
                computeMeasure(originalMatrix, value.getId(),true);
                for(Word word : this.words.values()){
                    word.setValue(measureContainer.getMeasureValue(value.getId(),word.getNode()));
                }
             Collections.sort(this.allWords);
             run(horizontalPercent,currentLayout);
             parentFrame.repaint();
            }
        }else{
            JOptionPane.showMessageDialog(this.parentFrame, "No Measures are Available.", "No Measure error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Layouts read the font range from the panel when sizing words, so a change is used the next
     * time a layout runs.
     */
    public void setFontSizeMin(int min){
        CloudPanel cloudPanel = parentFrame.getCloudPanel();
        cloudPanel.setFontSizeMin(min);
    }
    
    public void setFontSizeMax(int max){
        CloudPanel cloudPanel = parentFrame.getCloudPanel();
        cloudPanel.setFontSizeMax(max);
    }
    
    /**
     * Sets the cap used by both layouts and by run's off-screen parking.
     */
    public void setWordNumberMax(int value){
        this.maxWords = value;
    }
    
    public void colorByNodeset(){
        for(Word word : this.allWords){
            // Each word takes the type of the nodeset that contains its node, for colouring by
            // nodeset.
            word.setNodeType(word.getNode().getContainer().getType());
        }
        parentFrame.repaint();
    }
    
    /**
     * Applies the colour dialog's choices: nodes maps each value label to a colour held as a float
     * RGB integer, so 16711680 gives red. The two flags pick numeric attribute, text attribute or
     * measure matching.
     */
    public void colorNodes(Map<String,Float> nodes, String measure, boolean attribute,boolean number){
                List<OrgNode> nodeList = this.originalMatrix.getAllNodesList();
                if(attribute && number){
                	Map<Float,Color> colorMapping = new HashMap<Float,Color>();   
                 
                	 for (Map.Entry<String,Float> option : nodes.entrySet()) {
                		 if (option.getKey() != " Lacks an Attribute value") {
                        	 // Numeric attribute labels are parsed back to Float keys, and the
                        	 // missing-value entry is stored under the null key.
                        	 colorMapping.put(Float.parseFloat((String) option.getKey()), new Color(option.getValue().intValue()));
                		 }else {
                			 colorMapping.put(null, new Color(option.getValue().intValue()));
                		 }
                	 }
                	 
                	 for(Word word : allWords){
                		 word.setColor(colorMapping.get(Float.parseFloat(word.getNode().getPropertyValue(measure))));
                	 }
                	
                }else{
                	if(attribute){
                		Map<String,Color> colorMapping = new HashMap<String,Color>();   
                    
                    	 for (Map.Entry<String,Float> option : nodes.entrySet()) {
                    		 
                    		 if (option.getKey() != " Lacks an Attribute value") {                    		 
                        	 colorMapping.put((String) option.getKey(),new Color(option.getValue().intValue()));
                    		 }else {
                    			 colorMapping.put(null, new Color(option.getValue().intValue()));
                    		 }
                    	 }
                    	  
                    	 for(Word word : allWords){
                    		  // Text attributes are matched on the exact property string, so a
                    		  // node without the property looks up the null key.
                    		  String value =  (String)word.getNode().getPropertyValue(measure);
                    		  word.setColor(colorMapping.get(value));                     		  
                    	  }                    	
                	}else{
                		Map<Float,Color> colorMapping = new HashMap<Float,Color>();   
                        
                   	 for (Map.Entry<String,Float> option : nodes.entrySet()) {
                   		 if (option.getKey() == " Lacks a Measure value") {
                           	 colorMapping.put(null,new Color(option.getValue().intValue()));
                   		 } else {
                   			 	colorMapping.put(Float.parseFloat(option.getKey()),new Color(option.getValue().intValue()));
                   		 }
                   	 }
                   	 for(Word word : allWords){
                    		// Measure colours are looked up by the value stored on the node by
                    		// setDrawableNodeMeasureValue.
                    		word.setColor(colorMapping.get(word.getNode().getNewMeasure(measure).getValue()));
                   		 } 
                   	 
                	}
                }           
        parentFrame.repaint();
    }
}
