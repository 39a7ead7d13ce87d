package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;

import gnu.trove.list.array.TFloatArrayList;

import java.util.ArrayList;
import java.util.List;

/**
 * Performs an algebra operation on a nodeset and saves the output to an output identity in that nodeset.  Nodeset
 * attributes must be numerical, and each node is treated separately; the output is a single value per node.
 */
public class AlgebraController {


  /**
   * Performs an algebra operation on two or more identities, saving it to the output
   *
   * @param nodeset           the nodeset
   * @param operation         the operation
   * @param inputIdentity     the operation attributes
   * @param outputIdentity    an identity ID for the property; if the ID already exists as an identity,
   *                          the new values will be written to that identity.  Otherwise, a new one will be created.
   * @throws Exception if any values conflict with the operation
   */
  public static void run(final Nodeset nodeset, final AlgebraOperation operation,
                         final InputIdentities inputIdentity, final IPropertyIdentity outputIdentity) throws Exception {
    // Output is fetched or created before any type check, so an operation that later throws may
    // still leave a new empty output property in the nodeset.
    LargeScaleProperty output = nodeset.getOrCreateNodeProperty(outputIdentity);
    // p1 and p2 are only read by SUBTRACT; the MULTI operations read inputIdentity.multi instead.
    LargeScaleProperty p1 = nodeset.getNodeProperty(inputIdentity.first.getId());
    LargeScaleProperty p2 = nodeset.getNodeProperty(inputIdentity.second.getId());

    switch (operation) {
      case MAX:
      case MIN:
      case MULTIPLY:
      case SUM:
        if (!outputIdentity.getType().isNumerical()) {
          throw new Exception("Output identity must be numerical.");
        }
        // Multi identities with no property in the nodeset are skipped, so they add nothing to the
        // result rather than failing.
        List<LargeScaleProperty> properties = new ArrayList<>();

        for (final IPropertyIdentity id : inputIdentity.multi) {
          if (!id.getType().isNumerical()) {
            throw new Exception("Multi identity must be numerical.");
          } else {
            LargeScaleProperty p = nodeset.getNodeProperty(id.getId());
            if (p != null) {
              properties.add(p);
            }
          }
        }
        // Each node starts from the identity value of the operation and folds in every value of
        // every input property. For SUM over inputs 2 and 3 on one node, 0+2+3 gives 5.
        for (int i = 0; i < nodeset.getSize(); i++) {
          double d = getStartingValue(operation);
          for (final LargeScaleProperty property : properties) {
            d = combineNumericValues(d, operation, property, i);
          }
          // Existing values are cleared first so the output holds exactly one value per node, even
          // if it held a list before.
          output.clearValues(i);
          // The double accumulator is narrowed to float for storage; precision beyond float is
          // lost here.
          output.addNumberValue(i, (float) d);
        }
        break;

      case SUBTRACT:
        if (!inputIdentity.first.getType().isNumerical()) {
          throw new Exception("First identity must be numerical.");
        }
        if (!inputIdentity.first.isSingleValued()) {
          throw new Exception("First identity must be single-valued.");
        }
        if (!inputIdentity.second.getType().isNumerical()) {
          throw new Exception("Second identity must be numerical.");
        }
        if (!inputIdentity.second.isSingleValued()) {
          throw new Exception("Second identity must be single-valued.");
        }
        if (!outputIdentity.getType().isNumerical()) {
          throw new Exception("Output identity must be numerical.");
        }
        for (int i = 0; i < nodeset.getSize(); i++) {
          // A node with no value counts as 0, so 5 minus a missing value gives 5.
          final double num1 = p1.hasValue(i) ? p1.getNumberValue(i) : 0;
          final double num2 = p2.hasValue(i) ? p2.getNumberValue(i) : 0;
          output.clearValues(i);
          output.addNumberValue(i, (float) (num1 - num2));
        }

        break;

    }

  }

  /**
   * Starting values are the identity of each operation: -MAX_VALUE for MAX, MAX_VALUE for MIN, 1
   * for MULTIPLY and 0 for SUM. If no input holds a value, MAX stores -Double.MAX_VALUE, which
   * becomes negative infinity once narrowed to float.
   */
  private static double getStartingValue(final AlgebraOperation operation) {
    double d = 0;
    switch (operation) {
      case MAX:
        d = -Double.MAX_VALUE;
        break;
      case MIN:
        d = Double.MAX_VALUE;
        break;
      case MULTIPLY:
        d = 1;
        break;
    }
    return d;
  }


  private static double combineNumericValues(double currentValue, final AlgebraOperation operation,
                                             final LargeScaleProperty property, final int i) {
    // A missing single value counts as 0, which pulls a MIN up to 0 if every other value is
    // positive and makes a MULTIPLY give 0.
    if (property.getIdentity().isSingleValued()) {
      // single numerical value
      currentValue = combineNumericValue(currentValue, operation,
          property.hasValue(i) ? property.getNumberValue(i) : 0);

    } else {
      // quasi- or multi-value list
      final TFloatArrayList values = property.getNumberValues(i);
      // Multi-valued properties with no list for this node contribute nothing, unlike
      // single-valued ones, which contribute 0.
      if (values != null) {
        for (int j = 0; j < values.size(); j++) {
          currentValue = combineNumericValue(currentValue, operation, values.getQuick(j));
        }
      }
    }
    return currentValue;
  }

  private static double combineNumericValue(double currentValue, final AlgebraOperation operation,
                                            final double value) {
    // SUBTRACT does not reach this method, so it leaves the value unchanged.
    switch (operation) {
      case MAX:
        currentValue = Math.max(currentValue, value);
        break;
      case MIN:
        currentValue = Math.min(currentValue, value);
        break;
      case MULTIPLY:
        currentValue *= value;
        break;
      case SUM:
        currentValue += value;
        break;

    }
    return currentValue;
  }

}
