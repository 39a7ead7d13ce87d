package edu.cmu.casos.roe;

import edu.cmu.casos.automap.PTBTreeReader;
import edu.cmu.casos.automap.Tree;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/*
* Parses the string of a parse tree using a depth first traversal and modifies the string passed back for the important contents
*/
public class StructParser {
    /**
     * Empty means "find modal/verb phrases"; a non-empty value makes processNode stop at any child
     * label containing it.
     */
    String breaker = "";
    
    //Main function that calls everything
    public String identifyStruct(String parsedString, String breaker){
        MagicLogic.debug("In identify struct");
        // Stored on the instance so the recursive processNode can see it; the object is not safe
        // to share across threads.
        this.breaker = breaker;
        Tree<String> parse = null;
        MagicLogic.debug("parsed string: " + parsedString);
        try{
            parse = PTBTreeReader.readTree(new StringReader(parsedString));
        }catch(Exception ex){
            return null;
        }
        // A null tree is only logged here; processNode then returns a not-found block and the
        // result is an empty string.
        if(parse == null){
            System.out.println("Failed to parse...: " + parsedString);
            MagicLogic.debug("Failed to parse...: " + parsedString);
        }
        RetBlock parsedNode = processNode(parse);
        String returnedStr = "";
        if(parsedNode.foundShall()){
            returnedStr += parsedNode.getPassedString();
   
            //If we have objects...
            ArrayList<String> objects = parsedNode.getPassedObjs();
            // Objects are appended only when some phrase text was found, so a bare "DONE" marker
            // with objects still gets them.
            if(objects != null && !objects.isEmpty() && !returnedStr.isEmpty()){
                for(String object : objects){
                    //We break up our objects with new fields @#..#@
                    //We will take our objects AFTER the string
                    returnedStr = returnedStr.trim() + "@#" + object + "#@";
                }
            }
            if(!returnedStr.isEmpty()){
                MagicLogic.debug("All nodes: " + parse.toString());
                MagicLogic.debug("Parsed sentence: " + returnedStr);
            }
        }
        //Remove all the debugging attributes....
        returnedStr = returnedStr.replaceAll(",|DONE|ROOT", "");
        return returnedStr;
    }
    
    //The recursive function that goes through and traverses the tree of nodes looking for break chunks in the parse...
    //This function uses a depth first search to hit the most important parts first
    public RetBlock processNode(Tree<String> node){
        if(node == null)
            return new RetBlock(false, null, null);
        List<Tree<String>> children = node.getChildrenAsList();
        for(int i = 0; i < children.size(); i++){
            String childstring = children.get(i).getLabel().toString();
            //If we are identifying a break
            if(!breaker.isEmpty() && childstring.contains(breaker)){
                return new RetBlock(true, null, null);
            } else if(breaker.isEmpty() && node.getLabel().toString().contains("VP") && (children.get(i).getLabel().toString().contains("MD") || children.get(i).getLabel().toString().contains("VB") || children.get(i).getLabel().toString().contains("VBG"))){
                ArrayList<String> objects = getObjects(node, i);
                return new RetBlock(true, node.getLabel().toString(), objects);
            }
        }
        // Only reached when no direct child matched; recursion returns on the first child subtree
        // that finds something.
        for(int i = 0; i < children.size(); i++){
            RetBlock block = processNode(children.get(i));
            //If we found it, we don't really want to do anything...that is unless the parent is S!!!!!
            if(block.foundShall()){
                if(block.getPassedString() != null){
                    // A "DONE" string means the subject noun phrase was already attached lower
                    // down, so it passes up unchanged.
                    if(block.getPassedString().contains("DONE"))
                        return block;
                    //If the parent of this node is S we actually need to get the entire NP in order to complete the thought otherwise the sentence is useless
                    else if(node.getLabel().toString().contains("S")){
                        if(i == 0)
                            return new RetBlock(true, "DONE", block.getPassedObjs());
                        else{
                            int NPpos = i - 1;
                            // Takes the sibling just before the verb phrase as the subject, e.g.
                            // NP VP gives "DONE" plus the NP's nouns.
                            return new RetBlock(true, "DONE" + getNounsPhrases(children.get(NPpos)), block.getPassedObjs());
                        }
                    } else if(node.getLabel().toString().contains("SINV")){
                        if(i == 0)
                            return new RetBlock(true, "DONE", block.getPassedObjs());
                        else{
                            int NPpos = i - 1;
                            return new RetBlock(true, "DONE" + getNounsPhrases(children.get(NPpos)), block.getPassedObjs());
                        }
                    }else
                        return new RetBlock(true, node.getLabel().toString(), block.getPassedObjs());
                }else{
                    // A breaker match returns null objects, so this extracts objects when a
                    // breaker was found under a VP's verb child.
                    if(node.getLabel().toString().contains("VP") && (children.get(i).getLabel().toString().contains("MD") || children.get(i).getLabel().toString().contains("VB") || children.get(i).getLabel().toString().contains("VBG")) && block.getPassedObjs() == null){
                        ArrayList<String> objects = getObjects(node, i);
                        return new RetBlock(true, node.getLabel().toString(), objects);
                    } else {
                        return new RetBlock(true, children.get(i).getLabel().toString(), block.getPassedObjs());
                    }
                }
            }
        }
        // The "DONE" string is ignored by callers because foundShall is false.
        return new RetBlock(false, "DONE", null);
    }
    
    //Returns array of objects once we have a verb and have to find the objects AFTER
    public ArrayList<String> getObjects(Tree<String> node, int index){
        ArrayList<String> objects = new ArrayList<>();
        LinkedList<Tree<String>> nplist = new LinkedList<>();//Want the NP's
        LinkedList<Tree<String>> childlist = new LinkedList<>();
        //The child of the VB needs to be an NP or a PP<IN>NP
        if(index + 1 < node.numChildren()){
            Tree<String> child = node.getChild(index + 1);
            // Skips one adverb between verb and object, e.g. "VB RB NP" looks at the NP.
            if((node.getChild(index + 1).getLabel().toString().contains("RB") || node.getChild(index + 1).getLabel().toString().contains("ADVP")) && (index + 2) < node.numChildren())
                child = node.getChild(index + 2);
            childlist.add(child);
            // Breadth-first search that stops descending at each NP, so nested NPs inside a found
            // NP are not listed separately.
            while(!childlist.isEmpty()){
                child = childlist.poll();
                if(child.getLabel().toString().equals("NP"))
                    nplist.add(child);
                else
                    childlist.addAll(child.getChildrenAsList());
            }       
            //Now process the NP lists
            for(int i = 0; i < nplist.size(); i++){
                // Removes punctuation and quote marks, then joins words with underscores, e.g.
                // "the big bridge" becomes "the_big_bridge".
                objects.add(getNounsPhrases(nplist.get(i)).replaceAll("\\^'| \\.| ,| ;| !| \\?| ` | \\' | `| \\'|\\.|,|;|!|\\?|`|\\'", "").trim().replaceAll(" ", "_"));
            }
        }
        return objects;
    }
    
    //Returns a string of a nouns phrase
    public String getNounsPhrases(Tree<String> node){
        String returnStr = "";
        List<Tree<String>> children = node.getChildrenAsList();
        for(int i = 0; i < children.size(); i++){
            //If there is already an existing NP, we should just keep that
            if(children.get(i).getLabel().toString().contains("NP")){
                returnStr += getNounsPhrases(children.get(i));
                if((i + 1) < children.size() && children.get(i + 1).getLabel().toString().contains("PP")){
                    String PPstr = "";
                    List<Tree<String>> PP = children.get(i + 1).getLeaves();
                    for(int Pindex = 0; Pindex < PP.size(); Pindex++){
                        String value = PP.get(Pindex).getLabel().replaceAll("\\^'| \\.| ,| ;| !| \\?| ` | \\' | `| \\'|\\.|,|;|!|\\?|`|\\'|-LRB-|-RRB-", "");
                        if(!value.isEmpty())
                            PPstr += PP.get(Pindex).getLabel() + " ";
                    }
                    if(!PPstr.isEmpty()){
                        // An attached PP is joined with "^^" and its words with "^", e.g.
                        // "house^^of^cards".
                        returnStr = returnStr.trim() + "^^" + PPstr.trim().replaceAll("\\s", "^");
                    }
                }
            }
        }
        if(!returnStr.isEmpty())
            return returnStr;
        else{
            ArrayList<String> nounList = new ArrayList<>();
            String nounStr = "";
            String adjStr = "";
            // Only reached for NPs without NP children; builds text from noun and adjective tags
            // directly.
            for(int i = 0; i < children.size(); i++){
                if(children.get(i).isLeaf()){
                    returnStr += getNounsPhrases(children.get(i)); //This shouldn't happen....
                //If we some type of a noun we add to the noun string list starting at back and going forward
                }else if(children.get(i).getLabel().toString().contains("NN") || children.get(i).getLabel().toString().contains("NNS") || children.get(i).getLabel().toString().contains("PRP")){
                    List<Tree<String>> leaves = children.get(i).getLeaves();
                    for(int j = 0; j < leaves.size(); j++){
                        String value = leaves.get(j).getLabel().trim();
                        if(!value.isEmpty()){
                            if(nounStr.isEmpty())
                                nounStr += leaves.get(j).getLabel();
                            else
                                nounStr = leaves.get(j).getLabel() + "_" + nounStr;
                        }
                    }
                //If we have a coordinate conjunction entity, we should separate the nouns....
                }else if(children.get(i).getLabel().toString().contains("CC")){
                    // A conjunction closes the current noun, adding any pending adjectives and
                    // ending it with "&".
                    if(nounStr != null && !nounStr.isEmpty()){
                        if(adjStr != null && !adjStr.isEmpty()){
                            nounStr += "_" + adjStr;
                            adjStr = "";
                        }
                        nounList.add(nounStr + "&");
                        nounStr = "";
                    }
                //If we have an adjective list we add before the noun
                }else if(children.get(i).getLabel().toString().contains("JJ")){
                    List<Tree<String>> leaves = children.get(i).getLeaves();
                    for(int j = 0; j < leaves.size(); j++){
                        String value = leaves.get(j).getLabel().trim();
                        if(!value.isEmpty()){
                            if(adjStr.isEmpty())
                                adjStr = leaves.get(j).getLabel();
                            else
                                adjStr = leaves.get(j).getLabel() + "_" + adjStr;
                        }
                    }
                }
            }
            if(nounStr != null && !nounStr.isEmpty()){
                if(!adjStr.isEmpty()){
                    // Adjectives come after the nouns, e.g. "red car" gives "car_red ".
                    nounStr += "_" + adjStr;
                    adjStr = "";
                }
                nounList.add(nounStr + " ");
            }
            //Now add all the strings together...
            for(int i = 0; i < nounList.size(); i++){
                returnStr += nounList.get(i);
            }
            return returnStr;
        }
    }
    
    //Traverse through the tree
    public void traverseTree(Tree<String> node, int level){
        List<Tree<String>> children = node.getChildrenAsList();
        for(int i = 0; i < children.size(); i++){
            // Indentation is sent as separate debug calls, one per level.
            for(int k = 0; k < level; k++){MagicLogic.debug("\t");}
            MagicLogic.debug("Value: " + children.get(i).getLabel() + " label: " + children.get(i).getLabel() + " level: " + level + " ");
            traverseTree(children.get(i), level + 1);
        }
    }
}
