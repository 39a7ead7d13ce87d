/*
 * Holds six labels for link statistics, in three groups: all links, non-self-loops and self-loops,
 * each with a count label and a values label. configure lays them out through a composer panel.
 * initialize fills them from an IncrementalEdgeStatistics, and clear overwrites all six with one
 * text.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view.composer;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.measures.incremental.IncrementalEdgeStatistics;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class EdgeStatisticsLabels {

  private final JLabel allCountLabel, allLabel;
  private final JLabel allNonDiagonalCountLabel, allNonDiagonalLabel;
  private final JLabel diagonalCountLabel, diagonalLabel;


  /**
   * Every label shows "0.0" until initialize or clear replaces it.
   */
  public EdgeStatisticsLabels() {
    allCountLabel = new JLabel("0.0");
    allLabel = new JLabel("0.0");
    allNonDiagonalCountLabel = new JLabel("0.0");
    allNonDiagonalLabel = new JLabel("0.0");
    diagonalCountLabel = new JLabel("0.0");
    diagonalLabel = new JLabel("0.0");
  }

  /**
   * The divider and struts go to the composer panel itself, while the six labeled rows go into the
   * given panel.
   */
  public void configure(AbstractComposerPanel composerPanel, JPanel panel) {
    composerPanel.addDividingLine("Link statistics:");
    composerPanel.addVerticalStrut(3);
    composerPanel.addLabeledComponent(panel, "All links: ", allCountLabel);
    composerPanel.addLabeledComponent(panel, "All link values: ", allLabel);
    composerPanel.addVerticalStrut(3);
    composerPanel.addLabeledComponent(panel, "Non self-loops: ", allNonDiagonalCountLabel);
    composerPanel.addLabeledComponent(panel, "Non self-loop values: ", allNonDiagonalLabel);
    composerPanel.addVerticalStrut(3);
    composerPanel.addLabeledComponent(panel, "Self-loops: ", diagonalCountLabel);
    composerPanel.addLabeledComponent(panel, "Self-loop values: ", diagonalLabel);
  }

  /**
   * Self-loop labels show N/A unless initializeSelfLoops is true.
   */
  public void initialize(IncrementalEdgeStatistics edgeStatistics, boolean initializeSelfLoops) {
    // The all-links and non-self-loop groups are always filled. The self-loop group is filled only
    // when the flag is true.
    initialize(edgeStatistics.getAll(), allCountLabel, allLabel);
    initialize(edgeStatistics.getNonDiagonal(), allNonDiagonalCountLabel, allNonDiagonalLabel);
    if (initializeSelfLoops) {
      initialize(edgeStatistics.getDiagonal(), diagonalCountLabel, diagonalLabel);
    } else {
      diagonalCountLabel.setText("N/A");
      diagonalLabel.setText("N/A");
    }
  }

  private void initialize(IncrementalStatistics incrementalStatistics, JLabel countLabel, JLabel statsLabel) {
    // The count is shown as a whole number. Binary statistics show "Binary" instead of
    // min/max/mean values.
    countLabel.setText(Long.toString(incrementalStatistics.getCount()));
    if (incrementalStatistics.isBinary()) {
      statsLabel.setText("Binary");
    } else {
      statsLabel.setText(getStatisticsText(incrementalStatistics));
    }
  }

  /**
   * Builds a two-line HTML string: min, max, mean, stddev and sum, then mean plus stddev on a
   * second line. For example, min 1, max 3, mean 2, stddev 1 and sum 6 give a second line of "Mean
   * + Stddev: 3". If a getter throws, the text built up to that point is returned.
   */
  private String getStatisticsText(IncrementalStatistics incrementalStatistics) {
    String text = "<html>";
    try {
      text += "Min: " + CasosNumberFormat.format(incrementalStatistics.getMin());
      text += ", Max: " + CasosNumberFormat.format(incrementalStatistics.getMax());
      text += ", Mean: " + CasosNumberFormat.format(incrementalStatistics.getAverage());
      text += ", Stddev: " + CasosNumberFormat.format(incrementalStatistics.getStandardDev());
      text += ", Sum: " + CasosNumberFormat.format(incrementalStatistics.getSum());
      text += "<br>Mean + Stddev: " + CasosNumberFormat.format(incrementalStatistics.getAverage() + incrementalStatistics.getStandardDev());
    } catch (Exception e) {
    }
    return text;
  }



  /**
   * Blanks all six labels with an empty string. clear(text) puts any other text, such as "N/A",
   * into all six.
   */
  public void clear() {
    clear("");
  }

  public void clear(String text) {
    allCountLabel.setText(text);
    allLabel.setText(text);
    allNonDiagonalCountLabel.setText(text);
    allNonDiagonalLabel.setText(text);
    diagonalCountLabel.setText(text);
    diagonalLabel.setText(text);
  }


}
