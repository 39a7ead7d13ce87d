/*
 * Builds and caches one legend panel per adaptor, showing the current card as rows of swatch
 * buttons with labels, under Save and Copy buttons that render the panel into an image.
 * getUniversalLegend creates an instance on first request and returns the same one afterwards.
 * setCard records a card under its view property, makes it current and has the inner panel rebuild
 * its rows from it. Both export paths call the panel's own paint, which draws onto a white
 * offscreen image first. Cards supply the name-to-value map and a generateButton that draws each
 * swatch.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.gui.CasosImageChooser;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.ImageWizard;
import edu.cmu.casos.visualizer.ImageBuilder;
import edu.cmu.casos.visualizer.components.ColorGenerator;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.infonode.docking.View;

/**
 * Manages the 'Universal Legend' component, one instance per adaptor.
 */
public class UniversalLegend {
    /**
     * Supplies the preferences model for the save dialog and is also the key under which this
     * instance is cached.
     */
    private UniversalLegendAdaptor adaptor;

    private UniversalLegendPanel universalPanel;
    private JPanel mainPanel;
    private JScrollPane scrollPane;
    /**
     * The card whose entries completeRefresh turns into rows; only setCard assigns it.
     */
    private UniversalLegendCard<?> currentCard;

    private View view;

    /**
     * Every card passed to setCard, keyed by its view property; a later call with an equal key
     * replaces the earlier card.
     */
    private Map<ViewProperty<?, ?>, UniversalLegendCard<?>> viewCardMap;

    /**
     * Shared by all instances, so each adaptor (by its equals and hashCode) maps to a single
     * legend; entries are never removed here.
     */
    private static Map<UniversalLegendAdaptor, UniversalLegend> adaptorMap = new HashMap<UniversalLegendAdaptor, UniversalLegend>();

    /**
     * Private, so instances are obtained only through getUniversalLegend.
     */
    private UniversalLegend(UniversalLegendAdaptor adaptor) {
        this.adaptor = adaptor;
        initialize();
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Places the scroll pane holding the legend rows at the center and a two-column row of buttons
     * at the north.
     */
    private void initialize() {
        universalPanel = new UniversalLegendPanel();
        universalPanel.setOpaque(false);
        universalPanel.setLayout(new FlowLayout());
        viewCardMap = new HashMap<ViewProperty<?, ?>, UniversalLegend.UniversalLegendCard<?>>();
        scrollPane = new JScrollPane(universalPanel);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        buttonPanel.setBackground(Color.white);
        buttonPanel.setLayout(new GridLayout(0, 2));

        JButton button = new JButton("Save...");
        button.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                screenshot();
            }
        });
        // createButton adds the icon and tooltip to the same button and returns it, so the
        // listener added above is kept.
        button = createButton(button, "save_image_to_file", "Save Legend to File");
        button.setBackground(Color.white);

        JButton secondButton = new JButton("Copy...");
        secondButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                copyToClipboard();
            }
        });
        secondButton = createButton(secondButton, "copy_image_to_clipboard", "Copy Legend to Clipboard");

        secondButton.setBackground(Color.white);

        buttonPanel.add(button);
        buttonPanel.add(secondButton);

        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.NORTH);
    }

    /**
     * Copy the legend panel image to the system clipboard
     */
    protected void copyToClipboard() {
        // Write the image to the clipboard
        universalPanel.getHeight();
        // The image takes the panel's current on-screen size, so the panel must already be laid
        // out with nonzero width and height, which BufferedImage requires.
        BufferedImage shot = new BufferedImage(universalPanel.getWidth(), universalPanel.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        Graphics graphics = shot.getGraphics();
        // This goes through the panel's paint override, so the copied image includes its white
        // background.
        this.universalPanel.paint(graphics);
        setClipboard(shot);
    }

    public static void setClipboard(Image image) {
        TouchgraphCanvas.ImageSelection im = new TouchgraphCanvas.ImageSelection(image);
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Clipboard clipboard = toolkit.getSystemClipboard();
        // A null owner means nothing is notified when other content later replaces this image on
        // the clipboard.
        clipboard.setContents(im, null);
    }

    protected void screenshot() {
        CasosImageChooser fd = new CasosImageChooser(adaptor.getPreferencesModel(), false, this.universalPanel);
        fd.setAcceptAllFileFilterUsed(false);
        // Of all image formats, only PNG is made the current filter, and the accept-all filter is
        // turned off beforehand.
        for (ImageBuilder.Format extension : Arrays.asList(ImageBuilder.Format.values())) {
            if (extension == ImageBuilder.Format.PNG) {
                fd.setFileFilter(extension.getFilter());
            }
        }

        if (fd.showSaveDialog(this.universalPanel) == JFileChooser.APPROVE_OPTION) {
            // The chooser gives a percentage, so 150 becomes a scale of 1.5.
            double scale = ((double) fd.getScale()) / 100;
            boolean grayscale = fd.useGrayscale();
            String path = fd.getSelectedFile().getAbsolutePath();
            // The format is recovered from the selected filter's description, so the extension
            // always matches the chosen filter.
            ImageBuilder.Format extension = ImageBuilder.Format.fromDescription(fd.getFileFilter().getDescription());
            // For example "legend" becomes "legend.png", while "legend.png" is left as is; the
            // check is case-sensitive.
            if (!path.endsWith("." + extension.getExtension())) {
                path = path + "." + extension.getExtension();
            }
            File file = new File(path);
            // A failure to create the file is only printed; the image write below is still
            // attempted.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                BufferedImage image = generateImage(scale, grayscale);
                // image, format, file, grayscale
                ImageWizard.writePixelImage(image, extension.getExtension(), file, grayscale);

                // The confirmation appears only when the write returns normally; any exception is
                // printed and no dialog is shown.
                JOptionPane.showMessageDialog(this.mainPanel, "<html>Image file saved to: <br>" + file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Renders the panel at the given scale into a fresh image; the size is truncated, so a 205x100
     * panel at 0.5 gives 102x50.
     */
    private BufferedImage generateImage(double scale, boolean grayscale) {
        // A zero or negative scale from the chooser falls back to the panel's own size.
        if (scale <= 0) {
            scale = 1.0d;
        }

        // Calculate sizes
        int w = (int) (universalPanel.getWidth() * scale);
        int h = (int) (universalPanel.getHeight() * scale);

        BufferedImage image = null;
        // Grayscale uses a single-channel gray image; the flag is also passed to the writer by
        // screenshot.
        if (grayscale) {
            image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        } else {
            image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        }

        Graphics2D g2d = image.createGraphics();
        // Scaling the graphics lets the panel paint in its own coordinates while the output grows
        // or shrinks to the image size.
        g2d.scale(scale, scale);
        universalPanel.paint(g2d);

        return image;
    }

    /**
     * Changes and returns the same button object rather than making a new one.
     */
    protected JButton createButton(JButton button, String title, String toolTipText) {
        button.setIcon(getIcon(title));
        button.setToolTipText(toolTipText);
        button.setFocusPainted(false);
        return button;
    }

    protected ImageIcon getIcon(String name) {
        String path = "";
        // The icon is read from a file path in the menu icons folder, e.g. "save_image_to_file"
        // becomes that folder plus "save_image_to_file.png".
        path = OraConstants.MENU_ICONS_FOLDER + name + ".png";
        return new ImageIcon(path);
    }

    /**
     * Order matters: the card is stored and made current before completeRefresh, which reads
     * currentCard; the viewport is then emptied and given the rebuilt panel again.
     */
    public void setCard(UniversalLegendCard<?> card, ViewProperty<?, ?> key) {

        viewCardMap.put(key, card);
        currentCard = card;
        universalPanel.completeRefresh();
        universalPanel.repaint();
        scrollPane.getViewport().setView(universalPanel);
        scrollPane.getViewport().removeAll();
        scrollPane.getViewport().setView(universalPanel);
    }

    public Container getPanel() {
        return this.mainPanel;
    }

    /**
     * Utility method to generate a card which simply has a map of names to colors.
     * @param valueMap names mapped to their colors
     * @param useBrighterIcon whether the color swatches are drawn brighter
     * @param cardName title of the card
     * @return the new card
     */
    public static UniversalLegendCard<Color> generateCard(Map<String, Color> valueMap, final boolean useBrighterIcon, final String cardName) {

        // Each swatch is a 30x12 image with a 1-pixel black edge around a 28x10 block of the
        // entry's colour.
        UniversalLegendCard<Color> card = new UniversalLegendCard<Color>(cardName) {

            @Override
            public JButton generateButton(Object value) {
                Color color = (Color) value;

                if (useBrighterIcon) {
                    // Each brighter call divides the RGB parts by 0.7 up to 255, so a component of
                    // 100 becomes 142 and then 202.
                    color = color.brighter().brighter();
                }
                int w = 30;
                int h = 12;

                int border = 1;
                BufferedImage shot = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = (Graphics2D) (shot.getGraphics());
                graphics.setColor(Color.BLACK);
                graphics.fillRect(0, 0, w, h);
                graphics.setColor(color);
                graphics.fillRect(border, border, w - (2 * border), h - (2 * border));
                ImageIcon icon = new ImageIcon(shot);
                JButton button = new JButton(icon);
                button.setOpaque(false);
                button.setBorder(null);

                return button;
            }
        };
        card.setMapValues(valueMap);
        return card;
    }

    /**
     * Draws one vertical gradient bar with labelled ticks; no map values are set, so
     * completeRefresh shows it as a single row and the value argument is ignored.
     */
    public static UniversalLegendCard<Color> generateCard(final ColorGenerator generator, final String cardName) {
        UniversalLegendCard<Color> card = new UniversalLegendCard<Color>(cardName) {

            @Override
            public JButton generateButton(Object value) {
                int w = 300;
                int h = 600;
                int tickSize = 40;

                // The bar is 600 one-pixel rows on a 300x600 white image.
                BufferedImage shot = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = (Graphics2D) (shot.getGraphics());
                graphics.setColor(Color.WHITE);
                graphics.fillRect(0, 0, w, h);

                // draw the colors
                graphics.setStroke(new BasicStroke(0.01f));
                // One colour per pixel row, with the first colour on the top row.
                List<Color> colors = generator.generateColors(h);
                for (int count = 0; count < h; count++) {
                    graphics.setColor(colors.get(count));
                    // Rows 0, 100, through 500 are drawn 80 pixels wide as major ticks; all other
                    // rows are 40 wide.
                    if (count % 100 == 0) {
                        graphics.drawLine(0, count, tickSize * 2, count);
                    } else {
                        graphics.drawLine(0, count, tickSize, count);
                    }
                }
                // Redraws the bottom row at 80 pixels in the last row's colour, so the bottom edge
                // gets a major tick too.
                graphics.drawLine(0, h - 1, tickSize * 2, h - 1);

                // Draw tick values
                graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                          RenderingHints.VALUE_ANTIALIAS_ON);
                double gap = generator.getMaxValue() - generator.getMinValue();
                // 600 / 100 gives six labels after the minimum one, at rows 100 through 600.
                int tickCount = h / 100;
                DecimalFormat format = new DecimalFormat("0.0000");
                graphics.setColor(Color.BLACK);
                graphics.setFont(graphics.getFont().deriveFont(12f));
                // The minimum label sits at the top with its baseline one font height down so it
                // is fully visible, 50 pixels from the left.
                graphics.drawString(format.format(generator.getMinValue()),
                                    tickSize + 10, graphics.getFontMetrics().getHeight());
                for (int ii = 1; ii <= tickCount; ii++) {
                    int pixel = ii * 100;
                    // The value grows linearly down the bar: with min 0 and max 1, row 300 gives
                    // 300 / 600 * 1 = 0.5000.
                    double tickValue = generator.getMinValue() + (((double) pixel / h) * gap);
                    // Each label's baseline is 3 pixels above its tick row, so the last label at
                    // row 600 lands at 597 inside the image.
                    graphics.drawString(format.format(tickValue), tickSize + 10, pixel - 3);
                }
                ImageIcon icon = new ImageIcon(shot);
                JButton button = new JButton(icon);
                button.setOpaque(false);
                button.setBorder(null);

                return button;
            }
        };

        return card;
    }

    /**
     * Creates the legend on the first request for an adaptor and returns the cached one on every
     * later request.
     */
    public static UniversalLegend getUniversalLegend(UniversalLegendAdaptor adaptor) {

        UniversalLegend universalLegend = UniversalLegend.adaptorMap.get(adaptor);

        if (universalLegend == null) {
            universalLegend = new UniversalLegend(adaptor);
            adaptorMap.put(adaptor, universalLegend);
        }

        return universalLegend;
    }

    /**
     * An inner class so that completeRefresh can read the outer legend's current card.
     */
    public class UniversalLegendPanel extends JPanel {

        JPanel northPanel;

        public UniversalLegendPanel() {
            setLayout(new BoxLayout(UniversalLegendPanel.this, BoxLayout.Y_AXIS));
        }

        public void paintImmediately(int x, int y, int w, int h) {
            super.paintImmediately(x, y, w, h);
        }

        /**
         * Rebuilds all rows from scratch; the layout is set again after removeAll, and rows follow
         * the card map's iteration order.
         */
        public void completeRefresh() {

            this.removeAll();
            this.setLayout(new BoxLayout(UniversalLegendPanel.this, BoxLayout.Y_AXIS));

            if (currentCard != null && currentCard.valueMap != null) {

                this.add(Box.createVerticalStrut(5));
                for (Map.Entry<String, ?> entry : currentCard.valueMap.entrySet()) {

                    JButton button = currentCard.generateButton(entry.getValue());
                    final JPanel rowPanel = new JPanel();
                    rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
                    rowPanel.setBackground(Color.WHITE);
                    // Each row is a 10-pixel gap, the swatch, a 7-pixel gap, the entry's name and
                    // glue that pushes them to the left.
                    rowPanel.add(Box.createHorizontalStrut(10));
                    rowPanel.add(button);
                    rowPanel.add(Box.createHorizontalStrut(7));
                    rowPanel.add(new JLabel(entry.getKey()));
                    rowPanel.add(Box.createHorizontalGlue());
                    this.add(rowPanel);
                    this.add(Box.createVerticalStrut(5));
                }
            } else {
                // A card without map values, such as the gradient card, gets one row from
                // generateButton(null) with a blank label; this branch needs a non-null current
                // card.
                this.add(Box.createVerticalStrut(5));

                JButton button = currentCard.generateButton(null);
                final JPanel rowPanel = new JPanel();
                rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
                rowPanel.setBackground(Color.WHITE);
                rowPanel.add(Box.createHorizontalStrut(10));
                rowPanel.add(button);
                rowPanel.add(Box.createHorizontalStrut(7));
                rowPanel.add(new JLabel(" "));
                rowPanel.add(Box.createHorizontalGlue());
                this.add(rowPanel);
                this.add(Box.createVerticalStrut(5));
            }

            // The trailing glue keeps the rows packed at the top when the panel is taller than its
            // content.
            this.add(Box.createVerticalGlue());
        }

        public void paintPanel(Graphics graphics) {
            Graphics2D g_2d = (Graphics2D) graphics;
            int width = getWidth();
            int height = getHeight();

            g_2d.setColor(Color.white);
            g_2d.fillRect(0, 0, width, height);
        }

        /**
         * Paints a white background and then the normal children onto an offscreen RGB image of
         * the panel's size before copying it to the target graphics.
         */
        public void paint(Graphics graphics) {
            int width = getWidth();
            int height = getHeight();
            BufferedImage shot = null;
            shot = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            paintPanel(shot.getGraphics());
            super.paint(shot.getGraphics());
            graphics.drawImage(shot, 0, 0, width, height, null);
        }
    }

    /**
     * A titled set of named values, each displayed by completeRefresh as a row holding the button
     * made from its value.
     */
    public static abstract class UniversalLegendCard<V> {

        public String title;
        public Map<String, V> valueMap;

        public UniversalLegendCard(String title) {
            this.title = title;
        }

        public void setMapValues(Map<String, V> valueMap) {
            this.valueMap = valueMap;
        }

        /**
         * Receives an entry's value, or null for a card without a map, and must cast it itself.
         */
        public abstract JButton generateButton(Object value);
    }
}
