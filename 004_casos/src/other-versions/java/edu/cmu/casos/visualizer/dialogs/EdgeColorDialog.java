/*
 * Recolors the visualizer's visible links by weight and lists each distinct weight with a color
 * swatch. Each run button first refetches the visible edges and rebuilds the sorted weight set
 * through prepare. It then either gives the edges hues between the hue panel's min and max
 * (evenlyDistribute by rank, scaleDistribute by value) or installs a gradient rule in the view
 * model (gradientRun). The colors map carries a hue run's results to drawCenter, which rebuilds
 * the swatch list; when the map is null, drawCenter asks the view model instead. The dialog is
 * non-modal, and its close button only hides it through toggle(false).
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeColorRules;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.components.GradientSettingsPanel;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer3d.org.wilmascope.gui.HueSettingsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EdgeColorDialog extends CasosDialog{

	private VisualizerController controller;
	private PreferencesModel model;
	private List<TGEdge> edgelist;
	/**
	 * Distinct edge weights in ascending order, rebuilt by prepare before every run and iterated
	 * by drawCenter, so swatch rows are sorted by weight.
	 */
	private TreeSet<Float> weights;
	/**
	 * Weight-to-color results of the last hue run, keyed by the same boxed float values as
	 * weights. It is null before any hue run and after gradientRun, which makes drawCenter fall
	 * back to the view model.
	 */
	private Map<Float,Color> colors;
	/**
	 * Vertical stack of swatch rows, shown inside the alpha scroll pane so a long weight list can
	 * scroll.
	 */
	private Box center;

	private HueSettingsPanel hueSettingsPanel = new HueSettingsPanel();
	private GradientSettingsPanel gradientPanel;

	private Color oldColor;
	private JButton buttonToColor;
	private JColorChooser colorChoose;
	private Color currentColor;
	private JScrollPane alpha;
    private JTabbedPane tabbedPane;

	public EdgeColorDialog(VisualizerFrame frame, PreferencesModel model){
		super(frame,false, model);

		setTitle("Color Links by Weight");
		this.model = model;

		controller = frame.getController();
		// Snapshot taken at construction; every run method fetches the list again, so links shown
		// or hidden after the dialog opens are still covered.
		edgelist = controller.getVisibleDrawableEdgeList();

		//Initialize for Layout
		setLayout(new BorderLayout());
		center = Box.createVerticalBox();
		alpha = new JScrollPane(center);

		setPreferredSize(new Dimension(260,450));

		// The center list stays empty until a run calls drawCenter; only the tabs and the close
		// button are built here.
		initButtons();
	}

	/**
	 * A TreeSet drops duplicate edge values and sorts them ascending. With no visible edges the
	 * set is empty, and gradientRun's weights.last() then throws NoSuchElementException.
	 */
	private void prepare(){

		weights = new TreeSet<Float>();

		for(TGEdge edge: edgelist){
			weights.add(edge.getEdgeValue());
		}
	}

	private void drawCenter(){

		// Rows from the previous run are removed first, so each call shows exactly the current
		// weight set.
		center.removeAll();		

		for(Float weight: weights){

			final float floatValue = weight;

			Box box = new Box(BoxLayout.X_AXIS);
			box.setBorder(new EmptyBorder(5,5,5,5));

			JButton button = new JButton("      ");
			button.setName(""+floatValue);
			button.setOpaque(true);

			// With no hue map (before any hue run or after a gradient run), the color is the view
			// model's EDGE_COLOR value for a bare Edge carrying only this weight. The swatch
			// therefore previews what the active rule gives that weight.
			Color value;
			if(colors==null){
				value = controller.getViewData().getViewModel().getValue(ViewProperty.EDGE_COLOR, new Edge(null, null, null, floatValue));
			}else{
				value = colors.get(floatValue);
			}
			button.setBackground(value);
			button.setBorder(null);
			button.setContentAreaFilled(false);			
			button.setOpaque(true);

			box.add(new JLabel(""+floatValue));
			box.add(Box.createHorizontalGlue());
			box.add(button);	

			center.add(box);
		}
		add(alpha,BorderLayout.CENTER);

		// validate is needed because rows were added after the dialog was laid out; without it the
		// new swatches would not appear.
		validate();
		repaint();
	}

	/**
	 * Opens a modal chooser for one weight, passed as text and parsed with Float.parseFloat. The
	 * weight is stored as the chooser's name so the listeners can read it back. Live selection
	 * tints buttonToColor, OK colors every edge whose value equals the weight, and Cancel restores
	 * the swatch to the color that colors held for it. This method reads colors and buttonToColor,
	 * so both must be set before it is called.
	 */
	private void colorChooser(String edgeValue) {

		colorChoose = new JColorChooser();
		colorChoose.setPreviewPanel(new JPanel());
        float value = Float.parseFloat(edgeValue);

		ColorSelectionModel model = colorChoose.getSelectionModel();
        colorChoose.setName(value+"");

        oldColor = colors.get(value);

		model.addChangeListener(new ChangeListener(){

				@Override
				public void stateChanged(ChangeEvent e) {
					ColorSelectionModel model = (ColorSelectionModel) e.getSource();
					currentColor = model.getSelectedColor();
					String value = colorChoose.getName();
					buttonToColor.setBackground(currentColor);
					repaint();
				}
		});

		ActionListener okListener = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				float value = Float.parseFloat(colorChoose.getName());
				for(TGEdge edge:edgelist){
					// Exact float equality, the same grouping prepare's TreeSet used to form the
					// weight rows.
					if(edge.getEdgeValue()==value){
						edge.setColor(currentColor);
					}
				}

				controller.repaint();
				repaint();
			}
		};

		ActionListener cancelListener = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				String value = colorChoose.getName();
				buttonToColor.setBackground(oldColor);
				repaint();

			}
		};

		JDialog colorDialog = JColorChooser.createDialog(controller.getFrame(),"Select an Edge Color",true,colorChoose,okListener,cancelListener);
		// The dialog is modal, so this call blocks until OK or Cancel closes it.
		colorDialog.setVisible(true);

	}

	/**
	 * Builds the NORTH area (intro label plus the "by Hue" and "by Gradient" tabs) and the SOUTH
	 * close button. The CENTER swatch list is added later by drawCenter.
	 */
	private void initButtons() {

		Box buttons = Box.createHorizontalBox();

		// weight algorithm box
		JButton evenlyDistributedButton = new JButton("Even Distribution");
		evenlyDistributedButton.setToolTipText("<html>Each color assigned varies the same, no matter the weight of the link.  <br>Useful in networks with link weights drastically different from the mean");
		evenlyDistributedButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				evenlyDistribute();
			}
		});
		JButton scaledToWeightButton = new JButton("Scale to Weight");
		scaledToWeightButton.setToolTipText("<html>Scales the color to the weights.  <BR>The closer two link weights are, the more similar their color will be");
		scaledToWeightButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				scaleDistribute();
			}
		});


        // gradient box
		JButton runButton = new JButton("Run");
		runButton.setToolTipText("<html>Scales the color to the weights.  <BR>The closer two link weights are, the more similar their color will be");
		runButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				gradientRun();
			}
		});

		buttons.add(evenlyDistributedButton);
		buttons.add(Box.createHorizontalGlue());
		buttons.add(scaledToWeightButton);

		Box radioButtons = Box.createVerticalBox();

		Box labelBox = Box.createHorizontalBox();

		gradientPanel = new GradientSettingsPanel();

		JPanel panelByHue = new JPanel();
        panelByHue.setLayout(new BorderLayout());
        panelByHue.add(new JLabel("<HTML>Use the color sliders to select a 'min' and 'max' color, and then choose to scale or dispurse evenly."), BorderLayout.NORTH);
		panelByHue.add(hueSettingsPanel, BorderLayout.CENTER);
		panelByHue.add(buttons, BorderLayout.SOUTH);

        JPanel panelByGradient = new JPanel();
        panelByGradient.setLayout(new BorderLayout());
		panelByGradient.add(new JLabel("<HTML>Use the color buttons to select a 'min' and 'max' color."), BorderLayout.NORTH);
		panelByGradient.add(gradientPanel, BorderLayout.CENTER);
		panelByGradient.add(runButton, BorderLayout.SOUTH);

        tabbedPane = new JTabbedPane();
        tabbedPane.add("by Hue", panelByHue);
        tabbedPane.add("by Gradient", panelByGradient);

		labelBox.add(new JLabel("<HTML>This dialog allows you to change the color of a link by its weight."));

		radioButtons.add(labelBox);
		radioButtons.add(tabbedPane);
		radioButtons.setBorder(new EmptyBorder(5,5,5,5));

		add(radioButtons,BorderLayout.NORTH);

		//close box
		JButton closeButton = new JButton("close");
		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				EdgeColorDialog.this.close();
			}
		});

		Box closeBox = Box.createHorizontalBox();
		closeBox.add(Box.createHorizontalGlue());
		closeBox.add(closeButton);
		closeBox.setBorder(new EmptyBorder(5,5,5,5));
		add(closeBox,BorderLayout.SOUTH);
	}

	/**
	 * Ranks weights ascending from 1 to n and sets hue = (1 - rank/n) * (minHue - maxHue) +
	 * maxHue. The top weight gets maxHue, and hues step evenly no matter how far apart the weights
	 * are. Example: minHue 0, maxHue 0.6 and four weights give 0.15, 0.3, 0.45 and 0.6, so minHue
	 * itself is never reached.
	 */
	private void evenlyDistribute() {
		edgelist = controller.getVisibleDrawableEdgeList();
		prepare();

		//Get settings from the hue settings panel
		float minHue = hueSettingsPanel.getMinHue();
		float maxHue = hueSettingsPanel.getMaxHue();
		colors = new HashMap<Float,Color>(weights.size());

		controller.setEdgeColorStyle(2);

		float curRank = 1;
		for(Float weight:weights){

			final float floatValue = weight;

			float range = minHue-maxHue;

			float newHue = (1-curRank/weights.size())*range + maxHue;
			Color c = Color.getHSBColor(newHue,1,1);

			colors.put(floatValue,c);
			curRank++;
		}

		// Every edge value is a key in colors, because weights was built from this same edge list
		// in prepare.
		for(int i=0;i<edgelist.size();i++){
			TGEdge edge = edgelist.get(i);
			float value = edge.getEdgeValue();
			edge.setColorViaLegend(colors.get(value));
		}

		drawCenter();
		controller.repaint();
	}

	/**
	 * Hands coloring to the view model. It installs a gradient rule built from the panel's min and
	 * max colors and scaled to the largest weight, then clears colors so drawCenter reads the
	 * swatches back from that rule.
	 */
	private void gradientRun(){
		edgelist = controller.getVisibleDrawableEdgeList();
		prepare();

		float topValue = weights.last();

		colors = null;

		Color minColor = gradientPanel.getMinColor();
		Color maxColor = gradientPanel.getMaxColor();

		controller.getViewData().getViewModel().addRule(EdgeColorRules.createColorByWeightGradient(minColor, maxColor, topValue), ViewProperty.EDGE_COLOR);

		drawCenter();
		controller.repaint();
	}

	/**
	 * Sets hue = (1 - value/top) * (minHue - maxHue) + maxHue, with top the largest weight, so hue
	 * tracks each weight's share of the maximum. Example: with minHue 0, maxHue 0.6 and top 10,
	 * weight 10 gets 0.6, weight 5 gets 0.3 and weight 0 gets 0. Color.getHSBColor uses only the
	 * fractional part of the hue, so weights below zero wrap around the color wheel.
	 */
	private void scaleDistribute() {
		edgelist = controller.getVisibleDrawableEdgeList();
		prepare();

		float minHue = hueSettingsPanel.getMinHue();
		float maxHue = hueSettingsPanel.getMaxHue();
		colors = new HashMap<Float,Color>(weights.size());
		controller.setEdgeColorStyle(2);

		for(TGEdge edge:edgelist){
			float value = edge.getEdgeValue();
			float range = minHue-maxHue;
			float top = weights.last();

			float newHue = (1-value/top)*range+maxHue;
			Color c = Color.getHSBColor(newHue,1,1);

			edge.setColorViaLegend(c);

			// This runs once per edge; edges with the same weight compute the same color, so
			// overwriting the entry changes nothing.
			colors.put(value,c);
		}

		drawCenter();
		controller.repaint();
	}

	/**
	 * Matches the 260x450 preferred size set in the constructor.
	 */
	@Override protected void setDefaultBounds() {
		setBounds(120,120,260,450);
	}


	private void close() {
		toggle(false);
	}
}
