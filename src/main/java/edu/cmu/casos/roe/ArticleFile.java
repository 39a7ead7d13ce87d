package edu.cmu.casos.roe;

import java.util.ArrayList;

/**
 * This class is contains an ArrayList of all the Articles in the file along with another ArrayList of all excess text
 */
public class ArticleFile {
	/**
	 * Articles are kept in the order they are completed in the input.
	 */
	ArrayList<Article> artList;
	/**
	 * Holds lines read before the first Article heading.
	 */
	ArrayList<String> excessText;
	
	public ArticleFile(){
		artList = new ArrayList<Article>();
		excessText = new ArrayList<String>();
	}
	
	public void addArticle(Article art){
		artList.add(art);
	}
	
	public void addExcessText(String excessText){
		this.excessText.add(excessText);
	}
	
	public ArrayList<Article> getArticles(){
		return artList;
	}
	
	public ArrayList<String> getExcessText(){
		return excessText;
	}
}
