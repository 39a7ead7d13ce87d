/*
 * A profile field that ties a JSON path to one of the Twitter roles in JSONTwitterField.
 * resolveParents splits a dotted path into parent names and a final field name.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class T2NJSONTwitterProfileField extends T2NProfileField {
	
	/**
	 * Roles a JSON field can take. toString returns the display label, so the label is what
	 * appears wherever the value is shown as text.
	 */
	enum JSONTwitterField {
		DEFAULT("Select..."),
		TWEETID("Tweet ID"),
		TEXT("Text"),
		AUTHOR("Author"),
		DATE("Date");
		
		private String name;
		
		
		
		JSONTwitterField(String name) {
			this.name = name;
		}
		
		public String toString() {
			return this.name;
		}		
		
	}
	
	JSONTwitterField field;
	
	public JSONTwitterField getField() {
		return field;
	}




	public T2NJSONTwitterProfileField(JSONTwitterField field, String path, Collection<String> parents) {
		super(path, parents);
		this.field = field;
	}
	

	
	
	/**
	 * Splits on a literal dot, escaped because split takes a regex. Trailing empty pieces are
	 * dropped, so "a." splits to ["a"] and is returned whole as a field with null parents. A path
	 * with no dot, such as "text", also gives null parents. "user.screen_name" gives parents
	 * [user] and field screen_name, and "a.b.c" gives parents [a, b] and field c.
	 */
	public static T2NFullyResolvedJSONField resolveParents(String path) {
		// . splits a dotted path into its parent names and the final field name
		List<String> parts = Arrays.asList(path.split("\\."));
		if (parts == null || parts.isEmpty() || parts.size() < 2) {
			return new T2NFullyResolvedJSONField(null, path);
		}
		String fieldName = parts.get(parts.size() - 1);
		ArrayList<String> parents = new ArrayList<String>();
		for (int i = 0; i < parts.size() - 1; i++) {
			parents.add(parts.get(i));
		}
		
		return new T2NFullyResolvedJSONField(parents, fieldName);
		
	}
	

}
