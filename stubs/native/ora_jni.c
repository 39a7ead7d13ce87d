/*
 * Stands in for the program's native computing engine ora_jni (the native methods of edu.cmu.casos.dll.* and
 * edu.cmu.casos.oradll.*), which is not rebuilt. It computes nothing: each method answers what its Java callers
 * already handle as "nothing computed" - a result object marked as failed with a message, an empty array or result,
 * the matrices it was given, unchanged, false, null where the callers check for it, or a thrown exception where they
 * catch one; void methods do nothing.
 */
#include <jni.h>

#define DLL "edu/cmu/casos/dll/"
#define ORADLL "edu/cmu/casos/oradll/"
#define NOTHING "The native computing engine (ora_jni) is not available in this build: nothing was computed."

/* A new object of the class, built by its no-argument constructor; the boolean field flag (if given) is set to false
 * and the String field text (if given) to NOTHING. */
static jobject answer(JNIEnv *env, const char *name, const char *flag, const char *text)
{
    jclass c = (*env)->FindClass(env, name);
    jmethodID init = c ? (*env)->GetMethodID(env, c, "<init>", "()V") : NULL;
    jobject o = init ? (*env)->NewObject(env, c, init) : NULL;
    jfieldID f;
    if (o && flag && (f = (*env)->GetFieldID(env, c, flag, "Z")))
        (*env)->SetBooleanField(env, o, f, JNI_FALSE);
    if (o && text && (f = (*env)->GetFieldID(env, c, text, "Ljava/lang/String;")))
        (*env)->SetObjectField(env, o, f, (*env)->NewStringUTF(env, NOTHING));
    return o;
}

/* An array of length 0 of the given element class. */
static jobjectArray empty(JNIEnv *env, const char *element)
{
    jclass c = (*env)->FindClass(env, element);
    return c ? (*env)->NewObjectArray(env, 0, c, NULL) : NULL;
}

/* Throws UnsupportedOperationException(NOTHING) to the Java caller. */
static jobject refuse(JNIEnv *env)
{
    jclass c = (*env)->FindClass(env, "java/lang/UnsupportedOperationException");
    if (c) (*env)->ThrowNew(env, c, NOTHING);
    return NULL;
}

/* edu.cmu.casos.dll.Algorithms */
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Algorithms_computeComponents(JNIEnv *env, jclass cls, jobject m, jboolean inclIsolates)
{ return answer(env, DLL "Algorithms$MeasureValue", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Algorithms_computeDenseSubgraphs(JNIEnv *env, jclass cls, jobject m, jint weak, jdouble min)
{ return answer(env, DLL "Algorithms$MeasureValue", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Algorithms_computeNewman(JNIEnv *env, jclass cls, jobject m, jstring graphName, jboolean run)
{ return answer(env, DLL "Algorithms$MeasureValue", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Algorithms_computeLouvain(JNIEnv *env, jclass cls, jobject m, jobjectArray graphs, jstring attrName, jboolean run)
{ return answer(env, DLL "Algorithms$MeasureValue", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Algorithms_computeLeiden(JNIEnv *env, jclass cls, jobject m, jobjectArray graphs, jstring attrName, jboolean run)
{ return answer(env, DLL "Algorithms$MeasureValue", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Algorithms_computeConcor(JNIEnv *env, jclass cls, jobject m, jint splits)
{ return answer(env, DLL "Algorithms$MeasureValue", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Algorithms_computeNewmanClusters(JNIEnv *env, jclass cls, jobject m)
{ return answer(env, DLL "Algorithms$HierarchicalClusters", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Algorithms_computeGirvanNewmanClusters(JNIEnv *env, jclass cls, jobject m)
{ return answer(env, DLL "Algorithms$HierarchicalClusters", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Algorithms_computeCliques(JNIEnv *env, jclass cls, jobject m, jint minClique)
{ return answer(env, DLL "GraphGeneration$BoolGraph", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Algorithms_computeConcorClusters(JNIEnv *env, jclass cls, jobject m, jboolean isRows, jboolean isDir)
{ return answer(env, DLL "Algorithms$HierarchicalClusters", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Algorithms_computeJohnsonClusters(JNIEnv *env, jclass cls, jobject m, jstring graphName, jstring diffName)
{ return answer(env, DLL "Algorithms$HierarchicalClusters", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Algorithms_computeKMeans(JNIEnv *env, jclass cls, jobject m, jstring nodeset, jstring propName, jint k, jobjectArray axes, jfloat tolerance)
{ return answer(env, DLL "Algorithms$Result", "success", "errorMessage"); }
JNIEXPORT void JNICALL Java_edu_cmu_casos_dll_Algorithms_computeFogGroups(JNIEnv *env, jclass cls, jobject m, jobject graph, jint irrelevantSize, jint potentialSize)
{ }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Algorithms_computePaths(JNIEnv *env, jclass cls, jobject m, jobject node1, jobject node2, jboolean sourceToTarget, jboolean targetToSource, jboolean twoMode, jboolean adjacent, jboolean subgraphGiantComponent, jfloat threshold, jstring fixedConstraint, jobject fixedIntermediary)
{ return answer(env, DLL "Algorithms$SubMetaMatrix", NULL, NULL); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Algorithms_computeEgoSubNetworks(JNIEnv *env, jclass cls, jobject m, jobjectArray graphs, jobjectArray egos, jint distance, jboolean directed, jboolean dropIsolates, jboolean direction, jboolean filterEgo)
{ return answer(env, DLL "Algorithms$SubMetaMatrix", NULL, NULL); }
JNIEXPORT jobjectArray JNICALL Java_edu_cmu_casos_dll_Algorithms_computeEgoNetworks(JNIEnv *env, jclass cls, jobject m, jobjectArray graphs, jobjectArray egos, jboolean includeEgos, jint distance, jboolean directed, jboolean dropIsolates, jboolean direction, jboolean filterEgo)
{ return empty(env, "edu/cmu/casos/metamatrix/MetaMatrix"); }
JNIEXPORT jobjectArray JNICALL Java_edu_cmu_casos_dll_Algorithms_computeMDS(JNIEnv *env, jclass cls, jobject m, jstring graphName, jint dim)
{ return empty(env, "[F"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Algorithms_computeIntersect(JNIEnv *env, jclass cls, jobject series, jstring outputGraphName)
{ return NULL; }
JNIEXPORT jobjectArray JNICALL Java_edu_cmu_casos_dll_Algorithms_computeSymmetricDifference(JNIEnv *env, jclass cls, jobject series, jboolean conform)
{ return empty(env, "edu/cmu/casos/metamatrix/MetaMatrix"); }
JNIEXPORT jobjectArray JNICALL Java_edu_cmu_casos_dll_Algorithms_conformMatrices(JNIEnv *env, jclass cls, jobjectArray matrices, jstring attribute)
{ return matrices; }
JNIEXPORT jobjectArray JNICALL Java_edu_cmu_casos_dll_Algorithms_partitionByAttribute(JNIEnv *env, jclass cls, jobject master, jobjectArray graphNames, jstring nodesetName, jobjectArray attributes)
{ return empty(env, "edu/cmu/casos/metamatrix/MetaMatrix"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Algorithms_matrixAlgebra(JNIEnv *env, jclass cls, jobject m, jobjectArray graphs, jbooleanArray doUseGraph, jbooleanArray doTranspose, jfloatArray thresholds, jstring expression, jstring dupOldName)
{ return NULL; }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_dll_Algorithms_transformMetaMatrix(JNIEnv *env, jclass cls, jobject m, jstring xfStr)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_dll_Algorithms_transformGraphs(JNIEnv *env, jclass cls, jobject m, jobjectArray graphNames, jstring xfStr)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_dll_Algorithms_mergeNodesets(JNIEnv *env, jclass cls, jobject m, jstring nodeset1, jstring nodeset2)
{ return JNI_FALSE; }
JNIEXPORT jintArray JNICALL Java_edu_cmu_casos_dll_Algorithms_clusterTrails(JNIEnv *env, jclass cls, jobjectArray groups, jobjectArray trails, jint numGroups, jint numKmeans, jfloat minMembership)
{ return (*env)->NewIntArray(env, 0); }
JNIEXPORT void JNICALL Java_edu_cmu_casos_dll_Algorithms_createSocioCulturalMapFrequencyData(JNIEnv *env, jclass cls, jobject meta, jstring graphName, jobject outputMeta)
{ }
JNIEXPORT jobjectArray JNICALL Java_edu_cmu_casos_dll_Algorithms_computeSocioCulturalMap__Ledu_cmu_casos_metamatrix_MetaMatrix_2Ljava_lang_String_2(JNIEnv *env, jclass cls, jobject meta, jstring topicNodeset)
{ return empty(env, "edu/cmu/casos/metamatrix/MetaMatrix"); }
JNIEXPORT void JNICALL Java_edu_cmu_casos_dll_Algorithms_computeSocioCulturalMap__Ledu_cmu_casos_metamatrix_MetaMatrix_2Ljava_lang_String_2Ledu_cmu_casos_scm_worker_ISwingWorkerCallback_2(JNIEnv *env, jclass cls, jobject meta, jstring topicNodeset, jobject callback)
{ }
JNIEXPORT void JNICALL Java_edu_cmu_casos_dll_Algorithms_createDecisionTree(JNIEnv *env, jclass cls, jbooleanArray dependents, jfloatArray weights, jintArray xGraphIndices, jintArray yIndices, jint minLeafNodes, jint maxDepth, jstring outGraphPrefix, jobject meta, jobject output, jstring pathName, jstring treeName)
{ }
JNIEXPORT void JNICALL Java_edu_cmu_casos_dll_Algorithms_loadAndRunDecisionTree(JNIEnv *env, jclass cls, jobject meta, jstring treePathName, jobject testMeta, jobject output, jstring outGraphPrefix, jstring dupOldGraphName)
{ }
JNIEXPORT void JNICALL Java_edu_cmu_casos_dll_Algorithms_createRandomForest(JNIEnv *env, jclass cls, jbooleanArray dependents, jfloatArray weights, jintArray xGraphIndices, jintArray yIndices, jint randomSize, jint minLeafNodes, jint maxDepth, jstring outGraphPrefix, jobject meta, jobject output, jstring pathName, jstring forestName)
{ }
JNIEXPORT void JNICALL Java_edu_cmu_casos_dll_Algorithms_loadAndRunRandomForest(JNIEnv *env, jclass cls, jobject meta, jstring forestPathName, jobject testMeta, jobject output, jstring outGraphPrefix, jstring dupOldGraphName)
{ }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Algorithms_createTopicGroups(JNIEnv *env, jclass cls, jobject meta, jstring topicNodesetName, jobjectArray dodSocioOnto, jobjectArray domainOnto, jobjectArray micSeedWords, jstring tfidfFn, jint numTopics, jint numTerms, jboolean dfBased, jboolean isTopicGroups)
{ return refuse(env); }

/* edu.cmu.casos.dll.DataExport */
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_dll_DataExport_saveGraph(JNIEnv *env, jclass cls, jobject graph, jstring format, jstring filename)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_dll_DataExport_saveMetaMatrix(JNIEnv *env, jclass cls, jobject m, jstring format, jstring path)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_dll_DataExport_saveAsDynetml(JNIEnv *env, jclass cls, jobject m, jstring filename)
{ return JNI_FALSE; }

/* edu.cmu.casos.dll.DataImport */
JNIEXPORT jstring JNICALL Java_edu_cmu_casos_dll_DataImport_addGraphFromFileToMetaMatrix(JNIEnv *env, jclass cls, jstring file, jstring graphName, jboolean isSparse, jboolean canImportToSetL, jobject metaMatrix, jobject nodeset1, jobject nodeset2, jstring author)
{ return (*env)->NewStringUTF(env, NOTHING); }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_dll_DataImport_penLinkImportPostProcess(JNIEnv *env, jclass cls, jobject metaMatrix)
{ return JNI_FALSE; }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_DataImport_loadDynetml(JNIEnv *env, jclass cls, jstring metanetworkPath)
{ return NULL; }

/* edu.cmu.casos.dll.GraphGeneration */
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_GraphGeneration_createErdosGraph(JNIEnv *env, jclass cls, jint numberNodes, jint maxIterations, jdouble erdosProbability, jboolean allowSelfLoop, jboolean symmetric)
{ return answer(env, DLL "GraphGeneration$BoolGraph", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_GraphGeneration_createCorePeripheryGraph(JNIEnv *env, jclass cls, jint networkSize, jdouble coreFraction, jdouble pCorePeriphery)
{ return answer(env, DLL "GraphGeneration$BoolGraph", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_GraphGeneration_createScaleFreeGraph(JNIEnv *env, jclass cls, jint networkSize, jdouble pln, jint coreSize, jdouble pInCore)
{ return answer(env, DLL "GraphGeneration$BoolGraph", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_GraphGeneration_createCellularGraph(JNIEnv *env, jclass cls, jint networkSize, jint nGroups, jdouble pInGroup, jdouble pOutGroup)
{ return answer(env, DLL "GraphGeneration$BoolGraph", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_GraphGeneration_createLatticeGraph(JNIEnv *env, jclass cls, jint networkSize, jint nNeighbors)
{ return answer(env, DLL "GraphGeneration$BoolGraph", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_GraphGeneration_createSmallWorldGraph(JNIEnv *env, jclass cls, jint networkSize, jint nNeighbors, jdouble pConnect, jdouble pDisconnect, jdouble beta)
{ return answer(env, DLL "GraphGeneration$BoolGraph", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_GraphGeneration_createRandomizedNetwork(JNIEnv *env, jclass cls, jobject inputMetaMatrix)
{ return NULL; }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_dll_GraphGeneration_addInferredLinks(JNIEnv *env, jclass cls, jobject positiveCognitionCube, jboolean includeNegativeCognition, jobject modelNetworkA, jboolean useModelNetworkAWeights, jboolean recurrenceOfTransactiveMemory, jboolean cosineNormalize, jobject modelNetworkB)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_dll_GraphGeneration_addInferredLocationBeliefs(JNIEnv *env, jclass cls, jobject currentKnowledgeMatrix, jboolean useS1Weights, jobject biasedKnowledgeMatrix, jboolean useS2Weights, jobject organizationMatrix, jboolean useS3Weights, jobject currentKnowledgeCube, jboolean includeNegativeCognition, jobject projectedKnowledgeMatrix)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_dll_GraphGeneration_correspondenceAnalysis(JNIEnv *env, jclass cls, jobject bipartite)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_dll_GraphGeneration_sparsifyGraph(JNIEnv *env, jclass cls, jobject mm, jobject sourceGraph, jstring aspectXML, jobjectArray nodesToLeaveOutAsStringArray)
{ return JNI_FALSE; }

/* edu.cmu.casos.dll.Measures */
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Measures_computeMeasure(JNIEnv *env, jclass cls, jobject metaMatrix, jstring measureName, jobjectArray measureParams)
{ return answer(env, DLL "Algorithms$MeasureValue", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Measures_computeGraphMeasure(JNIEnv *env, jclass cls, jobject graph, jstring measureName, jobjectArray measureParams)
{ return answer(env, DLL "Algorithms$MeasureValue", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Measures_computeDyadMeasure(JNIEnv *env, jclass cls, jobject g, jobjectArray measureParams, jstring class1, jobject metaMatrix)
{ return NULL; }
JNIEXPORT jobjectArray JNICALL Java_edu_cmu_casos_dll_Measures_gearyMoranAnalysis(JNIEnv *env, jclass cls, jobject metaMatrix, jstring graphId, jstring nodesetId, jobjectArray variableNames, jstring weightName)
{ return empty(env, DLL "Algorithms$Result"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Measures_computeMeasures(JNIEnv *env, jclass cls, jobject s, jstring options, jobject workQueue)
{ return answer(env, DLL "Measures$ComputeMeasuresResult", NULL, NULL); }
JNIEXPORT jfloat JNICALL Java_edu_cmu_casos_dll_Measures_computeGraphDistance(JNIEnv *env, jclass cls, jobject graph1, jobject graph2, jstring measureName)
{ return 0; }

/* edu.cmu.casos.dll.Reports */
JNIEXPORT void JNICALL Java_edu_cmu_casos_dll_Reports_setMeasureScriptLocation(JNIEnv *env, jclass cls, jstring s)
{ }
JNIEXPORT jobjectArray JNICALL Java_edu_cmu_casos_dll_Reports_getCreatableReportIds(JNIEnv *env, jclass cls)
{ return empty(env, "java/lang/String"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Reports_computeScript(JNIEnv *env, jclass cls, jstring script, jobject workQueue)
{ return answer(env, DLL "Reports$Results", "isSuccess", "log"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_Reports_computeReport(JNIEnv *env, jclass cls, jobject metamatrixSeries, jstring reportId, jobject workQueue)
{ return answer(env, DLL "Reports$Results", "isSuccess", "log"); }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_dll_Reports_computeReportDerivedData(JNIEnv *env, jclass cls, jobject metamatrixSeries, jstring reportId, jobjectArray ids, jboolean experimental, jobject workQueue)
{ return JNI_FALSE; }

/* edu.cmu.casos.dll.UnionAlgorithms */
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_UnionAlgorithms_computeUnion(JNIEnv *env, jclass cls, jobject metaMatrixSeries, jobject parameters, jobject progressIndicator)
{ return answer(env, DLL "UnionAlgorithms$UnionResult", NULL, "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_dll_UnionAlgorithms_computeUnionDirectory(JNIEnv *env, jclass cls, jstring directory, jobject parameters, jobject progressIndicator)
{ return answer(env, DLL "UnionAlgorithms$UnionResult", NULL, "errorMessage"); }

/* edu.cmu.casos.oradll.GraphGeneration */
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_GraphGeneration_createErdosGraph(JNIEnv *env, jclass cls, jint nodes, jint modes, jdouble edge_prob, jboolean allow_selfs, jboolean symmetrize_p)
{ return answer(env, ORADLL "GraphGeneration$BoolGraph", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_GraphGeneration_createCorePeripheryGraph(JNIEnv *env, jclass cls, jint nodes, jdouble ratio_core, jdouble core_density)
{ return answer(env, ORADLL "GraphGeneration$BoolGraph", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_GraphGeneration_createScaleFreeGraph(JNIEnv *env, jclass cls, jint nodes, jdouble plink, jint k_initial, jdouble density)
{ return answer(env, ORADLL "GraphGeneration$BoolGraph", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_GraphGeneration_createCellularGraph(JNIEnv *env, jclass cls, jint nodes, jint cells, jdouble cellEntropy, jdouble interCellEntropy)
{ return answer(env, ORADLL "GraphGeneration$BoolGraph", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_GraphGeneration_createLatticeGraph(JNIEnv *env, jclass cls, jint nodes, jint k)
{ return answer(env, ORADLL "GraphGeneration$BoolGraph", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_GraphGeneration_createSmallWorldGraph(JNIEnv *env, jclass cls, jint nodes, jint k, jdouble p, jdouble q, jdouble power_delta)
{ return answer(env, ORADLL "GraphGeneration$BoolGraph", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_GraphGeneration_createRandomizedNetwork(JNIEnv *env, jclass cls, jobject mm)
{ return NULL; }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_oradll_GraphGeneration_addInferredLinks(JNIEnv *env, jclass cls, jobject mr, jboolean mr_transpose_p, jobject newG, jboolean newG_transpose_p, jboolean preferTheseExistingLinks, jboolean secondaryFlag, jobject outG)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_oradll_GraphGeneration_addInferredLocationBeliefs(JNIEnv *env, jclass cls, jobject threatLocations, jboolean threatLoc_Transpose_p, jobject threatSources, jboolean threatSrc_Transpose_p, jobject xThreatSources, jboolean xThreatSrc_Transpose_p, jobject threatLocationInferred, jboolean threatLocInf_Transpose_p, jobject outG)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_oradll_GraphGeneration_correspondenceAnalysis(JNIEnv *env, jclass cls, jobject mm)
{ return JNI_FALSE; }

/* edu.cmu.casos.oradll.Measures */
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Measures_computeMeasure(JNIEnv *env, jclass cls, jobject mm, jstring measure, jobjectArray paramStringArray)
{ return answer(env, ORADLL "Algorithms$MeasureValue", NULL, "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Measures_computeGraphMeasure(JNIEnv *env, jclass cls, jobject g, jstring measure, jobjectArray param)
{ return answer(env, ORADLL "Algorithms$MeasureValue", NULL, "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Measures_computeDyadMeasure(JNIEnv *env, jclass cls, jobject g, jstring measure, jstring param, jobject mm)
{ return NULL; }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Measures_computeMeasures(JNIEnv *env, jclass cls, jobject mmSeries, jstring xmlCommand, jobject workQueue)
{ return answer(env, ORADLL "Measures$ComputeMeasuresResult", NULL, NULL); }
JNIEXPORT jobjectArray JNICALL Java_edu_cmu_casos_oradll_Measures_gearyMoranAnalysis(JNIEnv *env, jclass cls, jobject mm, jstring use, jstring graphID, jobjectArray nodesetIDs, jstring weight)
{ return empty(env, ORADLL "Algorithms$Result"); }
JNIEXPORT jfloat JNICALL Java_edu_cmu_casos_oradll_Measures_computeGraphDistance(JNIEnv *env, jclass cls, jobject g1, jobject g2, jstring netweights)
{ return 0; }

/* edu.cmu.casos.oradll.Algorithms */
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeComponents(JNIEnv *env, jclass cls, jobject mm, jstring clusterProperty)
{ return answer(env, ORADLL "Algorithms$Result", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeNewman(JNIEnv *env, jclass cls, jobject mm, jstring clusterProperty)
{ return answer(env, ORADLL "Algorithms$Result", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeNewmanClusters(JNIEnv *env, jclass cls, jobject mm)
{ return answer(env, ORADLL "Algorithms$HierarchicalClusters", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeGirvanNewmanClusters(JNIEnv *env, jclass cls, jobject mm)
{ return answer(env, ORADLL "Algorithms$HierarchicalClusters", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeConcor(JNIEnv *env, jclass cls, jobject mm, jint iterations)
{ return answer(env, ORADLL "Algorithms$Result", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeCliques(JNIEnv *env, jclass cls, jobject mm, jint maxClique)
{ return answer(env, ORADLL "GraphGeneration$BoolGraph", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeConcorClusters(JNIEnv *env, jclass cls, jobject mm, jboolean directional, jboolean diagonal)
{ return answer(env, ORADLL "Algorithms$HierarchicalClusters", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeJohnsonClusters(JNIEnv *env, jclass cls, jobject mm, jstring nodeSubset, jstring measure)
{ return answer(env, ORADLL "Algorithms$HierarchicalClusters", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeKMeans(JNIEnv *env, jclass cls, jobject mm, jstring nodeSubset, jstring measure, jint clusterCount, jobjectArray attributeNames, jfloat weightFactor)
{ return answer(env, ORADLL "Algorithms$Result", "success", "errorMessage"); }
JNIEXPORT void JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeFogGroups(JNIEnv *env, jclass cls, jobject mm, jobject groupGraph, jint clusterCount, jint levelCount)
{ }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computePaths(JNIEnv *env, jclass cls, jobject mm, jobject source, jobject target, jboolean directed, jboolean weighted, jboolean pathLength, jboolean infinite, jint length, jstring especiallyItem, jobject excludeNode)
{ return NULL; }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeEgoSubNetworks(JNIEnv *env, jclass cls, jobject mm, jobjectArray egos, jint maxSize, jboolean directedLinks)
{ return NULL; }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeEgoNetworks(JNIEnv *env, jclass cls, jobject mm, jobjectArray egos, jint maxSize, jboolean directedLinks)
{ return NULL; }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeMDS(JNIEnv *env, jclass cls, jobject mm, jstring nodeSubset, jint dimensions)
{ return answer(env, ORADLL "Algorithms$Result", "success", "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeUnion(JNIEnv *env, jclass cls, jobject mm, jobject params, jobject queue)
{ return answer(env, ORADLL "Algorithms$UnionResult", NULL, "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeUnionDirectory(JNIEnv *env, jclass cls, jstring directory, jobject params, jobject queue)
{ return answer(env, ORADLL "Algorithms$UnionResult", NULL, "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeIntersect(JNIEnv *env, jclass cls, jobject mm, jstring label)
{ return NULL; }
JNIEXPORT jobjectArray JNICALL Java_edu_cmu_casos_oradll_Algorithms_conformMatrices(JNIEnv *env, jclass cls, jobjectArray matrixList, jstring approach)
{ return matrixList; }
JNIEXPORT jobjectArray JNICALL Java_edu_cmu_casos_oradll_Algorithms_partitionByAttribute(JNIEnv *env, jclass cls, jobject mm, jobjectArray classes, jstring attributeName, jobjectArray values)
{ return empty(env, "edu/cmu/casos/metamatrix/MetaMatrix"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_foldGraph(JNIEnv *env, jclass cls, jobject mm, jobject g, jboolean tryCleaning, jstring prefix, jstring preserveWeights, jobject result)
{ return NULL; }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_matrixAlgebra(JNIEnv *env, jclass cls, jobject mm, jobjectArray graphs, jfloatArray multipliers, jstring operation, jstring label)
{ return NULL; }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_oradll_Algorithms_transformMetaMatrix(JNIEnv *env, jclass cls, jobject mm, jobject params)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_oradll_Algorithms_transformGraphs(JNIEnv *env, jclass cls, jobject mm, jobjectArray graphIds, jobject params)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_oradll_Algorithms_mergeNodesets(JNIEnv *env, jclass cls, jobject mm, jstring id1, jstring id2)
{ return JNI_FALSE; }
JNIEXPORT jintArray JNICALL Java_edu_cmu_casos_oradll_Algorithms_clusterTrails(JNIEnv *env, jclass cls, jobjectArray timeIndexs, jobjectArray ids, jint nodeCount, jint trailCount, jfloat ratio)
{ return (*env)->NewIntArray(env, 0); }
JNIEXPORT jint JNICALL Java_edu_cmu_casos_oradll_Algorithms_test(JNIEnv *env, jclass cls)
{ return 0; }

/* edu.cmu.casos.oradll.DataExport */
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_oradll_DataExport_saveGraph(JNIEnv *env, jclass cls, jobject g, jstring filename, jstring format)
{ return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_oradll_DataExport_saveMetaMatrix(JNIEnv *env, jclass cls, jobject g, jstring filename, jstring format)
{ return JNI_FALSE; }

/* edu.cmu.casos.oradll.DataImport */
JNIEXPORT jstring JNICALL Java_edu_cmu_casos_oradll_DataImport_addGraphFromFileToMetaMatrix(JNIEnv *env, jclass cls, jstring fileName, jstring graphName, jboolean addMissingSources, jboolean addMissingTargets, jobject mm, jobject sourceNodeset, jobject targetNodeset, jstring properties)
{ return (*env)->NewStringUTF(env, NOTHING); }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_oradll_DataImport_penLinkImportPostProcess(JNIEnv *env, jclass cls, jobject mm)
{ return JNI_FALSE; }

/* edu.cmu.casos.oradll.Reports */
JNIEXPORT void JNICALL Java_edu_cmu_casos_oradll_Reports_setMeasureScriptLocation(JNIEnv *env, jclass cls, jstring scriptLocation)
{ }
JNIEXPORT jobjectArray JNICALL Java_edu_cmu_casos_oradll_Reports_getCreatableReportIds(JNIEnv *env, jclass cls)
{ return empty(env, "java/lang/String"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Reports_computeScript(JNIEnv *env, jclass cls, jstring measuresFile, jobject workQueue)
{ return answer(env, ORADLL "Reports$Results", "isSuccess", "log"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Reports_computeReport(JNIEnv *env, jclass cls, jobject mmSeries, jstring measuresFile, jobject workQueue)
{ return answer(env, ORADLL "Reports$Results", "isSuccess", "log"); }

/* edu.cmu.casos.oradll.UnionAlgorithms */
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_UnionAlgorithms_computeUnion(JNIEnv *env, jclass cls, jobject metamatrices, jobject unionParms, jobject queue)
{ return answer(env, ORADLL "UnionAlgorithms$UnionResult", NULL, "errorMessage"); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_UnionAlgorithms_computeUnionDirectory(JNIEnv *env, jclass cls, jstring directory, jobject unionParms, jobject queue)
{ return answer(env, ORADLL "UnionAlgorithms$UnionResult", NULL, "errorMessage"); }

/* edu.cmu.casos.oradll: topic models and latent semantic analysis; their callers show a non-network answer as the error text. */
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeLDA(JNIEnv *env, jclass cls, jstring d, jobject s, jobject g, jint t, jint i, jint st, jfloat b, jint m, jobject q)
{ return (*env)->NewStringUTF(env, NOTHING); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeLSA(JNIEnv *env, jclass cls, jstring d, jobject s, jobject g, jint t, jint m, jobject q)
{ return (*env)->NewStringUTF(env, NOTHING); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeLda(JNIEnv *env, jclass cls, jobject s, jint t, jint i, jint st, jobject q)
{ return (*env)->NewStringUTF(env, NOTHING); }
JNIEXPORT jobject JNICALL Java_edu_cmu_casos_oradll_Algorithms_computeLdaDirectory(JNIEnv *env, jclass cls, jstring d, jint t, jint i, jint st, jobject q)
{ return (*env)->NewStringUTF(env, NOTHING); }
JNIEXPORT jboolean JNICALL Java_edu_cmu_casos_oradll_GraphGeneration_latentSemanticAnalysis(JNIEnv *env, jclass cls, jobject g, jint dimensions, jboolean flag, jobject r)
{ return JNI_FALSE; }
