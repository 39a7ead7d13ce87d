/*
 * Groups tab-separated token lines into Sentence objects, and a blank line ends each sentence.
 * parse returns a lazy Iterable whose iterators all read from the same input, so a second
 * iteration continues where the first one stopped. getNext returns null once no words remain.
 */
package edu.cmu.casos.automap.reltypes.io;

import edu.cmu.casos.automap.reltypes.EntitySpan;
import edu.cmu.casos.automap.reltypes.Sentence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SentenceCandidateParser {
	
	
	public static Iterable<Sentence> parse(final Iterator<String> input) {
		return new Iterable<Sentence>(){
			@Override
			public Iterator<Sentence> iterator() {
				return new SentenceCandidateIterator(input);
			}
		};
	}

	private static class SentenceCandidateIterator implements
			Iterator<Sentence> {
		private Iterator<String> input;
		private Sentence nextItem = null;;

		public SentenceCandidateIterator(Iterator<String> input) {
			super();
			this.input = input;
		}

		/**
		 * Reads a whole sentence here, so each hasNext must be followed by exactly one next; a
		 * second hasNext would consume a sentence.
		 */
		@Override
		public boolean hasNext() {
			nextItem = getNext(input);
			return nextItem != null;
		}

		@Override
		public Sentence next() {
			return nextItem;
		}

		@Override
		public void remove() {
		}

	}

	/**
	 * Each non-blank line needs a word, a POS tag and a noun-phrase tag, and may carry a fourth
	 * entity tag. StringUtils.split merges adjacent tabs.
	 */
	private static Sentence getNext(Iterator<String> input) {
		boolean read = false;
		List<String> words = new ArrayList<String>();
		List<String> posTags = new ArrayList<String>();
		List<String> NounPhraseTags = new ArrayList<String>();
		List<EntitySpan> spans = new ArrayList<EntitySpan>();
		EntitySpan currentEntity = null;
		String currentStartTag = null;
		int wordPos = 0;
		while (!read) {
			String line;
			if (!input.hasNext()) {
				read = true;
				break;
			}
			line = input.next();
			String[] parts = StringUtils.split(line,'\t');
			// Blank lines before any word are skipped; the first blank line after words ends the
			// sentence.
			if (parts.length == 0
					|| parts[0].length() == 0) {
				read = words.size() > 0;
				continue;
			}
			words.add(parts[0]);
			posTags.add(parts[1]);
			NounPhraseTags.add(parts[2]);
			if (parts.length == 4) {
				// The text after the tag's first two characters is the entity type. S-PER at word
				// 3 adds the span PER 3..3, a B- tag opens a span that an E- tag closes, and other
				// tags are ignored.
				switch (parts[3].charAt(0)) {
				case 'S':
					currentStartTag = parts[3].substring(2);
					spans.add(new EntitySpan(currentStartTag, wordPos,
							wordPos));
					break;
				case 'B':
					currentStartTag = parts[3].substring(2);
					currentEntity = new EntitySpan(currentStartTag);
					currentEntity.setStart(wordPos);
					break;
				case 'E':
					assert (currentEntity != null);
					currentEntity.setEnd(wordPos);
					spans.add(currentEntity);
					break;
				default:
					break;
				}
			}
			wordPos++;
		}

		if (words.size() > 0)
			return new Sentence(words, posTags, NounPhraseTags, spans);

		return null;
	}

}
