package edu.cmu.casos.automap;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Stack;

/**
 * A simple class for reading Penn TreeBank parse trees and converting them
 * to Tree objects.<br>
 * <br>
 * This class is instantiated with a Reader and readTree() returns the next Tree
 * object in the Reader.
 * 
 */
public class PTBTreeReader {
	private Tree<String> tree = null;

	private Stack<Tree<String>> stack;

	private Reader reader;

	private PTBTokenizer tokenizer = null;

	private static final String LPAREN = "(";

	private static final String RPAREN = ")";

	/**
	 * Initialization stage.
	 * 
	 * @param reader
	 *            to read from.
	 */
	public PTBTreeReader(Reader reader) {
		this.reader = reader;
		stack = new Stack<Tree<String>>();
	}

	public static Tree<String> readTree(Reader reader) throws IOException {
		PTBTreeReader ptbReader = new PTBTreeReader(reader);
		return ptbReader.readTree();
	}

	/**
	 * Reads the next parse-tree from the input and converts it.<br>
	 * <br>
	 * The method of conversion is by creating a stack of subtrees.<br>
	 * <br>
	 * New subtree/children links are established when a left paren is found.
	 * 
	 * @return the next tree in the input.
	 * @throws IOException
	 */
	public Tree<String> readTree() throws IOException {
		// One tokenizer is kept for the shared reader, and it, the stack and the current tree
		// persist from earlier calls.
		if (tokenizer == null)
			tokenizer = new PTBTokenizer(reader);
		while (tokenizer.hasNext()) {
			String token = tokenizer.next();
			if ((token).equals(LPAREN)) {
				String peek = tokenizer.peek();
				// An unlabeled node (two left parens in a row) gets a null label.
				String word = (peek.equals(LPAREN)) ? null : tokenizer.next();
				if (RPAREN.equals(word))
					continue;
				Tree<String> subTree = new Tree<String>(word);
				// The first node becomes the root; later nodes are attached to the current tree,
				// which is pushed so a right paren can return to it.
				if (stack.isEmpty()) {
					stack.push(subTree);
				} else {
					tree.addChild(subTree);
					stack.push(tree);
				}
				tree = subTree;
			} else if ((token).equals(RPAREN)) {
				// A right paren with an empty stack returns the current tree unchanged, e.g. for
				// stray closing parens.
				if (stack.isEmpty()) {
					return tree;
				}
				tree = stack.pop();
				// Popping back to the bottom entry means the outermost node has closed, so the
				// whole tree is returned.
				if (stack.isEmpty()) {
					return tree;
				}
			} else {
				// Leaf tokens seen before any left paren are ignored.
				if (stack.isEmpty())
					continue;
				tree.addChild(new Tree<String>(token));
			}
		}
		return tree;
	}

	/**
	 * Adjusted StreamTokenizer for Penn Tree Bank files.  Fall back on so that readTree()
	 * does not need to do everything on its own.<br>
	 * <br>
	 * Specifically, there is a "fake" LL parsing method available through
	 * peek(). 
	 * 
	 */
	public class PTBTokenizer extends StreamTokenizer {
		private String nextToken;

		private boolean hasNext;

		public PTBTokenizer(Reader source) {
			super(source);
			// Parens are left out of the word ranges, so each one comes back as a single-character
			// token.
			this.resetSyntax();
			this.wordChars('!', '\'');
			this.wordChars('*', '~');
			this.whitespaceChars(0, ' ');
			this.nextToken = null;
			// Primes the one-token lookahead so peek() and hasNext() are valid before the first
			// next().
			this.next();
		}

		/**
		 * Obtains the next token in the input stream; returns null if the
		 * end-of-stream has been reached.
		 * 
		 * @return
		 */
		public String next() {
			String token = nextToken;
			try {
				super.nextToken();
			} catch (IOException e) {
				hasNext = false;
				return null;
			}
			switch (ttype) {
			case StreamTokenizer.TT_EOF:
				this.nextToken = null;
				hasNext = false;
				break;
			case StreamTokenizer.TT_NUMBER:
				this.nextToken = nval + "";
				hasNext = true;
				break;
			case StreamTokenizer.TT_WORD:
				this.nextToken = sval;
				hasNext = true;
				break;
			default:
				// Any other character, such as a paren, is returned as a one-character string.
				this.nextToken = (char) ttype + "";
				hasNext = true;
			}
			return token;
		}

		/**
		 * Obtains what will be the next token from next() without altering the
		 * input stream.
		 * 
		 * @return
		 */
		public String peek() {
			return nextToken;
		}

		public boolean hasNext() {
			return hasNext;
		}
	}
}
