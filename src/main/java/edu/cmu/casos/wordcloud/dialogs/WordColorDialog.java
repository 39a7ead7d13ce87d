/*
 * Builds a dialog that colors word cloud nodes by the values of a chosen measure or node
 * attribute. Picking a measure or attribute fetches its distinct sorted values from the word cloud
 * controller and gives each value a row with its own color from a spread spectrum. Each row also
 * records a label-to-RGB entry in the current option's lookup map. Clicking a swatch opens a modal
 * color chooser whose OK writes the new color into that same map, and Apply Changes passes the map
 * and the selected id to the controller's colorNodes. The map is rebuilt on every new selection,
 * so colors picked for an earlier selection are dropped.
 */
package edu.cmu.casos.wordcloud.dialogs;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.controls.color.ColorDistribution;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.wordcloud.WordCloudController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog that lets the user color word cloud nodes by measure value or attribute.
 * Each value is shown with a color swatch; clicking a swatch opens a color
 * chooser, and Apply Changes colors the nodes accordingly.
 * 
 * @see AttributeVisualizationOption
 * 
 */

public class WordColorDialog extends WordAttributeMeasureDialog {

    /**
     * Options built by initVisOptions; exactly one is added.
     */
    private List<AttributeVisualizationOption> visOptions;
    /**
     * The option every handler works through; it is assigned only in initVisOptions, so it stays
     * null until createInstructionControls has run.
     */
    protected AttributeVisualizationOption currentOption;
    /**
     * Set to 0 by the measure handler and to 1 by the property handler.
     */
    private int			useAttributes = -1;
    /**
     * Color under edit in the chooser; the change listener writes it and the OK listener reads it.
     */
    private Color       currentColor;
    /**
     * Id of the measure or attribute last picked in either combo box; apply passes it to
     * colorNodes alongside the lookup built for it.
     */
    private String      currentWorkID;
    private Component   previousComponent; 
    private OraController controller; 
    private WordCloudController wccontroller; 
    
    protected AttributeVisualizationOption colorOption; 
    protected AttributeVisualizationOption sizeOption; 
	 
    /**
     * Keeps the word cloud controller separately, because value lookups and node coloring go
     * through it.
     */
    public WordColorDialog(CasosFrame parent,OraController controller, WordCloudController wccontroller){
        super(parent,controller);
        this.controller = controller; 
        this.wccontroller = wccontroller; 
        setTitle("Attribute/Measure based Options");
    }

        /**
         * Init the visualization options
         */
    protected void initVisOptions(){
        visOptions = new ArrayList();
 
        // colors and counter work as a pair: setSize builds one color per expected row and resets
        // counter, and each generateComponent takes the next color. So setSize must come before
        // the rows, and the rows must not outnumber the size given, or colors.get fails.
        AttributeVisualizationOption option = new AttributeVisualizationOption("Color node(s)") {
            List<Color> colors = null;
            int counter = 0;

            // Besides resetting the mode and map, collapses tPanel when it exists.
            public void useMeasures(){
                super.useMeasures();
                if(tPanel!=null){
                    tPanel.collapse();
                }
            }

            @Override
            public void useAttributes(boolean isNumeric) {
                // Numeric attributes collapse tPanel and string attributes expand it.
                super.useAttributes(isNumeric);
                if(tPanel!=null){
                    if(isNumeric)
                        tPanel.collapse();
                    else
                        tPanel.expand();
                }
            }

            public void setSize(int size){
                super.setSize(size);
                counter = 0;
                // For a size of 4 this gives a list of four colors, one per row that follows.
                colors = ColorDistribution.distributedColorSpectrum(this.size);
            }

            public Component generateComponent(String label){
                Box box = new Box(BoxLayout.X_AXIS);
                
                // The first row after setSize takes colors.get(0), the next colors.get(1), and so
                // on.
                final Color color = colors.get(counter);
                // The label becomes the key that colorChooser later finds through the button name;
                // the color is stored as its packed ARGB int converted to float.
                this.addEntry(label,color.getRGB());
                final int width = 30;
                final int height = 12;
                final int padding = 3;
                // The whole 30x12 image is filled with a twice-brightened color, then an inner
                // rectangle inset 3 on each side (24x6 at 3,3) is filled with the row color, which
                // leaves a light frame.
                BufferedImage bi = new BufferedImage(width,height,
                                                     BufferedImage.TYPE_INT_RGB);
                Graphics2D g2d = (Graphics2D)bi.getGraphics();
                
                //Draw the border
                g2d.setColor(color.brighter().brighter());
                g2d.fillRect(0,0,width,height);
                
                //Draw the inner color area
                g2d.setColor(color);
                g2d.fillRect(padding,padding,
                             width-padding*2,height-padding*2);
                
                ImageIcon icon = new ImageIcon(bi);

                JButton optionB = new JButton(icon);
                // The button name carries the label so colorChooser can look up this row's entry.
                optionB.setName(label);
                optionB.addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                            JButton source = (JButton) e.getSource();
                            colorChooser(source);
                        }
                    });
                // With no border and no content fill, only the icon shows as the swatch.
                optionB.setBorder(null);
                optionB.setContentAreaFilled(false);
                optionB.setOpaque(true);
                
                box.setBorder(new EmptyBorder(2,2,2,2));
                box.add(new JLabel(label));
                box.add(Box.createHorizontalGlue()); 
                box.add(optionB);
                // Moves to the next spectrum color for the next row.
                counter++;

                return box;
            }

            @Override
            public void apply(WordCloudController controller){
                // Mode 0 (measures) passes false,true; mode 2 (numeric attributes) passes
                // true,true; any other mode, including 3 for string attributes and the initial -1,
                // passes true,false.
                if (operationMode == 0){
                    controller.colorNodes(stringAttributeLookup,currentWorkID,false,true);
                } else if (operationMode == 2){
                    controller.colorNodes(stringAttributeLookup,currentWorkID,true,true);
                } else {
                    controller.colorNodes(stringAttributeLookup,currentWorkID,true,false);
                }
            }

            @Override
            public Component generateControlComponent(){
                // This option has no extra control component.
                return null;
            }
            
        };
        visOptions.add(option);

        currentOption = option; 
    }
    

    @Override
    protected void createInstructionControls(JPanel panel) {

        JLabel l2 = new JLabel("<html>Use this window to color nodes by measure value or attribute.");
        panel.add(l2);
        // currentOption is only set here, through initVisOptions.
        initVisOptions();
    }

    @Override
    protected void setDefaultBounds() {
        setBounds(0,0,300,400);
    }

    
protected void createCloseButton(){
	// Close only hides the dialog, so its rows and picked colors remain if it is shown again.
	closeButton = new JButton("Close");
	closeButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent arg0){
                    setVisible(false);
		}
		});

    // Create button to apply the changes
    JButton applyLinkMining = new JButton("Apply Changes");
    applyLinkMining.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
            applyChanges();
            }
        });

        // Created but not added to the panel
        JButton flipButton = new JButton("Flip Values");
        flipButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                flipValues();
            }
        });
        
    // Apply Changes sits at the left, then a 5-pixel strut, then glue that pushes Close to the
    // right edge.
    southbox.add(applyLinkMining);
    southbox.add(Box.createHorizontalStrut(5));
    southbox.add(Box.createHorizontalGlue()); 
    southbox.add(closeButton);
    }
    
/**
 * Base for an option: it holds the operation mode and the label-to-value map, and subclasses
 * supply the rows and what apply does with the map.
 */
private abstract class AttributeVisualizationOption {
        String title;
        /**
         * Maps a row label to a float; for the color option the float is that row's RGB.
         */
        Map<String,Float> stringAttributeLookup; 
        // 0: measures, 2: numeric attributes, 3: string attributes
        int operationMode = -1; 
        /**
         * Expected row count, -1 until setSize is called.
         */
        int size = -1;
        //Change the operation mode and setup the stringAttributeLookup
        public void useMeasures(){
            operationMode = 0;
            // A fresh map replaces the old one, discarding entries from the previous selection.
            stringAttributeLookup = new HashMap<String,Float>(); 
        }

        public void useAttributes(boolean isNumericMap){
            stringAttributeLookup = new HashMap<String,Float>(); 
            if(isNumericMap){
                operationMode = 2;
            } else {
                operationMode = 3;
            }
        } 
        
        public abstract Component generateControlComponent();

        public AttributeVisualizationOption(String title){
            this.title = title;
        }

        /**
         * Placeholder row; the color option overrides this one-argument form.
         */
        public Component generateComponent(String str){
            return new JLabel("id");
        }

        public Component generateComponent(String str,float pos){
            // Drops pos and delegates, so the color option's rows never depend on pos.
            return generateComponent(str);
        }

        @Override
        public String toString(){
            return title;
        }
        public void setSize(int size){
            this.size = size; 
        }
    
        //Map an id to its attribute value
        public void addEntry(String id, float value){
            // put replaces any existing value for the same id, which is how the chooser's OK
            // overwrites a row's default color.
            stringAttributeLookup.put(id,value);
        }
        public abstract void apply(WordCloudController controller);
    }
    
    
    //Call when the measures button is hit
    @Override
    protected void measuresComboBoxItemChanged(){
        useAttributes = 0;
        // The "<select>" check, ignoring case, skips the placeholder entry so no rows are built
        // for it.
        currentWorkID = ((MeasureComboBoxItem)this.measuresComboBox.getSelectedItem()).measureId;
        String title = ((MeasureComboBoxItem)this.measuresComboBox.getSelectedItem()).measureTitle;
        if (!currentWorkID.equalsIgnoreCase("<select>")) {
            // The TreeSet sorts values and merges duplicates, so each distinct value gets one row
            // and first/last give min/max; an empty result makes last() throw
            // NoSuchElementException.
            TreeSet measuresList = new TreeSet();
            measuresList.addAll(wccontroller.getMeasureValues(currentWorkID,getMeasureParameters()));
            centerbox.removeAll();
            Iterator iterator = measuresList.iterator();
            float max = (Float)measuresList.last();
            float min = (Float)measuresList.first();
            statusTextLabel.setText(title + " Values: [" + min + "," + max+ "]");
            
            // useMeasures must precede the rows because generateComponent writes into the map it
            // creates.
            currentOption.useMeasures();
            // One extra slot for the "Lacks a Measure value" row added first. For values {0.2,
            // 0.5, 1.0} the size is 4: that row gets color 0, and 0.2, 0.5 and 1.0 get colors 1 to
            // 3.
            currentOption.setSize(measuresList.size()+1);
            
            Component c = currentOption.generateComponent(" Lacks a Measure value",0.f);
            centerbox.add(c);
            
            while (iterator.hasNext()) {
                Float measureValue = (Float) iterator.next();
                // Scales the value into 0..1; with the values above, 0.5 gives (0.5-0.2)/0.8 =
                // 0.375. If all values are equal, max-min is 0 and pos is NaN, which the color
                // option never reads.
                float pos = (measureValue-min)/(max-min);
                // The label is the float's string form, such as "0.5", and becomes the lookup key.
                c = currentOption.generateComponent(""+measureValue,pos);
                centerbox.add(c);
            }	
            this.validate();
            this.repaint();
            scrollPane.getViewport().setView(centerbox);
        }
    }

    //Call when the properties button is hit
    @Override
    protected void propertiesComboBoxItemChanged(){
        useAttributes = 1;
        currentWorkID = (String)propertiesComboBox.getSelectedItem();
        if (!currentWorkID.equalsIgnoreCase("<select>")) {
            TreeSet propertyList = wccontroller.getPropertyValues(currentWorkID);
            // The first value's type decides the path: Float goes the numeric way, and anything
            // else is cast to String in the else branch.
            boolean isNumberMap = (propertyList.first() instanceof Float);
            
            currentOption.useAttributes(isNumberMap);
            
            // Reserves n+1 colors even for string values, where no missing-value row is added, so
            // the last color goes unused there.
            currentOption.setSize(propertyList.size()+1);
            centerbox.removeAll();
            Component c;

            Iterator iterator;
            float max;
            float min;

            if(isNumberMap){
                iterator = propertyList.iterator();
                max = (Float) propertyList.last();
                min = (Float) propertyList.first();
                statusTextLabel.setText( currentWorkID + " Values: [" + min + "," + max+ "]");
            
                c = currentOption.generateComponent(" Lacks an Attribute value",0.f);
                centerbox.add(c);
            
                while (iterator.hasNext()) {
                    
                    Float attributeValue = (Float) iterator.next();
                    float pos = (attributeValue-min)/(max-min);
                    c = currentOption.generateComponent(""+attributeValue,pos);
                    centerbox.add(c);
                }	
            } else {
                iterator = propertyList.iterator();
                // i counts the rows for the status text.
                int i = 0;
                while(iterator.hasNext()){
                    String attributeValue = (String)iterator.next();
                    
                    c = currentOption.generateComponent(attributeValue);
                    centerbox.add(c);
                    i++;
                }
                statusTextLabel.setText("Value Count: "+i+ " items");
            }
            
            this.validate();
            this.repaint();
            scrollPane.getViewport().setView(centerbox);
        } 
    }

    private void colorChooser(JButton source){

        
        JColorChooser chooser = new JColorChooser();
        // An empty panel replaces the chooser's preview, since the swatch on the button itself
        // updates live.
        chooser.setPreviewPanel(new JPanel());
        ColorSelectionModel selectionModel = chooser.getSelectionModel();

        // The starting color is read back from the entry keyed by the button name, as an int with
        // its alpha kept.
        final Color originalColor = new Color(currentOption.stringAttributeLookup.get(source.getName()).intValue(), true);
        chooser.setColor(originalColor);
        // Preset so that pressing OK without any change stores the original color.
        currentColor = originalColor;
        
        // Each selection change redraws the swatch the same 30x12 way as generateComponent but
        // leaves the map alone until OK.
        selectionModel.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    ColorSelectionModel model = (ColorSelectionModel)e.getSource();
                    currentColor = model.getSelectedColor();
                    source.setBackground(currentColor);
                    final int width = 30;
                    final int height = 12;
                    final int padding = 3;
                    BufferedImage bi = new BufferedImage(width,height,
                                                         BufferedImage.TYPE_INT_RGB);
                    Graphics2D g2d = (Graphics2D)bi.getGraphics();
                    
                    //Draw the border
                    g2d.setColor(currentColor.brighter().brighter());
                    g2d.fillRect(0,0,width,height);
                    
                    //Draw the inner color area
                    g2d.setColor(currentColor);
                    g2d.fillRect(padding,padding,
                                 width-padding*2,height-padding*2);

                    ImageIcon icon = new ImageIcon(bi);
                    source.setIcon(icon);
                    repaint();
                }
            });

        ActionListener okListener = new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    // The chosen color is committed only here, overwriting the row's entry.
                    currentOption.addEntry(source.getName(),currentColor.getRGB());
                    repaint();
                }
            };
        ActionListener cancelListener = new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    // The map was never changed while choosing, so restoring the original swatch
                    // is enough.
                    source.setBackground(originalColor);
                    final int width = 30;
                    final int height = 12;
                    final int padding = 3;
                    BufferedImage bi = new BufferedImage(width,height,
                                                         BufferedImage.TYPE_INT_RGB);
                    Graphics2D g2d = (Graphics2D)bi.getGraphics();
                    
                    //Draw the border
                    g2d.setColor(originalColor.brighter().brighter());
                    g2d.fillRect(0,0,width,height);
                    
                    //Draw the inner color area
                    g2d.setColor(originalColor);
                    g2d.fillRect(padding,padding,
                                 width-padding*2,height-padding*2);

                    ImageIcon icon = new ImageIcon(bi);
                    source.setIcon(icon);
                   
                    repaint();
                }
            };
        
        // The dialog is modal, so setVisible blocks until OK or Cancel has run its listener.
        JDialog dialog = 
            JColorChooser.createDialog(parent, "Select an Entity Color",
                                       true, chooser, okListener, cancelListener);
        dialog.setVisible(true);
    }
    
    private void applyChanges(){
        // Sends the current lookup and currentWorkID to the word cloud controller through the
        // option's apply.
        currentOption.apply(wccontroller);
    }

    private void flipValues(){
    }
    
}
