/*
 * Replaces thesaurus phrases in a text with their substitutes and prints the result. Each
 * nthes.csv line gives a phrase and its replacement. The phrase's space-separated words are spread
 * so that lists[k] holds word k of every row, padded with empty strings. Each file1.txt line is
 * tokenized with delimiters kept, and at each token every row starting with that token is tried in
 * order. The first full match prints the replacement and skips its tokens; otherwise the token is
 * printed unchanged.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class Nsed 
{
    public static void main(String[] args)
    {
        // A row may hold at most NUM_COL words and the thesaurus at most MAX_ENTRIES rows, since
        // lengths is indexed by row number.
        final int NUM_COL = 10, MAX_ENTRIES = 1000;
        int maxCol = 0;

        // get the list of synonyms
        ArrayList<String>
                []lists = (ArrayList<String>[])new ArrayList[NUM_COL];
        for(int i=0;i<NUM_COL;i++)lists[i]=new ArrayList<String>(100);
        int []lengths=new int[MAX_ENTRIES];
        ArrayList<String> syn = new ArrayList<String>(100);

        try{
            // read the thesaurus
            FileInputStream is = new FileInputStream("nthes.csv");
            BufferedReader d = new BufferedReader(new InputStreamReader(is));

            // placement of things into lists
            String str = d.readLine();
            int index = 0;
            while(str != null){
                ArrayList<String> al = CSVUtils.getColumns(str);
                String[] parts = al.get(0).split(" ");

                if(parts.length > maxCol)
                    maxCol = parts.length;

                for(int i=0;i<parts.length;i++)
                {
                    lists[i].add(parts[i]);
                }
                for(int i=parts.length;i<NUM_COL;i++)
                {
                    lists[i].add("");
                }
                // lists[0].size()-1 is the index of the row just added, which keeps lengths and
                // syn aligned with the column lists.
                lengths[lists[0].size()-1]=parts.length;
                syn.add(al.get(1));
                str = d.readLine();
            }

            // read the file to search through
            FileInputStream ifs = new FileInputStream("file1.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(ifs));
            str = br.readLine();
            // go through line by line
            while(str != null){
                // extract words and other tokens
                StringTokenizer st = new StringTokenizer(str,"`~1234567890-=[]\\;',./!@#$%^&*()_+{}|:\"<>? \n\t\r\f", true);
                ArrayList<String> base = new ArrayList<String>(MAX_ENTRIES);
                while(st.hasMoreTokens()){
                    base.add(st.nextToken());
                }
                int []stats = new int[NUM_COL];
                for(int i=0;i < base.size();i++){
                    String s = base.get(i);
                    // Each thesaurus row whose first word matches is tried in order.
                    int pos = lists[0].indexOf(s);

                    boolean replaced = false;
                    while(pos != -1 && !replaced){
                        int forspace=0;

                        // store the statistics about matches in the array stats
                        for(int q=0;q<NUM_COL;q++)
                            stats[q]=-1;
                        // Word wor of the row is compared with the next token after skipping space
                        // tokens, and stats[wor] keeps that token's offset from i. For row new
                        // york and tokens new, space, york, period, stats becomes 0, 2, -1.
                        for(int wor=0;wor < maxCol;wor++){
                            // Only single-space tokens are skipped, so a tab or punctuation breaks
                            // a match.
                            while(i+wor+forspace<base.size() && base.get(i+wor+forspace).equals(" "))
                            {
                                forspace++;
                            }
                            if(i+wor+forspace < base.size()){
                                if(lists[wor].get(pos).equals(base.get(i+wor+forspace)))
                                    stats[wor]=wor+forspace;
                                else
                                    stats[wor]=-1;
                            }
                        }
                        // l counts the leading words that matched; padded empty strings never
                        // equal a token, so l cannot exceed the row's length.
                        int l=0;
                        while(l < maxCol)
                        {
                            if(stats[l] == -1){
                                break;
                            }
                            l++;
                        }
                        // In the example l is 2, equal to the length of new york, so i moves to 2
                        // and the for loop's increment resumes at the period.
                        if ( l == lengths[pos])
                        {
                            // skip past the tokens of the matched phrase
                            i = i+stats[l-1];
                            System.out.print(syn.get(pos));
                            replaced = true;
                        }
                        else{
                            // Otherwise the search moves to the next row whose first word is this
                            // token.
                            int next = lists[0].subList(pos+1, lists[0].size()).indexOf(s);
                            pos = next == -1 ? -1 : pos+1+next;
                        }
                    }
                    if(!replaced){
                        System.out.print(s);
                    }
                } // end for loop for base list of words
                System.out.println();
                str = br.readLine();
            }
        }
        catch(Exception e)
        {
            Debug.exceptHandler(e, "Nsed");
        }
    }
}
