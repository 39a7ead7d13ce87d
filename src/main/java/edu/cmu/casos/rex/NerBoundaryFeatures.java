/*
 * Supplies one CRF feature per dictionary state for the word at a scanned position.
 * startScanFeaturesAt looks the word up in the training dictionary and picks its first state. Each
 * next call then fills a feature and advances to the following state, until stateId becomes -1.
 * The feature's value comes from a boundary code stored on the sequence's token, so only
 * RexTextDataSequence input yields features.
 */
package edu.cmu.casos.rex;

import iitb2.CRF.DataSequence;
import iitb2.Model.FeatureGenImpl;
import iitb2.Model.FeatureImpl;
import iitb2.Model.FeatureTypes;
import iitb2.Model.WordsInTrain;

import java.util.Collection;

public class NerBoundaryFeatures extends FeatureTypes {
    int stateId;
    String word;
    int tokenId;
    int currentWordId = 0;
    WordsInTrain dict;
    public static final int DICT_FEATURE_UNIQUE = 0;
    public static final int DICT_FEATURE_FIRST = 1;
    public static final int DICT_FEATURE_CONTINUE = 2;
    public static final int DICT_FEATURE_LAST = 3;
    RexTextDataSequence rds;
    int boundaryCode = -1;
    
    public NerBoundaryFeatures(FeatureGenImpl fi, WordsInTrain dict, Collection<String> cKnownEntities) {
        super(fi);
        this.dict = dict;
    }

    /** Modify stateId to the next state_id that has a non zero dictionary memebership values */
    private void nextStateId() {
        stateId = dict.nextStateWithWord(word, stateId);
    }

    public NerBoundaryFeatures(FeatureGenImpl fi, WordsInTrain dict) {
        super(fi);
        this.dict = dict;
    }

    public boolean hasNext() {
        return stateId != -1;
    }

    public void next(FeatureImpl f) {
        f.yend = stateId;
        f.ystart = -1;
        // A token whose nerFeaturePos is -1 still emits its features, but with value 0.
        f.val = (boundaryCode > -1 ? 1 : 0);
        if (featureCollectMode())
            setFeatureIdentifier(tokenId * model.numStates() + stateId,
                    boundaryCode, "NerBoundW_" + word, f);
        else
            setFeatureIdentifier(tokenId * model.numStates() + stateId,
                    boundaryCode, "NerBound_" + word, f);
        nextStateId();

    }

    public boolean startScanFeaturesAt(DataSequence data, int prevPos, int pos) {
        // Both are reset first, so a rejected position leaves hasNext false.
        boundaryCode = -1;
        stateId = -1;
        if(data instanceof RexTextDataSequence){
            rds = (RexTextDataSequence)data;
            word = (String) rds.x(pos);
            if (!dict.inDictionary(word))
                return false;
            tokenId = dict.getIndex(word);
            nextStateId();
            boundaryCode = rds.vContent.get(pos).nerFeaturePos;
            return true;
        }
        return false;
    }

    public int maxFeatureId() {
        return dict.dictionaryLength() * model.numStates();
    }
}
