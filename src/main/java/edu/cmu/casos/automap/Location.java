package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.PushbackReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

public class Location {

  public static void main(String[] args) {
    if (args.length < 3) {
      System.out.println("Usage:location input_dir output_dir loc_1 loc_2 ...");
      System.exit(0);
    }

    int locs = args.length - 3;

    File infile = new File(args[0]);
    File outfile = new File(args[1]);

    // TODO: Check for values or defaults
    String proj_dir = System.getProperty("user.dir");
    String etc_dir = proj_dir + File.separator + "etc" + File.separator;

    File f = new File(etc_dir + File.separator + "Locs");
    File temp = new File(args[1] + File.separator + "temp");

    boolean All = args[2].equals("All");

    ArrayList<String> files = new ArrayList<String>();

    if (All) {
      File[] csvFiles = f.listFiles(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
          if (All) {
            return name.endsWith(".csv");
          } else {
            return name.endsWith(".csv");
          }
        }
      });

      for (int g = 0; g < csvFiles.length; g++) {
        files.add(csvFiles[g].toString());
      }
    } else {
      for (int g = 2; g < args.length; g++) {
        files.add(f + File.separator + args[g] + ".csv");
      }
    }

    if (!infile.isDirectory()) {
      System.out.println("Input_dir not a valid directory");
      System.exit(1);
    } else {
      try {
        if (!outfile.exists()) {
          outfile.mkdirs();
        }
        if (!temp.exists()) {
          temp.mkdirs();
        } else {
          if (!outfile.isDirectory()) {
            System.out.println("Output_dir is not valid");
            System.exit(1);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        System.exit(1);
      }
    }

    IOFileFilter fileFilter = FileFilterUtils.suffixFileFilter(".txt");
    try {
      FileUtils.copyDirectory(infile, temp, fileFilter);
    } catch (IOException e1) {
      e1.printStackTrace();
    }

    File[] infiles = temp.listFiles();

    BufferedReader input = null;

    int matchCount = 0;

    for (String loc : files) {
      BufferedReader thesaurus;

      try {
        thesaurus = new BufferedReader(new FileReader(loc));
      } catch (Exception e) {
        continue;
      }

      Trie trie = new Trie();
      HashMap<String, String> thes = new HashMap<String, String>();

      String curLine = "";
      String[] parts = new String[2];
      try {
        while ((curLine = thesaurus.readLine()) != null) {
          parts[0] = CSVUtils.getColumn(curLine, 0); //keyword
          parts[1] = CSVUtils.getColumn(curLine, 1); //location

          trie.insert(parts[0]);
          thes.put(parts[0].toLowerCase(), parts[1]);
        }

      } catch (IOException ex) {
        System.out.println("Error Reading from thesaurus.");
        System.exit(1);
      }

      PushbackReader reader = null;
      BufferedWriter writer = null;
      BufferedReader reader_noBuf = null;

      int[] word_pointer = {0};

      for (int Ftext = 0; Ftext < infiles.length; Ftext++) {

        try {
          reader_noBuf = new BufferedReader(new FileReader(infiles[Ftext]));
          reader = new PushbackReader(new FileReader(infiles[Ftext]));

        } catch (FileNotFoundException e) {
          System.out.println("Could not find file " + infiles[Ftext].getName());
          System.exit(1);
        }

        String inName = infiles[Ftext].getName();
        File file = null;
        word_pointer[0] = 0;

        try {
          file = new File(outfile.getPath() + File.separator + inName.substring(0, inName.lastIndexOf('.')) + ".txt");

          if (!file.exists()) {
            file.createNewFile();
          }

          writer = new BufferedWriter(new PrintWriter(file));

        } catch (IOException e) {
          System.out.println("Error: Could not create file " + file.getName() + " for writing");
          System.exit(1);
        }

        // Prime the engine
        int[] word_pointer_array = {0};
        int input_cha = 0;
        int prevCharacter = -1;
        int curCharacter = -1;

        LinkedList<Integer> curHolds = new LinkedList<Integer>();
        LinkedList<Integer> nextHolds = new LinkedList<Integer>();
        ArrayList<Word> wordList = new ArrayList<Location.Word>();

        try {

          while (input_cha != -1) {

            String chars_read = "";
            String lastFound = null;

            // Start loading characters until we reach a punctuation or the current trie fails
            while ((input_cha = readCharBuf(reader, curHolds, nextHolds)) != -1 && input_cha != -2 &&
                   trie.isPrefix(chars_read) && boundChar(prevCharacter)) {
              curCharacter = input_cha;

              chars_read += (char) curCharacter;

              // if we've found the word, and the next character could be punctuation
              // Record the acronym
              if (trie.contains(chars_read)) {
                lastFound = chars_read;
              }
            }

            if (input_cha == -1 || input_cha == -2) {
              chars_read += " ";
            }

            // If the last character was an operator, insert the operator into the list
            if (prevCharacter == 7) {
              wordList.add(new Word("\u0007", 0));
            } else if (prevCharacter == -2) {
              wordList.add(new Word("\u0007\u0007", 0));
            }

            if (lastFound != null) {
              // If we've come across something that isn't an acronym, don't do anything
              if (boundChar(prevCharacter) && boundChar(chars_read.charAt(lastFound.length()))) {
                wordList.add(new Word(lastFound, word_pointer_array[0]));
                dumpBuf(lastFound.length(), curHolds, nextHolds, word_pointer_array);
                prevCharacter = resetBuf(curHolds, nextHolds, word_pointer_array);
              } else {
                prevCharacter = resetBuf(curHolds, nextHolds, word_pointer_array);
              }
            } else {
              prevCharacter = resetBuf(curHolds, nextHolds, word_pointer_array);
            }
          }
        } catch (IOException ex) {
          System.out.println("Error reading from file " + infiles[Ftext].getName());
          System.exit(1);
        }

        // Find the acronym match between the acronyms found and the dictionary
        ArrayList<String> answers = null;

        answers = findMatches(wordList, thes);

        matchCount += answers.size();

        try {
          writeFile(reader_noBuf, writer, wordList, answers);
        } catch (IOException e) {
          System.out.println("Error writing to file " + infiles[Ftext].getName());
        }

        try {
          writer.close();
          reader.close();
        } catch (IOException e2) {
          System.out.println("Error closing file input stream for " + infiles[Ftext].getName());
          System.exit(1);
        }

        // Put outfile in a copy of the intermediate directory
        try {
          FileUtils.copyDirectory(outfile, temp, fileFilter);
        } catch (IOException e1) {
          e1.printStackTrace();
        }

      }// end for(loop to get a file, infiles)

    }
    deleteDir(temp);
    System.out.println("Done!");
  }

  private static void deleteDir(File dir) {
    File[] files = dir.listFiles();
    for (File f : files) {
      f.delete();
    }

    dir.delete();
  }


  // Get the next character from the reader, and buffer it if necessary
  private static int readCharBuf(PushbackReader reader, Queue<Integer> curHolds,
                                 Queue<Integer> nextHolds) throws IOException {
    // If characters are held in the queue, retrieve one
    if (!curHolds.isEmpty()) {
      Integer ret = curHolds.poll();
      nextHolds.add(ret);
      return ret;
    }

    // Otherwise, retrieve the next character
    int character = reader.read();

    if (character == -1) {
      return -1;
    }

    if (character == (int) '\n') {
      nextHolds.add(new Integer(-2));
      return -2;
    }

    nextHolds.add(new Integer(character));
    return character;
  }

  // Does the current character represent a word break?
  // e.g. is it whitespace or punctuation
  private static boolean boundChar(int i) {
    return i == '\n' || i == '\r' || i == '\t' || i == '{' || i == '}' || (i >= ':' && i <= '@') ||
           (i >= 32 && i <= 41) || i == '.' || i == ',' || i == '/' || i == -1 || i == -2 || i == '\u0007';
  }

  // Hold the current buffer for later retrieval using readCharBuff
  // Offset: number of characters being reset
  private static int resetBuf(Queue<Integer> curHolds, Queue<Integer> nextHolds, int[] offset) {
    ((LinkedList<Integer>) curHolds).addAll(0, nextHolds);
    nextHolds.clear();

    if (curHolds.size() != 0) {
      offset[0]++; // For the character following the matched sequence
      return curHolds.poll().intValue();
    } else {
      return -1;
    }
  }

  private static void dumpBuf(int length, Queue<Integer> curHolds, Queue<Integer> nextHolds, int[] offset) {
    resetBuf(curHolds, nextHolds, offset);

    for (int i = 0; i < length - 1; i++) {
      curHolds.poll();
    }

    offset[0] = 0;
  }

  // Read from two files, copying the characters from reader over to writer, but replacing acronyms with words
  // in answers
  public static void writeFile(BufferedReader reader, BufferedWriter writer, ArrayList<Word> acronyms,
                               ArrayList<String> answers) throws IOException {
    int acronymNum = 0;
    int answerNum = 0;
    int chars_read = 0;

    Word nextAcronym = (acronyms.size() > 0 ? acronyms.get(0) : null);
    int fromLast = (nextAcronym != null ? nextAcronym.fromLast() : -1);
    int toCopy = 0;

    while (nextAcronym != null) {
      if (nextAcronym.getWord().contains("\u0007")) {
        if (acronymNum < acronyms.size() - 1) {
          acronymNum++;
          nextAcronym = acronyms.get(acronymNum);
          fromLast = nextAcronym.fromLast();
        } else {
          nextAcronym = null;
        }

      } else {
        for (; chars_read < fromLast; chars_read++) {
          writer.write((char) reader.read());
        }

        // First character decides the case of the substitution
        int acr = reader.read();
        for (int i = nextAcronym.getWord().length() - 1; i > 0; i--) {
          reader.read();
        }

        // Write to file, with correct case first
        if (Character.isLowerCase((char) acr)) {
          writer.write(answers.get(answerNum).toLowerCase());
        } else {
          writer.write(answers.get(answerNum));
        }

        if (acronymNum < acronyms.size() - 1) {
          chars_read = 0;
          acronymNum++;
          answerNum++;
          nextAcronym = acronyms.get(acronymNum);
          fromLast = nextAcronym.fromLast();
        } else {
          nextAcronym = null;
        }
      }
    }

    // Copy the remaining characters
    int curChar;
    while ((curChar = reader.read()) != -1) {

      writer.write((char) curChar);
    }
  }

  public static ArrayList<String> findMatches(ArrayList<Word> input, HashMap<String, String> thes) {
    ArrayList<String> res = new ArrayList<String>(input.size());

    for (int i = 0; i < input.size(); i++) {
      String acronym = input.get(i).getWord();

      if (acronym.contains("\u0007")) {

      } else {
        int prevPointer = i - 1;
        int afterPointer = i + 1;

        int prevBound = 0;
        int afterBound = 1;

        // Skip words that do not contain the acronym as a separate, longer match
        while (prevPointer >= 0 &&
               (!input.get(prevPointer).getWord().contains(acronym) ||
                (input.get(prevPointer).getWord().indexOf(acronym) == 0 &&
                 input.get(prevPointer).getWord().length() == acronym.length() +
                                                              input.get(prevPointer).getWord().indexOf(acronym)) ||
                (input.get(prevPointer).getWord().indexOf(acronym) != 0 &&
                 Character.isLetter(input.get(prevPointer).getWord().charAt(
                         input.get(prevPointer).getWord().indexOf(acronym) - 1))) ||
                (input.get(prevPointer).getWord().length() != acronym.length() +
                                                              input.get(prevPointer).getWord().indexOf(acronym) &&
                 Character.isLetter(input.get(prevPointer).getWord().charAt(
                         acronym.length() + input.get(prevPointer).getWord().indexOf(acronym)))))) {
          if (input.get(prevPointer).getWord().equals("\u0007")) {
            prevBound = (prevBound < 2) ? 2 : prevBound;
          } else if (input.get(prevPointer).getWord().equals("\u0007\u0007")) {
            prevBound = 4;
          }

          prevPointer--;
        }

        while (afterPointer < input.size() &&
               (!input.get(afterPointer).getWord().contains(acronym) ||
                (input.get(afterPointer).getWord().indexOf(acronym) == 0 &&
                 input.get(afterPointer).getWord().length() == acronym.length() +
                                                               input.get(afterPointer).getWord().indexOf(acronym)) ||
                (input.get(afterPointer).getWord().indexOf(acronym) != 0 &&
                 Character.isLetter(input.get(afterPointer).getWord().charAt(
                         input.get(afterPointer).getWord().indexOf(acronym) - 1))) ||
                (input.get(afterPointer).getWord().length() != acronym.length() +
                                                               input.get(afterPointer).getWord().indexOf(acronym) &&
                 Character.isLetter(input.get(afterPointer).getWord().charAt(
                         acronym.length() + input.get(afterPointer).getWord().indexOf(acronym)))))) {
          if (input.get(afterPointer).getWord().equals("\u0007")) {
            afterBound = (afterBound < 3) ? 3 : afterBound;
          } else if (input.get(afterPointer).getWord().equals("\u0007\u0007")) {
            afterBound = 5;
          }

          afterPointer++;
        }

        if (prevPointer < 0 && afterPointer >= input.size()) {
          res.add(thes.get(input.get(i).getWord().toLowerCase()));
        } else if (prevPointer < 0) {
          res.add(thes.get(input.get(afterPointer).getWord().toLowerCase()));
        } else if (afterPointer >= input.size()) {
          res.add(thes.get(input.get(prevPointer).getWord().toLowerCase()));
        } else {
          res.add(thes.get((prevBound < afterBound ? input.get(prevPointer).getWord() :
                            input.get(afterPointer).getWord()).toLowerCase()));
        }
      }
    }

    return res;
  }

  private static class Trie {
    // The trie structure

    private ArrayList<elem> chars;

    public Trie() {
      chars = new ArrayList<elem>();

      for (int i = 0; i < 26; i++) {
        chars.add(null);
      }
    }

    public void insert(String word) {
      word = word.toLowerCase();

      Trie cur = this;

      boolean end = false;
      for (int i = 0; i < word.length(); i++) {
        if (i == word.length() - 1) {
          end = true;
        }
        char nextChar = word.charAt(i);
        int loc = nextChar - 97;

        if (0 <= loc && loc < 26) {
          // First many characters are frequent, so this makes it faster
          if (cur.getChars().get(loc) == null) {
            cur.getChars().set(loc, new elem(nextChar, end));
          } else if (!end && cur.getChars().get(loc).getNext() == null) {
            cur.getChars().get(loc).addNext();
          } else if (end) {
            cur.getChars().get(loc).setEnd(end);
          }
        } else {
          // Fall back to the linear search
          loc = 26;
          // Find a matching node
          while (loc < cur.getChars().size() && cur.getChars().get(loc).getChar() != nextChar) {
            loc++;
          }
          // If no matching node exists, add one to the list
          if (loc == cur.getChars().size()) {
            cur.getChars().add(new elem(nextChar, end));
          } else if (!end && cur.getChars().get(loc).getNext() == null) {
            cur.getChars().get(loc).addNext();
          } else if (end) {
            cur.getChars().get(loc).setEnd(end);
          }
        }

        // Move to the next node
        cur = cur.getChars().get(loc).getNext();
      }
    }

    public boolean contains(String word) {
      word = word.toLowerCase();

      int loc = 0;
      Trie cur = this;

      for (int i = 0; i < word.length() - 1; i++) {
        char nextChar = word.charAt(i);
        loc = nextChar - 97;

        if (0 <= loc && loc < 26) {
          // First many characters are frequent, so this makes for faster lookups
          if (cur.getChars().get(loc) == null ||
              cur.getChars().get(loc).getNext() == null) {
            return false;
          }
        } else {
          loc = 26;
          while (loc < cur.getChars().size() && cur.getChars().get(loc).getChar() != nextChar) {
            loc++;
          }
          // If no matching node exists, return false
          if (loc == cur.getChars().size() ||
              cur.getChars().get(loc).getNext() == null) {
            return false;
          }
        }

        cur = cur.getChars().get(loc).getNext();
      }

      // Check the last character
      if (word.length() != 0) {
        char nextChar = word.charAt(word.length() - 1);
        loc = nextChar - 97;
        if (0 > loc || loc >= 26) { // If we used the tricky trick, fall back
          loc = 26;
          while (loc < cur.getChars().size() && cur.getChars().get(loc).getChar() != nextChar) {
            loc++;
          } // Search for matching node
        }

        return loc < cur.getChars().size() && cur.getChars().get(loc) != null &&
               cur.getChars().get(loc).isEnd();
      } else {
        return true;
      }
    }

    public boolean isPrefix(String word) {
      word = word.toLowerCase();

      int loc = 0;
      Trie cur = this;

      int size = word.length();
      for (int i = 0; i < size; i++) {
        char nextChar = word.charAt(i);
        loc = nextChar - 97;

        if (0 <= loc && loc < 26) { // Most chars are in this range
          if (cur.getChars().get(loc) == null ||
              (i != size - 1 && cur.getChars().get(loc).getNext() == null)) {
            return false;
          }
        } else {
          loc = 26;
          // Try to find a match
          while (loc < cur.getChars().size() && cur.getChars().get(loc).getChar() != nextChar) {
            loc++;
          }
          // If none exists, return false
          if (loc == cur.getChars().size() ||
              (i != size - 1 && cur.getChars().get(loc).getNext() == null)) {
            return false;
          }
        }

        cur = cur.getChars().get(loc).getNext();
      }
      return true;
    }

    private ArrayList<elem> getChars() {
      return chars;
    }

    private class elem {

      private boolean end;
      private char c;
      private Trie next;

      private elem(char c, boolean end) {
        this.c = c;
        this.end = end;
        if (!end) {
          this.next = new Trie();
        }
      }

      private char getChar() {
        return c;
      }

      private boolean isEnd() {
        return end;
      }

      private Trie getNext() {
        return next;
      }

      private void setEnd(boolean val) {
        end = val;
      }

      private void addNext() {
        next = new Trie();
      }
    }
  }

  // Light class to hold the word and how long ago it was seen (in characters)
  private static class Word {

    private Word(String str, int last) {
      word = str;
      fromLast = last;
    }

    private Word(String str) {
      word = str;
    }

    private Word() {
      word = "";
    }

    private String word;
    private int fromLast;

    public String getWord() {
      return word;
    }

    public int fromLast() {
      return fromLast;
    }

    @Override
    public String toString() {
      return word + " " + fromLast;
    }

  }
}
