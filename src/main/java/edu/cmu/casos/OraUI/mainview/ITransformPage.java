package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.metamatrix.algorithms.TransformMetaMatrix;

/**
 * A dialog page for configuring a transform task.
 */
interface ITransformPage  {
    
    /**
     * Gets the TaskList for performing this transform task.
     */
    TransformMetaMatrix.TaskList getTransformTaskList();
}
