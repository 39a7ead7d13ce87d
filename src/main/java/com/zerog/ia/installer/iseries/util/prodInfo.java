package com.zerog.ia.installer.iseries.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.data.ProgramCallDocument;

public class prodInfo {

	private final String ANY = "*ANY";
	private String productID;
	private String productOption;
	/**
	 * Defaults to *ANY until setMinVRM is called.
	 */
	private String minVRM = ANY;
	private boolean installed;
	private String installedVRM;
	private String primLang;
	private String loadedState;
	private final String pcmlFile = "com.zerog.ia.installer.iseries.util.prodInfo";
	private ProgramCallDocument pcmlDoc;
	private static final String CLASSNAME = "prodInfo";
	
	public prodInfo() {
		
	}
	
	public prodInfo(String prodID){
		this();
		setProductID(prodID);
	}
	
	public prodInfo(String prodID, String prodOpt) {
		this(prodID);
		setProductOption(prodOpt);
	}
	
	public prodInfo(String prodID, String prodOpt, String minVRM) {
		this(prodID, prodOpt);
		setMinVRM(minVRM);
	}
	
	public static void main(String[] args) {
		try {
			prodInfo prod = new prodInfo("5722JV1", "*BASE");
			prod.retrieveInfo();
			System.out.println("Checking for " + prod.getProductID() 
				+" option " + prod.getProductOption() + " release " + prod.getMinVRM());
			System.out.println(prod.isInstalled());
			
			prod.setProductID("5733WA4");
			prod.setProductOption("*base");
			prod.setMinVRM("V4R0M0");
			System.out.println("Checking for " + prod.getProductID() 
				+ " option " + prod.getProductOption() + " release " + prod.getMinVRM());
			if (prod.retrieveInfo()){
				System.out.println(prod.isInstalled());
				if (prod.isInstalled()){
					System.out.println(prod.getInstalledVRM());
				}
			}
		}//try
		catch(Throwable e){
			e.printStackTrace();
		}//catch(Throwable e)
		System.exit(0);
	}
	
	
	//retrieves all the info about the product provided
	public boolean retrieveInfo() {
		String thisMethod = "retrieveInfo";
		try {
			installed = makeSZCall();
			// A product that is not found or not fully loaded also returns false here, the same as
			// an error.
			if (!installed) return false;
		}//try
		
		catch (Exception e){
			//error retrieving the information.
			return false;
		}//catch (Exception e)
		return true;
	}//retrieveInfo
	
	private static void debugMsg(String msg) {
	    System.out.println("debug: " + msg);
   }
	
	private boolean makeSZCall() throws Exception {
		String thisMethod = "makeSZCall";
		boolean foundIt = false;
		
		try {
			i5OSObjectCoord i5 = new i5OSObjectCoord();
			AS400 sys = i5OSObjectCoord.getAS400Object();
			pcmlDoc = new ProgramCallDocument(sys, pcmlFile);
			
			//Set the key value
			pcmlDoc.setIntValue("szprdinf.lengthOfParm1", pcmlDoc.getOutputsize("szprdinf.returnedInfo"));
			pcmlDoc.setValue("szprdinf.product.productID", this.getProductID());
			pcmlDoc.setValue("szprdinf.product.vrm", "*ONLY");
			
			// The option is sent as four characters: "*BASE" becomes "0000", "0001" is kept, "1"
			// becomes "0001", and "12" becomes "0012".
			if (productOption.compareTo("*BASE") == 0) pcmlDoc.setValue("szprdinf.product.option", "0000");
			else if(productOption.startsWith("00")) pcmlDoc.setValue("szprdinf.product.option", productOption);
			else if(productOption.length()<2) pcmlDoc.setValue("szprdinf.product.option", "000"+productOption);
			else pcmlDoc.setValue("szprdinf.product.option", "00"+productOption);
			
			// call the program
			if (pcmlDoc.callProgram("szprdinf"))
			{
				// Display the results
				installedVRM = (String)pcmlDoc.getValue("szprdinf.returnedInfo.vrm");
				primLang = (String)pcmlDoc.getValue("szprdinf.returnedInfo.primLang");
				loadedState = (String)pcmlDoc.getValue("szprdinf.returnedInfo.loadState");
				debugMsg(" in makeSZCall of prodInfo :: installedVRM : "+installedVRM);
				debugMsg(" in makeSZCall of prodInfo :: primLang : "+primLang);
				debugMsg(" in makeSZCall of prodInfo :: loadedState : "+loadedState);
				
				// The product counts as installed only when the returned load state is "90" and,
				// when a minimum release was set, the installed release is not older than it.
				if (loadedState.equals("90")) foundIt = true;
				if (foundIt && !ANY.equals(minVRM) && installedVRM.trim().toUpperCase().compareTo(minVRM) < 0) foundIt = false;
			}
			else // the program returned failure
			{
				// Show which messages the system returned
				AS400Message[] messageList = pcmlDoc.getMessageList("szprdinf");
				for (int i = 0; i < messageList.length; ++i)
				{
					// Show each message
					debugMsg(" in makeSZCall of prodInfo: msgText" + messageList[i].getText());	
					//TODO: Handle the message depending on the message ID
					if (!messageList[i].getID().equals("CPF0C1F")) {}
				}
			}
			
		}// try {
		catch (Exception e){
			e.printStackTrace();
			// The trace is printed and the exception rethrown; retrieveInfo turns it into a false
			// result.
			throw e;
			
		}//catch (Exception e){
		
		return foundIt;
	}//makeSZCall
	


	/**
	 * @param productID The productID to set.
	 */
	public void setProductID(String productID) {
		// The ID is stored in upper case, so "5733wa4" and "5733WA4" are treated the same. A null
		// ID throws NullPointerException.
		this.productID = productID.toUpperCase();
	}

	/**
	 * @param productOption The productOption to set.
	 */
	public void setProductOption(String productOption) {
		// "*BASE" is matched in any case and stored in upper case, the form makeSZCall compares
		// against.
		if (productOption.toUpperCase().equals("*BASE")) this.productOption = "*BASE";
		else 
			if (productOption.length() == 4) {				
				int i = productOption.lastIndexOf(0);
				if (i != 4) this.productOption = productOption.substring( i+1, 4);
				else this.productOption = productOption.substring(3, 4);
			}
			else this.productOption = productOption;
	}

	/**
	 * @param minVRM The minVRM to set.
	 */
	public void setMinVRM(String minVRM) {
		// Stored in upper case, for example "v4r0m0" becomes "V4R0M0".
		this.minVRM = minVRM.toUpperCase();
	}

	/**
	 * @return Returns the productID.
	 */
	public String getProductID() {
		return productID;
	}
	/**
	 * @return Returns the productOption.
	 */
	public String getProductOption() {
		return productOption;
	}
	/**
	 * @return Returns the minVRM.
	 */
	public String getMinVRM() {
		return minVRM;
	}
	/**
	 * @return Returns the installed.
	 */
	public boolean isInstalled() {
		return installed;
	}
	/**
	 * @return Returns the installedVRM.
	 */
	public String getInstalledVRM() {
		return installedVRM;
	}
	/**
	 * @return Returns the primLang.
	 */
	public String getPrimLang() {
		return primLang;
	}
}
