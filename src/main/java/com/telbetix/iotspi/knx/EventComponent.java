/*
 * Holds the configuration and runtime state of one KNX-package event: its direction (command,
 * input or output), address, default and previous values, data type, read policy, required event
 * name and value, and return variable names. The string setters map text tokens onto the int
 * constants and fall back to a default for unrecognised text. The static decode methods map codes
 * back to text. Instances are plain mutable holders, and arrays are stored and returned by
 * reference.
 */
package com.telbetix.iotspi.knx;

public class EventComponent {

	public static final int CMD=0;
	public static final int IN=1;
	public static final int OUT=2;
	
	/**
	 * Read-policy codes. The string setter maps unknown text to R_NEVER, and decIWhenReadEvt turns
	 * a code back into its token.
	 */
	public static final int R_ALLWAYS=10;
	public static final int R_ONSETDFT=20;
	public static final int R_ONCHGDFT=30;
	public static final int R_ONCNDVAR=40;
	public static final int R_NEVER=50;

	private int iType = IN;
	private String iAddress = "";
	private String iSolution = "";
	/**
	 * Starts as three null entries. setTipParCod replaces it with the caller's array, which may be
	 * of any length.
	 */
	private String[] iTipParCod = new String[3];
	private String iDftVal = "1";
	/**
	 * Kept in "main.sub" form with a three-digit sub part. setIDataType always updates this and
	 * iMainNumber together.
	 */
	private String iDataType = "0.000";
	private int iMainNumber = 0;
	private int iWhenReadEvt = R_ALLWAYS;
	private String iEvtReqName = "";
	private String iEvtReqValue = "";
	private String iPreviousVal = "";
	

	private boolean iActive = false;	

	/**
	 * Stays null until one of the setRetVars overloads is called.
	 */
	private String[] iRetVars = null;

	private String iEventId = "";
	private String iEventName = "";
	private String iEventDesc = "";
	private boolean iMsgRet = false;


	/**
	 * Only the event id is set here; every other field keeps its declared default.
	 */
	public EventComponent(String aEventId){
		iEventId = aEventId;		
	}



	/**
	 * @return Returns the Type.
	 */
	public int getIType() {
		return iType;
	}
	/**
	 * @param aType The Type to set.
	 */
	public void setIType(int aType) {
		iType = aType;
	}
	
	public void setIType(String aType) {
		// Any text other than IN or OUT, including null, selects CMD.
		if ("IN".equalsIgnoreCase(aType)) setIType(IN);
		else if ("OUT".equalsIgnoreCase(aType)) setIType(OUT);
		else setIType(CMD);
	}	

	/**
	 * @return Returns the Address.
	 */
	public String getIAddress() {
		return iAddress;
	}
	/**
	 * @param address The Address to set.
	 */
	public void setIAddress(String address) {
		iAddress = address;
	}

	public String[] getTipParCod() {
		return iTipParCod;
	}

	public void setTipParCod(String[] tipParCod) {
		iTipParCod = tipParCod;
	}

	/**
	 * @return Returns the default value.
	 */
	public String getIDftValue() {
		return iDftVal;
	}
	/**
	 * @param aDftVal The Default value to set.
	 */
	public void setIDftValue(String aDftVal) {
		iDftVal = aDftVal;
	}
	
	/**
	 * @return Returns the data type.
	 */
	public String getIDataType() {
		return iDataType;
	}
	
	public int getIMainNumber() {
		return iMainNumber;
	}

	public void setIDataType(int aDataType) {
		try
		{
			// The value is split into thousands and remainder, so 9001 becomes main 9 and sub 1,
			// stored as "9.001".
			int vMgl = aDataType / 1000;
			int vUnit = aDataType % 1000;
			iDataType = vMgl + "." + String.format("%03d", vUnit);
			iMainNumber = vMgl;
		} catch (Exception vEx) {
			iDataType = "0.000";
			iMainNumber = 0;
			vEx.printStackTrace();
		}
	}	
	
	public void setIDataType(String aDataType) {
		try
		{
			// Requires exactly two dot-separated parts, otherwise the catch resets to "0.000". The
			// sub part is left-padded and cut to its last three digits: "1.1" becomes "1.001" and
			// "5.1234" becomes "5.234". A non-numeric main part, or a null argument, also ends in
			// the catch, which resets both fields.
			String[] vParts = aDataType.split("\\.");
			if (vParts.length != 2) throw new Exception("Tipo di dato non corretto");
			String vFormat = "000" + vParts[1];
			vFormat = vFormat.substring(vFormat.length() - 3);
			iDataType = vParts[0] + "." + vFormat;
			iMainNumber = Integer.parseInt(vParts[0]);
		} catch (Exception vEx) {
			iDataType = "0.000";
			iMainNumber = 0;
			vEx.printStackTrace();
		}
	}
	
	/**
	 * @return Returns the iSolution.
	 */
	public String getISolution() {
		return iSolution;
	}
	/**
	 * @param solution The iSolution to set.
	 */
	public void setISolution(String solution) {
		iSolution = solution;
	}
	
	
	/**
	 * @return Returns the EvtName.
	 */
	public String getIEventName() {
		return iEventName;
	}
	/**
	 * @param eventName The iEventName to set.
	 */
	public void setIEventName(String eventName) {
		iEventName = eventName;
	}

	public int getIWhenReadEvt() {
		return iWhenReadEvt;
	}
	
	public void setIWhenReadEvt(int aWhenReadEvt) {
		iWhenReadEvt = aWhenReadEvt;
	}
	

	
	public void setIWhenReadEvt(String aWhenReadEvt) {
		// Unrecognised or null text selects R_NEVER.
		if ("ALLWAYS".equalsIgnoreCase(aWhenReadEvt)) setIWhenReadEvt(R_ALLWAYS);
		else if ("ONCHGDFT".equalsIgnoreCase(aWhenReadEvt)) setIWhenReadEvt(R_ONCHGDFT);
		else if ("ONCNDVAR".equalsIgnoreCase(aWhenReadEvt)) setIWhenReadEvt(R_ONCNDVAR);
		else if ("ONSETDFT".equalsIgnoreCase(aWhenReadEvt)) setIWhenReadEvt(R_ONSETDFT);
		else setIWhenReadEvt(R_NEVER); 
	}	
	
	
	/**
	 * @return Returns the iEvtReqName.
	 */
	public String getIEvtReqName() {
		return iEvtReqName;
	}
	/**
	 * @param evtReqName The iEvtReqName to set.
	 */
	public void setIEvtReqName(String evtReqName) {
		iEvtReqName = evtReqName;
	}	

	/**
	 * @return Returns the iPreviousVal.
	 */
	public String getIPreviousVal() {
		return iPreviousVal;
	}
	/**
	 * @param aPreviousVal The iPreviousVal to set.
	 */
	public void setIPreviousVal(String aPreviousVal) {
		iPreviousVal = aPreviousVal;
	}	
	
	/**
	 * @return Returns the iEvtReqValue.
	 */
	public String getIEvtReqValue() {
		return iEvtReqValue;
	}
	/**
	 * @param evtReqValue The iEvtReqValue to set.
	 */
	public void setIEvtReqValue(String evtReqValue) {
		iEvtReqValue = evtReqValue;
	}

	public String getIEventDesc() {
		return iEventDesc;
	}

	public void setIEventDesc(String aDesc) {
		iEventDesc = aDesc;
	}


	public String[] getRetVars() {
		return iRetVars;
	}

	public void setRetVars(String[] aRetVars) {
		iRetVars = aRetVars;
	}	
	
	public void setRetVars(String aRetString) {
		// Null is treated as empty, which yields a one-element array holding an empty string.
		// Trailing empty fields are dropped by split, so "a;b;;" gives two names.
		if (aRetString == null) aRetString = "";
		String[] vRetVars = aRetString.split(";");
		setRetVars(vRetVars);		
	}	

	
	
	/**
	 * Any code outside the five constants decodes to "NOT DEF.".
	 */
	public static String decIWhenReadEvt(int aWhenReadEvt) {
		if (aWhenReadEvt == R_NEVER ) return "NEVER";
		if (aWhenReadEvt == R_ALLWAYS ) return "ALLWAYS";
		if (aWhenReadEvt == R_ONCHGDFT ) return "ONCHGDFT";
		if (aWhenReadEvt == R_ONCNDVAR ) return "ONCNDVAR";
		if (aWhenReadEvt == R_ONSETDFT ) return "ONSETDFT";
		return "NOT DEF.";
	}

	/**
	 * CMD has no branch here, so it decodes to "NO DEFINED" like any unknown code.
	 */
	public static String decIType(int aType) {
		if (aType == IN) return "IN";
		if (aType == OUT) return "OUT";
		return "NO DEFINED";
	}	

	public boolean isIActive() {
		return iActive;
	}

	public void setIActive(boolean active) {
		iActive = active;
	}

	@Override
	public String toString() {
		// With the default empty name and description this returns just "-".
		return iEventName + "-" + iEventDesc;
	}

	public boolean getIsMsgRet() {
		return iMsgRet;
	}

	/**
	 * Only assigns the flag, but callers must still handle the declared Exception.
	 */
	public void setIsMsgRet(boolean aMsgRet) throws Exception{
		iMsgRet = aMsgRet;
	}
}
