/*
 * Turns a loaded MetaMatrix into a word cloud: each node becomes a Word whose value comes from a
 * computed measure or a numeric attribute, and words are kept both in a node-keyed map and in a
 * sorted list that decides placement order. Files dropped on the frame are imported in a
 * background task, after which setMetaMatrix computes betweenness centrality, builds the words and
 * lays them out. Both layouts place words one at a time and grow a shared Area of occupied space
 * that every collision test reads, so usedSpace is cleared at the start of a pass and extended
 * after each word is placed. Menu actions recompute word values, resort the list and rerun the
 * layout, while the color methods only recolor and repaint.
 */
package edu.cmu.casos.wordcloud;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.draft.views.viewmodel.rules.LocalRule;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.util.MeasureContainer;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.components.ColorGenerator;
import edu.cmu.casos.visualizer.dialogs.UniversalLegend;
import edu.cmu.casos.visualizer.dialogs.UniversalLegendAdaptor;
import edu.cmu.casos.wordcloud.CloudConstants.Layout;
import edu.cmu.casos.wordcloud.dialogs.WordColorDialog;

import gnu.trove.map.hash.THashMap;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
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
 * Controller to run computations and layouts of the word cloud
 * 
 */
public class WordCloudController implements UniversalLegendAdaptor{
	//calculates measures and stores them
	private final MeasureContainer measureContainer = new MeasureContainer();

	/** Store node,word pairs */
	private THashMap<OrgNode, Word> words = new THashMap<OrgNode, Word>();
	/** sorted list of all words */
	private List<Word> allWords = new ArrayList<Word>();
	
	/**
	 * Chance that a word is laid out horizontally; a word becomes vertical when its Math.random()
	 * draw is not below this value, so .8 gives roughly four horizontal words in five.
	 */
	private float horizontalPercent = .8f;
	/**
	 * Ring radius at which findPoint begins searching; it is raised in steps of 25 as searches
	 * grow outward and is reset by the square layout.
	 */
	private int startRadius = 0;
	/**
	 * Lowest x or y coordinate that the leftward and upward side scans in canUseBottom and
	 * canUseLeft will move down to.
	 */
	private int border = 25;

	private WordCloudFrame parentFrame;
	private MetaMatrix originalMatrix;
	private Layout currentLayout;
	/**
	 * Cap on how many visible words a layout pass places; run also moves list entries from this
	 * index onward off screen.
	 */
	private int maxWords = 150;

	/**
	 * Range of the current sizing values, passed to Word.calculateMetrics; computeMeasure and
	 * byAttributeMenu overwrite it.
	 */
	float maxFloat = Float.MIN_VALUE;
	float minFloat = Float.MAX_VALUE;

	/**
	 * Union of the bounds of the words placed so far in the current pass; it is null until the
	 * first word is placed, and the first word is placed without any search, so intersects is only
	 * reached once it is set.
	 */
	private Area usedSpace;

	/**
	 * Default constructor.
	 * 
	 * @param parentFrame JFrame that will hold the Word Cloud
	 */
	public WordCloudController(WordCloudFrame parentFrame) {
		this.parentFrame = parentFrame;
	}
	
	/**
	 * The DropTarget is built with a listener that holds this controller and attaches itself to
	 * the component.
	 */
	public void addDropTarget (Component component) {
		// add a drop target listener to parent component
		new DropTarget(component, new WordCloudDropListener(this));
	}
	
	/**
	 * Each list element is cast to File, so a non-File element throws ClassCastException. Only
	 * files recognised as DYNETML are loaded and others are only traced; each accepted file starts
	 * its own load task, and each load that completes replaces the current matrix.
	 */
	public void handleDropList(List list) {
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			File file = (File)iterator.next();
			String filePath = file.getPath();
			
			OraFileFormat ofr = OraFileFormat.getFormatForFile(filePath);
			//only works for dynetml files for now
			if(ofr == OraFileFormat.DYNETML) {
				loadFile(filePath);
			} else {
				trace.out("ignore: " + filePath);
			}
		}

	}

	/**
	 * Imports the file in a background progress task and, on success, calls setMetaMatrix to
	 * rebuild the words and the layout. An import exception shows a dialog and returns null, and
	 * an OutOfMemoryError during import or setup is printed and also returns null; done is empty,
	 * so nothing further happens once the task ends.
	 */
	private void loadFile(final String path) {
        UI_SimpleProgressTask<WordCloudController,Object>	task = new UI_SimpleProgressTask<WordCloudController,Object>(this.parentFrame,"WordCloud is Running", "Running...") {
            protected WordCloudController doInBackground() {
            	try {
                    MetaMatrix mm = null;
                    try {
                    	mm = DynetmlImporter.readFileAsMetaMatrix(path);
                    } catch (Exception e) {
                    	e.printStackTrace();
                    	JOptionPane.showMessageDialog(parentFrame, "The following error occured when opening this file: "+e.toString());
                    	return null;
                    }
					trace.out(mm + " loaded");
					setMetaMatrix(mm);
            	} catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    	return null;
            	}
            	return WordCloudController.this;
            }
            protected void done() {
            }
        };
        task.execute();
        // Shown after execute so the progress window is visible while the import runs.
        task.setVisible(true);
		
	}
	/**
	 * get model
	 * @return
	 */
	public MetaMatrix getMatrix() {
		return originalMatrix;
	}

	/**
	 * sets the metamatrix and processes its attributes and measures to setup
	 * the initial running of the word cloud. converts attribut/measures to word
	 * nodes for the word cloud.
	 * 
	 * @param mm MetaMatrix object to use
	 */
	public void setMetaMatrix(MetaMatrix mm) {
		originalMatrix = mm;
		// Both collections are replaced together so that the map and the sorted list describe the
		// same matrix.
		words = new THashMap<OrgNode, Word>();
		allWords = new ArrayList<Word>();
		// Besides storing betweenness values in measureContainer, this sets minFloat and maxFloat,
		// which calculateMetrics later uses for sizing.
		computeMeasure(mm,"betweennessCentrality", true);
		// The betweenness range is tracked separately here because it later sets the color range,
		// even after minFloat and maxFloat change.
		float mMax=Float.MIN_VALUE;
		float mMin=Float.MAX_VALUE;
		for (OrgNode n : originalMatrix.getAllNodes()) {
			Word w = new Word(n);
			float val = measureContainer.getMeasureValue("betweennessCentrality", n);
			mMax = Math.max(mMax, val);
			mMin = Math.min(mMin, val);
			w.setValue(val);
			allWords.add(w);
			words.put(n, w);
		}
		// allWords order decides which words are laid out first and which fall past maxWords.
		Collections.sort(allWords);
		//once this model loaded create word cluoud based on one measure
		//if this modl only has 1 nodeset
		if(originalMatrix.getNodesets().size() == 1) {
			computeMeasure(mm,"totalDegreeCentrality", true);

			// Interpolates linearly from blue to red after scaling the value into 0..1 over
			// minValue..maxValue; for example, with a range of 0 to 1, a value of 0.5 gives red
			// 127, green 0, blue 127.
			ColorGenerator cGen = new ColorGenerator() {
				public Color minColor = Color.blue;
				public Color maxColor = Color.red;

				public Color generateColor(double value) {
					int tmp = minColor.getRed();
					int endRed = maxColor.getRed();
					int startRed = minColor.getGreen();
					int endGreen = maxColor.getGreen();
					int startBlue = minColor.getBlue();
					int endBlue = maxColor.getBlue();

					float rangeR = (float)endRed-tmp;
					float rangeG = (float)endGreen-startRed;
					float rangeB = (float)endBlue-startBlue;
					value = (value-minValue)/(maxValue - minValue);
					return new Color((int)(tmp+value*rangeR), (int)(startRed + value*rangeG), (int)(startBlue + value * rangeB));
				}

			};
			cGen.setRange(mMin, mMax);

			for(Word w : allWords) {
				// allWords is not sorted again here, so it keeps the order set before these values
				// changed.
				w.setValue(measureContainer.getMeasureValue("totalDegreeCentrality", w.getNode()));
				w.setColor(cGen.generateColor(measureContainer.getMeasureValue("betweennessCentrality", w.getNode())));
			}
		}
		// A newly loaded matrix always starts in the Cloud layout.
		currentLayout = Layout.Cloud;

		// Runs on the calling thread, which is the background task when called from loadFile.
		runLayoutCloud();
		parentFrame.repaint();

	}


	/**
	 * Stores the layout choice and horizontal share so that later plain run() calls reuse them.
	 */
	public void run(float horizontalPercent,Layout layout) {
		currentLayout = layout;
		this.horizontalPercent = horizontalPercent;
		run();
	}

	/**
	 * calls the layout method for the type chosen by the user and 
	 * sets all the words over the max specified to -6000,-6000
	 */
	public void run() {
		// Any layout other than Cloud uses the square-ring layout; the work runs in a background
		// progress task.
		UI_SimpleProgressTask<WordCloudController,Object>	task = new UI_SimpleProgressTask<WordCloudController,Object>(this.parentFrame,"WordCloud is Running", "Running...") {
			protected WordCloudController doInBackground() {
				if(currentLayout == Layout.Cloud) {
					runLayoutCloud();
				} else {
					runLayoutSquare();
				}
				//set the nodes over the limit far off the screen
				for(int ii =maxWords;ii < allWords.size(); ii++) {
					allWords.get(ii).setPosition(-6000, -6000);
				}

				parentFrame.repaint();
				return WordCloudController.this;
			}
			protected void done() {
				
			}
		};
		task.execute();
		task.setVisible(true);
		

	}

	/**
	 * runs the layout algorithm to place words next to each other instead of 
	 * spreading them out from the center
	 */
	private void runLayoutCloud() {
		// Packs each visible word, in allWords order, against the sides of words already placed:
		// getPoint tries the placed words from first to last, and if none has room, findPoint
		// falls back to the ring search. The first word goes at the panel centre.
		List<Word> done = new ArrayList<Word>();
		CloudPanel cp = parentFrame.getCloudPanel();

		int ii=0;
		usedSpace = null;
		for(Word word : allWords) {
			if(!word.isVisible()) {
				continue;
			}
			boolean placed = false;
			word.setIsVertical((Math.random() < this.horizontalPercent) == false);
			// Metrics are computed before any position is searched for this word, using the
			// current minFloat..maxFloat range.
			word.calculateMetrics(
					(Graphics2D)cp.getGraphics(),
					cp.getFontName(),
					cp.getFontSizeMin(),
					cp.getFontSizeMax(),
					minFloat,
					maxFloat);
			// The first word needs no search, and usedSpace is still null at this point, so
			// intersects must not run yet.
			if(done.size() == 0) {
				word.setPosition(parentFrame.getCloudPanelWidth()/2, parentFrame.getCloudPanelHeight()/2);
								placed=true;
			}
			// The body always sets placed, so this loop runs at most once per word.
			while(!placed) {
				//find a position where it will fit
				Point p = getPoint(done,word);
				if(p == null) {
					p = findPoint(word, done);
				}
				//set the position
				word.setPosition(p.x, p.y);
				placed = true;
			}
			// Adding each placed word's bounds to usedSpace makes later words avoid it.
			if(usedSpace == null) {
				usedSpace = new Area(word.getBounds());
			} else {
				usedSpace.add(new Area(word.getBounds()));
			}
			done.add(word);
			// ii counts only visible words that were placed, so the pass stops after maxWords of
			// them.
			ii++;
			if(ii == maxWords) {
				return;
			}
		}
	}

	/**
	 * runs the layout algorithm that places words in square rings spreading
	 * out from the center
	 */
	private void runLayoutSquare() {
		// Places visible words on square rings around the panel centre using findPoint only;
		// startRadius is reset so each pass searches outward from the centre.
		List<Word> done = new ArrayList<Word>();
		CloudPanel cp = parentFrame.getCloudPanel();
		usedSpace = null;
		startRadius = 0;
		for(Word word : allWords) {
			if(!word.isVisible()) {
				continue;
			}
			word.setIsVertical((Math.random() < this.horizontalPercent) == false);
			word.calculateMetrics(
					(Graphics2D)cp.getGraphics(),
					cp.getFontName(),
					cp.getFontSizeMin(),
					cp.getFontSizeMax(),
					minFloat,
					maxFloat);
			if(done.size() == 0) {
				word.setPosition(parentFrame.getCloudPanelWidth()/2, parentFrame.getCloudPanelHeight()/2);
			}else {
				//find a position where it will fit
				Point p = findPoint(word, done);
				word.setPosition(p.x, p.y);
			}
			if(usedSpace == null) {
				usedSpace = new Area(word.getBounds());
			} else {
				usedSpace.add(new Area(word.getBounds()));
			}
			done.add(word);
			// Stops once maxWords words have been placed. The check runs after the word
			// is added to usedSpace.
			if(done.size() >= maxWords) {
				return;
			}
		}
		// Reached only when the list runs out before maxWords words are placed; the early return
		// above leaves usedSpace and startRadius as they were.
		usedSpace = null;
		startRadius = 0;
	}

	/**
	 * Tests square rings of growing radius, starting at startRadius, and returns the first free
	 * point. For example, if radius 24 fails, startRadius becomes 25, so the next word in the same
	 * pass starts its search there instead of at the inner rings.
	 */
	private Point findPoint(final Word word,final List<Word> done ) {
		Point center = new Point(parentFrame.getCloudPanelWidth()/2, parentFrame.getCloudPanelHeight()/2);
		for(int ii = startRadius;;ii++) {
			Point working = findWorkingPoint(word, done, center, ii);
			if(working != null) {
				return working;
			}


			//remember every 25th radius so later words start searching from there
			if((ii + 1) % 25 == 0) {
				startRadius = ii + 1;	
			}
		}
	}
	/**
	 * Radius 0 tests only the centre. Otherwise p walks the ring in 5-pixel steps, left to right
	 * along the top, down the right, right to left along the bottom and up the left, carrying over
	 * between sides. For example, with centre (100,100) and radius 10, the top scan tests x = 90,
	 * 95, 100 and 105 at y = 90, and the right scan then starts at (110,90).
	 */
	private Point findWorkingPoint(Word word,List<Word> done,Point center,int radius) {

		if(radius == 0) {
			if(intersects(word, center)) {
				return null;
			}
			return center;
		} else {
			//top
			Point p = new Point(center.x - radius,center.y - radius);
			while(p.x < center.x + radius) {
				if(!intersects(word, p)) {
					return p;
				}
				p.x += 5;
			}
			//right
			while(p.y < center.y + radius) {
				if(!intersects(word, p)) {
					return p;
				}
				p.y += 5;
			}
			//bottom
			while(p.x > center.x - radius) {
				if(!intersects(word, p)) {
					return p;
				}
				p.x -= 5;
			}
			//left
			while(p.y > center.y - radius) {
				if(!intersects(word, p)) {
					return p;
				}
				p.y -= 5;
			}
		}

		return null;
	}

	/**
	 * The first placed word around which canUse finds a free spot wins, so words earlier in the
	 * sorted order are tried first.
	 */
	private Point getPoint(List<Word> wordsDone,Word word) {
		for(Word d : wordsDone) {
			Point ne = canUse(word,d);
			if(ne != null) {
				return ne;
			}
		}
		return null;
	}
	
	/**
	 * Moves x left in 5-pixel steps until it reaches the greater of done's left edge minus the
	 * word width and border. operate is changed in place, and canUse passes the same Point to each
	 * side in turn, so a later side starts where this one stopped.
	 */
	private Point canUseBottom(Point operate,Word word,Word done) {
		int min = Math.max(done.getBounds().x - word.getWidth(),border);
		while(operate.x > min) {
			if(!intersects(word, operate)) {
				return operate;
			}
			operate.x-=5;
		}
		return null;
	}
	
	/**
	 * Moves y up in 5-pixel steps until it reaches done's top minus the word height, but not below
	 * border.
	 */
	private Point canUseLeft(Point operate,Word word,Word done) {
		int newY = done.getBounds().y - word.getHeight();
		int min = Math.max(border, newY);
		while(operate.y > min) {
			if(!intersects(word, operate)) {
				return operate;
			}
			operate.y-=5;
		}
		return null;
	}
	
	/**
	 * Moves y down in 5-pixel steps until it reaches done's bottom plus the word height, capped at
	 * the panel height.
	 */
	private Point canUseRight(Point operate,Word word,Word done) {
		int min  = Math.min((done.getBounds().y + done.getBounds().height + word.getHeight()),parentFrame.getCloudPanelHeight());
		while(operate.y < min) {
			if(!intersects(word, operate)) {
				return operate;
			}
			operate.y+= 5;
		}
		return null;
	}
	/**
	 * Moves x right in 5-pixel steps until it reaches done's right edge plus the word width,
	 * capped at the panel width.
	 */
	private Point canUseTop(Point operate,Word word,Word done) {
		int min = Math.min((done.getBounds().x + done.getBounds().width + word.getWidth()),parentFrame.getCloudPanelWidth());
		while(operate.x < min) {
			if(!intersects(word, operate)) {
				return operate;
			}
			operate.x+= 5;
		}
		return null;
	}
	/**
	 * 
	 * @param word  word to place
	 * @param done word to look for space around
	 * @return potential point null if none available
	 */
	private Point canUse(Word word,Word done) {
		Rectangle rec = done.getBounds();

		// The scans start at done's bottom-right corner, clipped to the panel size.
		Point operate = new Point(rec.x + rec.width,rec.y + rec.height);
		operate.x = Math.min(operate.x,parentFrame.getCloudPanelWidth());
		operate.y = Math.min(operate.y, parentFrame.getCloudPanelHeight());
		// start is 0 to 3, and kk % 4 maps 0 to top, 1 to bottom, 2 to right and 3 to left; for
		// example, start 2 tries right, left, top, then bottom.
		int start = (int)(Math.random() * 4);
		//try each of the four sides once, starting at a random one
		for(int kk=start;kk< start+4;kk++) {
			if((kk % 4) == 1) {
				//bottom
				Point found = canUseBottom(operate,word,done);
				if(found != null) {
					return found;
				}

			} else if((kk % 4) == 0) {
				//top
				Point found = canUseTop(operate,word,done);
				if(found != null) {
					return found;
				}
			} else if((kk % 4) == 2) {
				//right
				Point found = canUseRight(operate,word,done);
				if(found != null) {
					return found;
				}
			} else if((kk % 4) == 3) {
				//left
				Point found = canUseLeft(operate,word,done);
				if(found != null) {
					return found;
				}
			}

		}


		return null;
	}

	/**
	 * True when the word's bounds at this point overlap any word placed so far; usedSpace must be
	 * non-null.
	 */
	private boolean intersects(Word word,Point point) {
		//calculate bounds a point and then check if any existing words in the cloud exist at that space
		Rectangle r = word.getBoundsAtPoint(point.x, point.y);

		return usedSpace.intersects(r);
	}

	//	GETTERS and SETTERS

	public THashMap<OrgNode, Word> getWords() {
		return words;
	}

	public Collection<Float> getMeasureValues(String measId) {
		// Delegates to the two-argument form with no nodeset list.
		return getMeasureValues(measId,null);
	}

	public Collection<Float> getMeasureValues(String measId,String[] nodesetIds) {
		// The measure is recomputed on the current matrix at each call, showing the error dialog
		// on failure, and null is returned when computation fails.
		if(computeMeasure(originalMatrix,measId,true)) {
			return measureContainer.getMeasureValues(measId);
		}
		return null;
	}
	/**
	 * Returns a set of Floats when every present value parses as a number, otherwise the set of
	 * raw strings. Nodes without the property add " Lacks an Attribute value" to the string set
	 * only. For example, "1", "2" and a missing value give {1.0, 2.0}, while "1" and "x" give
	 * {"1", "x"}.
	 */
	public TreeSet getPropertyValues(String id) {
		  Iterable nodes = originalMatrix.getAllNodes();
		  String noValue = "does not exist";
		  TreeSet stringReturnValue = new TreeSet();

		  TreeSet numericReturnValue = new TreeSet();
		  boolean isNumber = true;
		  
		  String noNumberValue = " Lacks an Attribute value";
		  for (Object nodeObject : nodes)
		  {
		    OrgNode node = (OrgNode)nodeObject;
		    String value = getPropertyValue(node, id);
		    
		    if (value == null) {
		      value = noNumberValue;
		    } else if (isNumber)
		      try {
		        numericReturnValue.add(Float.valueOf(Float.parseFloat(value)));
		      } catch (NumberFormatException e) {
		        isNumber = false;
		      }
		    if (value == null) {
		      value = noValue;
		    }
		    stringReturnValue.add(value);
		  }

		  if (isNumber) {
		    return numericReturnValue;
		  }
		  return stringReturnValue;
	}
	/**
	 * Protected hook through which getPropertyValues reads each node's value.
	 */
	protected String getPropertyValue(OrgNode node, String id)
	  {
	    return node.getPropertyValue(id);
	  }
	/**
	 * Computes node-level values, scales them, records each value in the container and on the
	 * node, and resets minFloat and maxFloat to the scaled range. When the result is null or
	 * carries an error message and updateDisplay is set, it shows a dialog and returns false.
	 */
	public boolean computeMeasure(MetaMatrix mm, String measureId,
			boolean updateDisplay) {
		Algorithms.MeasureValue measureValue = Measures.computeMeasure(mm,
				measureId);

		String measureName = parentFrame.getOraController()
		.getOraMeasuresModel().getMeasureName(measureId);

		boolean hadError = measureValue == null
		|| measureValue.errorMessage != null;

		if (hadError && updateDisplay) {

			JOptionPane
			.showMessageDialog(
					null,
					"Could not compute "
					+ measureName
					+ ". This can occur if a required input network is missing.");

			return false;
		}
		// Scaling happens before the min/max scan, so the sizing range uses scaled values.
		measureValue.scale();
		maxFloat = Float.MIN_VALUE;
		minFloat = Float.MAX_VALUE;
		if (measureValue.nodeLevel != null) {
			for (int nodesetIndex = 0; nodesetIndex < measureValue.nodeLevel.length; nodesetIndex++) {
				// Null nodeset entries are skipped; each nodeset is found by name, and a value's
				// index is the index of its node in that nodeset.
				if (measureValue.nodeLevel[nodesetIndex] == null) {
					continue;
				}
				Nodeset nodeset = mm
				.getNodeset(measureValue.nodeLevel[nodesetIndex].name);
				for (int nodeIndex = 0; nodeIndex < measureValue.nodeLevel[nodesetIndex].values.length; nodeIndex++) {
					float value = measureValue.nodeLevel[nodesetIndex].values[nodeIndex];
					maxFloat = Math.max(maxFloat, value);
					minFloat = Math.min(value, minFloat);
					setDrawableNodeMeasureValue(measureId, nodeset
							.getNode(nodeIndex), value);
				}
			}
		}

		return true;
	}

	protected void setDrawableNodeMeasureValue(String measureId, OrgNode n,
			float value) {
		// Writing the value onto the node as well lets colorNodes read it later through
		// getMeasure.
		measureContainer.setMeasureValue(measureId, n, value);
		n.addMeasure(measureId, value);
	}

	public Word getWord(OrgNode n) {
		return words.get(n);
	}
	
	public void colorByAttributeMeasureMenu() {
		// The dialog receives this controller along with the frame and the ORA controller.
		WordColorDialog dia = new WordColorDialog(parentFrame,parentFrame.getOraController(),this);
		dia.populate(originalMatrix);
		dia.setVisible(true);
	}
	/**
	 * allows user to select an attribute to use to drive the size 
	 * of the word
	 */
	public void byAttributeMenu() {
		// Only NUMBER and CATEGORY_NUMBER properties are offered, deduplicated by id across
		// nodesets and sorted.
		Set<String> values = new HashSet<String>();
		for(Nodeset ns : originalMatrix.getNodesets()) {
			for(IPropertyIdentity ipi : ns.getPropertyIdentities()) {
				if(ipi.getType() == IPropertyIdentity.Type.CATEGORY_NUMBER || ipi.getType() == IPropertyIdentity.Type.NUMBER) {
					values.add(ipi.getId());
				}
			}
		}
		List<String> lValues = new ArrayList<String>(values);
		Collections.sort(lValues);
		if(lValues.size() > 0) {
			String selected = (String)JOptionPane.showInputDialog(parentFrame, "Select a Measure", "Measure Selection", JOptionPane.PLAIN_MESSAGE,null,lValues.toArray(),lValues.get(0));
			if(selected != null) {
				//calculate the max/min 
				maxFloat = Float.NEGATIVE_INFINITY;
				minFloat = Float.MAX_VALUE;
				for(Word w : words.values()) {
					String prop = w.getNode().getPropertyValue(selected);
					if(prop == null) {
						// Nodes without the property keep their previous value and do not affect
						// the range.
						continue;
					}
					float val = Float.parseFloat(prop);
					maxFloat = Math.max(maxFloat, val);
					minFloat = Math.min(minFloat, val);
					w.setValue(val);
				}
				Collections.sort(allWords);
				// Reruns with the current horizontal share and layout in a background task.
				run(this.horizontalPercent,this.currentLayout);
				parentFrame.repaint();
			}
		} else {
			JOptionPane.showMessageDialog(parentFrame, "No Attributes are Available.","No Attribute error", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * allows user to select a measure to use to drive the size of the word
	 */
	public void byMeasureMenu() {
		// Only node-level measures that report they can be computed on the matrix are offered; a
		// measure whose check throws is treated as unavailable.
		List<OraMeasure> measures = this.parentFrame.getOraController().getOraMeasuresModel().getNodeLevelMeasures();
		List<OraMeasure> available = new ArrayList<OraMeasure>();
		if(measures.size() > 0) {
			for(OraMeasure m : measures) {
				try {
					if(m.canComputeMeasure(originalMatrix)) {
						available.add(m);
					}
				}catch (Exception noneAvailable) {}
			}
			if(available.isEmpty()) {
				JOptionPane.showMessageDialog(parentFrame, "No Measures are Available.","No Measure error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			OraMeasure selected = (OraMeasure)JOptionPane.showInputDialog(parentFrame, "Select a Measure", "Measure Selection", JOptionPane.PLAIN_MESSAGE,null,available.toArray(),available.get(0));
			if(selected != null) {
				// The boolean result is not checked; the words take whatever values the container
				// then holds.
				computeMeasure(originalMatrix,selected.getId(), true);
				for(Word w : words.values()) {

					w.setValue(measureContainer.getMeasureValue(selected.getId(), w.getNode()));
				}
				Collections.sort(allWords);
				run(this.horizontalPercent,this.currentLayout);
				parentFrame.repaint();
			}
		} else {
			JOptionPane.showMessageDialog(parentFrame, "No Measures are Available.","No Measure error", JOptionPane.ERROR_MESSAGE);
		}

	}
	/**
	 * sets the minimum font size to display with
	 * @param size
	 */
	public void setFontSizeMin(int size) {
		parentFrame.getCloudPanel().setFontSizeMin(size);
	}
	/**
	 * sets the maximum font size to display with
	 * @param size
	 */
	public void setFontSizeMax(int size) {
		parentFrame.getCloudPanel().setFontSizeMax(size);
	}
	
	public void setWordNumberMax(int max) {
		// Takes effect on the next layout run.
		this.maxWords = max;
	}
	/**
	 * sets the color of the word to the color of dot on screen for a specific node
	 */
	public void colorByNodeset() {
		// Only recolors from each node's nodeset type and repaints; positions are unchanged.
		for(Word w : allWords) {
			w.setNodeType(w.getNode().getContainer().getType());
		}
		parentFrame.repaint();
	}

	/**
	 * sets the color of the word to the color specified by the rule
	 * @param rule
	 */
	public void colorByRule(LocalRule<OrgNode,Color> rule) {
		// Words where the rule does not apply, or where it yields null, keep their current color.
		for(Word w : allWords) {
			OrgNode n = w.getNode();
			if(rule.ruleApplies(n)) {
				Color c = rule.applyRule(n);
				if(c != null) {
					w.setColor(c);
				}
			}
		}
		parentFrame.repaint();
	}

	/**
	 * colorAssignments maps a value label to a packed RGB int stored as a Float; the labels are
	 * parsed as numbers for numeric attributes, kept as strings for other attributes, and matched
	 * against node measure values when attribute is false. Color(int) takes the int as packed RGB,
	 * so 16711680 gives red. A word whose value matches no key gets the null result of the map
	 * lookup.
	 */
	public void colorNodes(Map<String,Float> colorAssignments,String label,boolean attribute,boolean numeric) {
		if(attribute && numeric) {
			Map<Float,Color> assign = new HashMap<Float,Color>();
			for(Map.Entry<String,Float> entry : colorAssignments.entrySet()) {
				if(entry.getKey() != " Lacks an Attribute value") {
					assign.put(Float.parseFloat(entry.getKey()), new Color(entry.getValue().intValue()));
				} else {
					assign.put(null, new Color(entry.getValue().intValue()));
				}
				
			}
			for(Word w : allWords) {
				
				String value = w.getNode().getPropertyValue(label);
				w.setColor(assign.get(value == null ? null : Float.valueOf(value)));
			}
		} else if(attribute) {
			Map<Object,Color> assign = new HashMap<Object,Color>();
			for(Map.Entry<String,Float> entry : colorAssignments.entrySet()) {
				if(entry.getKey() != " Lacks an Attribute value") {
					assign.put(entry.getKey(), new Color(entry.getValue().intValue()));
				}else {
					assign.put(null, new Color(entry.getValue().intValue()));
				}
				
			}
			for(Word w : allWords) {
				w.setColor(assign.get(w.getNode().getPropertyValue(label)));
			}
		} else {
			Map<Float,Color> assign = new HashMap<Float,Color>();
			for(Map.Entry<String,Float> entry : colorAssignments.entrySet()) {
				if(entry.getKey() == " Lacks a Measure value") {
					assign.put(null, new Color(entry.getValue().intValue()));
				}else {
					assign.put(Float.parseFloat(entry.getKey()), new Color(entry.getValue().intValue()));
				}
				
			}
			for(Word w : allWords) {
				w.setColor(assign.get(w.getNode().getMeasure(label).getValue()));
			}
		}
		parentFrame.repaint();

	}
	@Override
	public void startupUniversalLegend() {
		UniversalLegend legend = UniversalLegend.getUniversalLegend(this);
		if((legend.getView() == null) || !legend.getView().isVisible()){
			Container legendPanel = legend.getPanel();
			legend.setView(parentFrame.addFloatingView("Universal Legend", legendPanel, 300, 400));
		}
		else if(!legend.getView().isShowing()){
			Container legendPanel = legend.getPanel();
			legend.setView(parentFrame.addFloatingView("Universal Legend", legendPanel, 300, 400));
				}
	}
	@Override
	public PreferencesModel getPreferencesModel() {
		// Preferences are taken from the frame.
		return parentFrame.getPreferencesModel();
	}

}
