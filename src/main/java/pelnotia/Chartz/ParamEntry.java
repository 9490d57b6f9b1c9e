/*
 * Holds one chart parameter: a short identifier, a full display name, and an optional default
 * value that the two-argument constructor leaves null; toString returns only the display name.
 */
package pelnotia.Chartz;

public class ParamEntry {
	
	public String sName;
	public String fName;
	public String dValue;
	
	ParamEntry(String sIdentifier, String paramFullName, String paramDefaultValue){
		
		sName = sIdentifier;
		fName = paramFullName;
		dValue = paramDefaultValue;
	}
	ParamEntry(String sIdentifier, String paramFullName){
		
		sName = sIdentifier;
		fName = paramFullName;
		dValue = null;
	}
	
	@Override
	public String toString(){
		
		return fName;
	}
	
}
