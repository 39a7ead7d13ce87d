package edu.cmu.casos.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.net.URL;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import javax.help.HelpSet;
import javax.help.HelpUtilities;
import javax.help.JHelpContentViewer;
import javax.help.JHelpNavigator;
import javax.help.Map;
import javax.help.TextHelpModel;
import javax.help.event.HelpModelEvent;
import javax.help.event.HelpModelListener;
import javax.help.event.TextHelpModelEvent;
import javax.help.event.TextHelpModelListener;
import javax.help.plaf.HelpContentViewerUI;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Casos version of a help content View UI.  It implements the minimal functionality to get 
 * basic behavior.
 */
public class JavaHelpContentViewerUI extends HelpContentViewerUI
    implements HelpModelListener, TextHelpModelListener, PropertyChangeListener,
    Serializable {

  /**
   * The Help Content viewer.
   */
  protected JHelpContentViewer theViewer;

  /**
   * Create a new UI for the specified content viewer.
   * 
   * @return the new UI
   */
  public static ComponentUI createUI(JComponent x) {
    debug("createUI");
    return new JavaHelpContentViewerUI((JHelpContentViewer) x);
  }

  /**
   * Create a new UI for the specified content viewer.
   * 
   * @param jHelpContentViewer
   */
  public JavaHelpContentViewerUI(JHelpContentViewer jHelpContentViewer) {
    debug("createUI - sort of");
  }

  /**
   * Default preferred size.
   */
  private static Dimension PREF_SIZE = new Dimension(200, 300);

  /**
   * Install the UI on a content viewer.
   * 
   * @param c
   *          - content viewer to install the UI on.
   */
  public void installUI(JComponent c) {
    debug("installUI");

    theViewer = (JHelpContentViewer) c;

    theViewer.setLayout(new BorderLayout());

    theViewer.addPropertyChangeListener(this);

    TextHelpModel tmodel = theViewer.getModel();

    if (tmodel != null) {
      tmodel.addHelpModelListener(this);
      tmodel.addTextHelpModelListener(this);
    }

    // The WebView must be created on the JavaFX application thread, so it is built inside runLater
    // rather than here on the Swing thread.
    final JFXPanel fxPanel = new JFXPanel();
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        html = new WebView();
        fxPanel.setScene(new Scene(html));
      }
    });

    // setURL also runs via runLater, which queues it after the WebView creation above, so html is
    // set before load is called.
    if (tmodel != null) {
      URL url = tmodel.getCurrentURL();
      if (url != null) {
        setURL(url);
      }
    }

    // The JFXPanel is added right away even though its scene is attached later on the JavaFX
    // thread.
    theViewer.add(BorderLayout.CENTER, fxPanel);
  }

  /**
   * Uninstall the UI from the content viewer.
   * 
   * @param c
   *          - content viewer to uninstall from.
   */
  public void uninstallUI(JComponent c) {
    // Undoes installUI: listeners are removed from the viewer and from its current model so this
    // UI stops receiving events.
    debug("uninstallUI");
    JHelpContentViewer cv = (JHelpContentViewer) c;

    cv.removePropertyChangeListener(this);

    TextHelpModel tmodel = cv.getModel();

    if (tmodel != null) {
      tmodel.removeHelpModelListener(this);
      tmodel.removeTextHelpModelListener(this);
    }

    // Clearing the layout and children drops the JFXPanel added in installUI.
    cv.setLayout(null);
    cv.removeAll();
  }

  /**
   * Return preferred size for content viewer.
   * 
   * @param p
   *          Content viewer to find size of.
   * @return Dimension containing preferred size.
   */
  public Dimension getPreferredSize(JComponent p) {
    return PREF_SIZE;
  }

  /**
   * Minimum size for the JHelpContentViewer.
   */
  private static Dimension MIN_SIZE = new Dimension(80, 80);

  /**
   * Returns minimum size for content viewer.
   * 
   * @param p
   *          Content viewer to find size of.
   * @return Dimension containing minimum size.
   */
  public Dimension getMinimumSize(JComponent p) {
    return MIN_SIZE;
  }

  /**
   * Returns maximum size for content viewer.
   * 
   * @param p
   *          Content viewer to find size of.
   * @return Dimension containing maximum size.
   */
  public Dimension getMaximumSize(JComponent p) {
    // No upper bound, so a BorderLayout parent can stretch the viewer freely.
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  /**
   * Handle the id of viewed document changing.
   * 
   * @param event
   *          - event containing id and url of current document.
   */
  public void idChanged(HelpModelEvent event) {
    Map.ID id = event.getID();
    URL url = event.getURL();
    // Assumes the viewer still has a model; a null model here would throw when the title is
    // cleared.
    TextHelpModel tmodel = theViewer.getModel();

    debug("idChanged(" + event + ")");
    debug("  = " + id + " " + url);
    debug("  my helpModel: " + tmodel);

    // clear the document title
    tmodel.setDocumentTitle(null);

    // load the new URL in the web view
    setURL(url);

    debug("done with idChanged");
  }

  /**
   * Written and read only on the JavaFX application thread, inside runLater tasks.
   */
  private WebView html;

  /**
   * Loading is queued on the JavaFX thread; a null url would throw there, not in the caller.
   */
  private void setURL(final URL url) {
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        html.getEngine().load(url.toString());
      }
    });
  }

  private void refresh() {
    // do nothing
  }

  /**
   * Rebuild the current view when the helpset changes.
   */
  private void rebuild() {
    debug("rebuild");

    TextHelpModel tmodel = theViewer.getModel();
    if (tmodel == null) {
      debug("rebuild-end: model is null");
      return;
    }

    HelpSet helpset = tmodel.getHelpSet();

    // Only jumps to the home page when the viewer is synchronised with its model.
    if (theViewer.getSynch()) {
      try {
        // Any failure, such as a helpset with no home ID, is swallowed and the view is left
        // unchanged.
        tmodel.setCurrentID(helpset.getHomeID(), HelpUtilities.getString(helpset.getLocale(),
            "history.homePage"), (JHelpNavigator) null);

        setURL(tmodel.getCurrentURL());
      } catch (Exception _ex) {
      }
    }

    debug("rebuild-end");
  }

  /**
   * The help content viewer is changing.
   * 
   * @param event
   *          - event describing change in content viewer.
   */
  public void propertyChange(PropertyChangeEvent event) {
    debug("propertyChange: " + event.getPropertyName() + "\n\toldValue:" + event.getOldValue()
        + "\n\tnewValue:" + event.getNewValue());
    Object source = event.getSource();
    // Events from other components are ignored; only the viewer this UI is installed on is
    // handled.
    if (source != theViewer)
      return;

    String property = event.getPropertyName();

    // Listeners move from the old model to the new one so events from a replaced model stop
    // arriving.
    if (property.equals("helpModel")) {
      TextHelpModel omodel = (TextHelpModel) event.getOldValue();
      TextHelpModel tmodel = (TextHelpModel) event.getNewValue();

      if (omodel != null) {
        omodel.removeHelpModelListener(this);
        omodel.removeTextHelpModelListener(this);
      }

      if (tmodel != null) {
        tmodel.addHelpModelListener(this);
        tmodel.addTextHelpModelListener(this);
      }

      rebuild();

    } else if (property.equals("font")) {
      debug("font changed");

      Font f = (Font) event.getNewValue();

    } else if (property.equals("clear")) {
      // nothing to clear

    } else if (property.equals("reload")) {
      refresh();
    }
  }

  /**
   * Not required.
   */
  public void highlightsChanged(TextHelpModelEvent e) {
    debug("highlightsChanged " + e);
  }

  /**
   * Whether we have debug statements turned on or not.
   */
  private final static boolean debug = false;

  /**
   * Print a string to stdout when debugging is turned on.
   */
  private static void debug(String str) {
    // debug is a compile-time constant, so with false the print is never reached.
    if (!debug)
      return;
    System.out.println("JavaHelpContentViewerUI " + str);
  }

}
