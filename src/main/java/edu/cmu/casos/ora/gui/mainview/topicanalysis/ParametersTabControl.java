/*
 * Builds a tab pane offering the LSA and LDA parameter forms. The selected tab tells which method
 * runs, and each getter reads its own form whichever tab is showing.
 */
package edu.cmu.casos.ora.gui.mainview.topicanalysis;

import javax.swing.JTabbedPane;

public class ParametersTabControl extends JTabbedPane
{
	private LsaParametersControl lsa;
	private LdaParametersControl lda;
	
	public ParametersTabControl()
	{
		lsa = new LsaParametersControl();
		lda = new LdaParametersControl();
	
		addTab("Latent Semantic Analysis", lsa);
		addTab("Latent Dirichlet Allocation", lda);
	}
	
	public boolean isSelectedLsa()
	{
		// Compares against the form instance itself, so no separate flag is kept.
		return getSelectedComponent() == lsa;
	}
	
	public TopicAnalysisParameters getLsaParameters()
	{
		return lsa.getParameters();
	}
	
	public boolean isSelectedLda()
	{
		return getSelectedComponent() == lda;
	}
	
	public TopicAnalysisParameters getLdaParameters()
	{
		return lda.getParameters();
	}
}
