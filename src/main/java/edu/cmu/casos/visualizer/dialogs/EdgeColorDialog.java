/*
 * Lets the user recolor the visible links by their value. Each run first calls prepare to collect
 * the distinct edge values into weights. The two hue runs then compute HSB colors, store them in
 * colors and apply them to the edges through setColorViaLegend. The gradient run instead installs
 * a view-model rule and clears colors. drawCenter then shows one row per value with a color
 * button. Clicking a row button opens a modal chooser whose OK applies the picked color to every
 * edge with that value. drawCenter needs weights, so it is reached only after one of the three
 * runs.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeColorRules;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.util.PreferencesModel;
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

public class EdgeColorDialog extends CasosDialog {

  private VisualizerController controller;
  /**
   * Captured at construction and fetched again at the start of each run.
   */
  private List<TGEdge> edgelist;
  /**
   * Distinct edge values, ascending; null until prepare runs.
   */
  private TreeSet<Float> weights;
  /**
   * Filled by the hue runs; null after a gradient run, which tells drawCenter to ask the view
   * model instead.
   */
  private Map<Float, Color> colors;
  private Box center;
  private HueSettingsPanel hueSettingsPanel = new HueSettingsPanel();
  private GradientSettingsPanel gradientPanel;
  private PreferencesModel model;
  /**
   * The button's color when the chooser opened, put back on cancel.
   */
  private Color oldColor;
  /**
   * Shared by the row action and the chooser's listeners.
   */
  private JButton buttonToColor;
  private JColorChooser colorChoose;
  private Color currentColor;
  private JScrollPane alpha;
  private JTabbedPane tabbedPane;

  public EdgeColorDialog(VisualizerFrame frame, PreferencesModel model) {
    super(frame, false, model);
    this.controller = frame.getController();
    this.model = model;

    edgelist = controller.getVisibleDrawableEdgeList();

    setTitle("Color Links by Value");
    setLayout(new BorderLayout());


    center = Box.createVerticalBox();
    alpha = new JScrollPane(center);
    this.setPreferredSize(new Dimension(260, 450));
    initButtons();

  }

  private void prepare() {
    weights = new TreeSet<Float>();
    for (TGEdge e : edgelist) {
      weights.add(e.getEdgeValue());
    }
  }

  /**
   * Each button's name carries its weight as text, which colorChooser parses back. Adding the
   * scroll pane to CENTER again replaces what BorderLayout held there, so repeated runs do not
   * stack panes.
   */
  private void drawCenter() {
    center.removeAll();
    for (Float x : weights) {
      Box box = new Box(BoxLayout.X_AXIS);
      box.setBorder(new EmptyBorder(5, 5, 5, 5));
      JButton button = new JButton("      ");
      button.setName(x + "");
      button.setOpaque(true);
      button.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          buttonToColor = (JButton) e.getSource();
          colorChooser(buttonToColor.getName());
        }
      });

      final float value = x;
      Color color;
      // without explicit colors, show the color given by the view model
      if (colors == null) {
        color = controller.getViewData().getViewModel().getValue(ViewProperty.EDGE_COLOR, new ViewModelEdge(value));
      } else {
        color = colors.get(x);
      }


      button.setBackground(color);
      button.setBorder(null);
      button.setContentAreaFilled(false);
      button.setOpaque(true);
      box.add(new JLabel(x + ""));
      box.add(Box.createHorizontalGlue());
      box.add(button);
      center.add(box);

    }
    this.add(alpha, BorderLayout.CENTER);
    this.validate();
    this.repaint();
  }

  /**
   * The change listener previews each pick on the row button. OK paints every edge whose value
   * exactly equals the row's weight, and cancel restores the old button color. The name is parsed
   * and stored again as float text, so the OK handler compares float with float.
   */
  private void colorChooser(String whichColor) {
    colorChoose = new JColorChooser();
    colorChoose.setPreviewPanel(new JPanel());

    float name = Float.parseFloat(whichColor);
    ColorSelectionModel model = colorChoose.getSelectionModel();

    colorChoose.setName(name + "");
    // Taken from the row's button, so it also works after a gradient run, when colors is null;
    // OK without a change keeps it.
    oldColor = buttonToColor.getBackground();
    currentColor = oldColor;


    model.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        ColorSelectionModel model = (ColorSelectionModel) e.getSource();
        currentColor = model.getSelectedColor();

        colorChoose.getName();

        buttonToColor.setBackground(currentColor);
        repaint();
      }
    });

    ActionListener okist = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        float name11 = Float.parseFloat(colorChoose.getName());


        for (TGEdge tg : edgelist) {
          float w = tg.getEdgeValue();
          if (w == name11) {
            tg.setColorViaLegend(currentColor);
          }
        }

        controller.repaint();
        repaint();

      }
    };

    ActionListener cancellist = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        colorChoose.getName();
        buttonToColor.setBackground(oldColor);


        repaint();
      }
    };


    JDialog dialog =
        JColorChooser.createDialog(controller.getFrame(), "Select an Edge Color", true, colorChoose, okist,
                                   cancellist);


    dialog.setVisible(true);

  }

  /**
   * The hue tab holds the Even Distribution and Scale to Weight buttons, and the gradient tab
   * holds Run; each of the three fetches the visible edges again before coloring.
   */
  private void initButtons() {
    Box buttonBox = Box.createHorizontalBox();
    JButton distribute = new JButton("Even Distribution");
    distribute.setToolTipText(
        "<html>Each color assigned varies the same, no matter the value of the link.  <br>Useful in networks with link values drastically different from the mean");
    distribute.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        evenlyDistribute();
      }
    });
    JButton scale = new JButton("Scale to Weight");
    scale.setToolTipText(
        "<html>Scales the color to the values.  <BR>The closer two link values are, the more similar their color will be");
    scale.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        scaleDistribute();
      }
    });
    JButton gradientButton = new JButton("Run");
    gradientButton.setToolTipText(
        "<html>Scales the color to the values.  <BR>The closer two link values are, the more similar their color will be");
    gradientButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        gradientRun();
      }
    });
    buttonBox.add(distribute);
    buttonBox.add(Box.createHorizontalGlue());
    buttonBox.add(scale);


    Box hsv = Box.createVerticalBox();

    Box l = Box.createHorizontalBox();
    gradientPanel = new GradientSettingsPanel();

    JPanel hueSetPanel = new JPanel();
    hueSetPanel.setLayout(new BorderLayout());

    hueSetPanel.add(new JLabel(
            "<HTML>Use the color sliders to select a 'min' and 'max' color, and then choose to scale or dispurse evenly."),
                    BorderLayout.NORTH);
    hueSetPanel.add(hueSettingsPanel, BorderLayout.CENTER);
    hueSetPanel.add(buttonBox, BorderLayout.SOUTH);

    JPanel gradSetPanel = new JPanel();
    gradSetPanel.setLayout(new BorderLayout());
    gradSetPanel.add(new JLabel("<HTML>Use the color buttons to select a 'min' and 'max' color."),
                     BorderLayout.NORTH);
    gradSetPanel.add(gradientPanel, BorderLayout.CENTER);
    gradSetPanel.add(gradientButton, BorderLayout.SOUTH);

    tabbedPane = new JTabbedPane();
    tabbedPane.add("by Hue", hueSetPanel);
    tabbedPane.add("by Gradient", gradSetPanel);


    l.add(new JLabel("<HTML>This dialog allows you to change the color of a link by its value."));


    hsv.add(l);
    hsv.add(tabbedPane);


    hsv.setBorder(new EmptyBorder(5, 5, 5, 5));
    this.add(hsv, BorderLayout.NORTH);


    JButton close = new JButton("Close");
    close.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ste) {
        EdgeColorDialog.this.close();
      }
    });
    Box bottom = Box.createHorizontalBox();
    bottom.add(Box.createHorizontalGlue());
    bottom.add(close);
    bottom.setBorder(new EmptyBorder(5, 5, 5, 5));
    this.add(bottom, BorderLayout.SOUTH);


  }

  /**
   * Hue follows rank, not value: the i-th of n weights gets end + (start - end) * (1 - i/n). With
   * start 0, end 0.5 and four weights, the hues are 0.125, 0.25, 0.375 and 0.5, so the smallest
   * weight lands one step past start.
   */
  private void evenlyDistribute() {
    edgelist = controller.getVisibleDrawableEdgeList();
    prepare();
    float start = hueSettingsPanel.getMinHue();
    float end = hueSettingsPanel.getMaxHue();
    colors = new HashMap<Float, Color>(weights.size());

    controller.setEdgeColorStyle(2);
    float i = 1;
    for (Float x : weights) {
      float y = x;
      float fill = end + (start - end) * (1 - i / weights.size());
      Color col = Color.getHSBColor(fill, 1, 1);
      colors.put(y, col);
      i++;
    }
    // Every edge value has a map entry, because weights was built from this same edge list.
    for (int x = 0; x < edgelist.size(); x++) {
      TGEdge e = edgelist.get(x);
      float y = e.getEdgeValue();
      e.setColorViaLegend(colors.get(y));
    }
    drawCenter();
    controller.repaint();
  }

  /**
   * The largest weight becomes the top of the gradient. Clearing colors makes the rows show what
   * the new edge-color rule yields.
   */
  private void gradientRun() {
    edgelist = controller.getVisibleDrawableEdgeList();
    prepare();
    float max = weights.last();
    colors = null;

    Color start = gradientPanel.getMinColor();
    Color end = gradientPanel.getMaxColor();
    controller.getViewData().getViewModel().addRule(EdgeColorRules.createColorByWeightGradient(start, end, max),
                                           ViewProperty.EDGE_COLOR);

    drawCenter();
    controller.repaint();
  }

  /**
   * Hue follows the value: end + (start - end) * (1 - y/max). With start 0, end 0.5 and max 10, a
   * weight of 10 gets 0.5, a weight of 5 gets 0.25 and a weight of 0 gets 0.
   */
  private void scaleDistribute() {
    edgelist = controller.getVisibleDrawableEdgeList();
    prepare();
    float start = hueSettingsPanel.getMinHue();
    float end = hueSettingsPanel.getMaxHue();
    colors = new HashMap<Float, Color>(weights.size());

    controller.setEdgeColorStyle(2);
    for (TGEdge e : edgelist) {
      float y = e.getEdgeValue();
      float fill = end + (start - end) * (1 - y / weights.last());
      Color col = Color.getHSBColor(fill, 1, 1);
      e.setColorViaLegend(col);
      colors.put(y, col);
    }
    drawCenter();
    controller.repaint();
  }

	@Override
	protected void setDefaultBounds() {
		// Matches the preferred size set in the constructor.
		setBounds(120, 120, 260, 450);
	}  
  /**
   * Stand-in edge carrying only a value, used to query the view model's edge color.
   */
  class ViewModelEdge extends Edge {
    /**
     * getValue is the only overridden method and returns this, so view-model rules that read an
     * edge's value see this number.
     */
    final float value;

    ViewModelEdge(float value) {
      super(null);
      this.value = value;
    }

    @Override
    public float getValue() {
      return value;
    }
  }
}
