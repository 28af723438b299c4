/*
 * Keeps a registry of named, typed settings (string, integer or boolean). A caller first declares
 * each setting with a default, then fills the settings from a key=value text file, or reads and
 * writes them by name. Names are matched ignoring case everywhere, and a second declaration of the
 * same name is refused. Each getter and setter throws ExpException when the name is unknown or its
 * declared type differs. readFile only updates names already declared, so declarations must come
 * first; lines for undeclared names are ignored.
 */
package Experience.Lib.Util;

import Experience.Lib.Exceptions.ExpException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class GeneralAttributes
{

	/**
	 * Entries are kept in declaration order and every lookup scans them linearly. Because the add
	 * methods refuse duplicate names ignoring case, at most one entry matches a name.
	 */
	private Vector<Attribute> m_vctAttr = new Vector<Attribute>();
	
	
	
	
	
	
	/**
	 * Registers a string setting whose default is the empty string. Returns -1 and changes nothing
	 * if an equal name ignoring case exists; otherwise returns 0.
	 */
	public int addStringProperty(String _strProperty)
	{
		
		for (Attribute aAttr : m_vctAttr) if (aAttr.strNome.equalsIgnoreCase(_strProperty)) return -1; // già registrata
		
		
		m_vctAttr.add(new Attribute(_strProperty,""));
		
		return 0;
	}
	
	/**
	 * Same contract as addStringProperty; the default value is -1.
	 */
	public int addIntProperty(String _strProperty)
	{
		
		for (Attribute aAttr : m_vctAttr) if (aAttr.strNome.equalsIgnoreCase(_strProperty)) return -1; // già registrata
		
		
		m_vctAttr.add(new Attribute(_strProperty,-1));
		
		return 0;
	}
	
	/**
	 * Same contract as addStringProperty; the default value is false.
	 */
	public int addBooleanProperty(String _strProperty)
	{
		
		for (Attribute aAttr : m_vctAttr) if (aAttr.strNome.equalsIgnoreCase(_strProperty)) return -1; // già registrata
		
		
		m_vctAttr.add(new Attribute(_strProperty,false));
		
		return 0;
	}
	
	
	public final String getStringProperty(String _strNome) throws ExpException
	{
		int i;
		
		// The empty-bodied loop stops at the first name match. When nothing matches it ends with i
		// equal to the size, and the next check turns that into an exception.
		for (i=0;i<m_vctAttr.size() && m_vctAttr.get(i).strNome.equalsIgnoreCase(_strNome)==false;i++);
		
		if(i==m_vctAttr.size()) throw new ExpException("GeneralAttributes.getStringProperty : proprietà non presente: "+_strNome);
		
		if(m_vctAttr.get(i).Type!=AttributeType.STRING) throw new ExpException("GeneralAttributes.getStringProperty : propriet' non di tipo STRING");
		
		return (String)m_vctAttr.get(i).Value;	
	}
	
	public final int getIntegerProperty(String _strNome) throws ExpException
	{
		int i;
		
		for (i=0;i<m_vctAttr.size() && m_vctAttr.get(i).strNome.equalsIgnoreCase(_strNome)==false;i++);
		
		if(i==m_vctAttr.size()) throw new ExpException("GeneralAttributes.getIntegerProperty : propriet' non presente: "+_strNome);
		
		if(m_vctAttr.get(i).Type!=AttributeType.INTEGER) throw new ExpException("GeneralAttributes.getIntegerProperty : propriet' non di tipo INTEGER");
		
		// INTEGER entries only ever receive Integer values, from the constructor, the setter or
		// readFile, so once the type check passes the cast and unboxing succeed.
		return (Integer)m_vctAttr.get(i).Value;
		
	}
	
	public final boolean getBooleanProperty(String _strNome) throws ExpException
	{
		int i;
		
		for (i=0;i<m_vctAttr.size() && m_vctAttr.get(i).strNome.equalsIgnoreCase(_strNome)==false;i++);
		
		if(i==m_vctAttr.size()) throw new ExpException("GeneralAttributes.getBooleanProperty : proprietà non presente: "+_strNome);
		
		if(m_vctAttr.get(i).Type!=AttributeType.BOOLEAN) throw new ExpException("GeneralAttributes.getBooleanProperty : proprietà non di tipo BOOLEAN");
		
		return (Boolean)m_vctAttr.get(i).Value;
	}
	
	
	
	
	
	public void setStringProperty(String _strNome, String _Value) throws ExpException
	{
		
		int i;
		
		for (i=0;i<m_vctAttr.size() && m_vctAttr.get(i).strNome.equalsIgnoreCase(_strNome)==false;i++);
	
		if(i==m_vctAttr.size()) throw new ExpException("GeneralAttributes.setStringProperty : proprietà non presente");
		
		if(m_vctAttr.get(i).Type!=AttributeType.STRING) throw new ExpException("GeneralAttributes.setStringProperty : propriet non di tipo STRING");
		
		// _Value is stored as given, so a null here makes getStringProperty return null.
		m_vctAttr.get(i).Value = _Value;
	}
		
	public void setIntegerProperty(String _strNome, int _value) throws ExpException
	{
		
		int i;
		
		for (i=0;i<m_vctAttr.size() && m_vctAttr.get(i).strNome.equalsIgnoreCase(_strNome)==false;i++);
	
		if(i==m_vctAttr.size()) throw new ExpException("GeneralAttributes.setIntegerProperty : proprietà non presente");
		
		if(m_vctAttr.get(i).Type!=AttributeType.INTEGER) throw new ExpException("GeneralAttributes.setIntegerProperty : proprietà non di tipo INTEGER");
		
		m_vctAttr.get(i).Value = new Integer(_value);
		
	}
		
	public void setBooleanProperty(String _strNome, boolean _value) throws ExpException
	{

		int i;
		
		for (i=0;i<m_vctAttr.size() && m_vctAttr.get(i).strNome.equalsIgnoreCase(_strNome)==false;i++);
	
		if(i==m_vctAttr.size()) throw new ExpException("GeneralAttributes.setBooleanProperty : proprietà non presente");
		
		if(m_vctAttr.get(i).Type!=AttributeType.BOOLEAN) throw new ExpException("GeneralAttributes.setBooleanProperty : proprietà non di tipo BOOLEAN");
		
		m_vctAttr.get(i).Value = new Boolean(_value);
		
	}
	
	
	/**
	 * Returns the number of file lines applied, -1 if the file cannot be opened, -2 if reading
	 * fails and -3 if closing fails. A line is used only when splitting on '=' gives exactly two
	 * parts. So 'a=b=c' and 'a=' are skipped, while 'Port = 80' sets Port to 80 after trimming.
	 */
	public int readFile(String _strFileName)
	{

		BufferedReader br =null;
		
		int iNumAttr = 0;
		
		try 
		{
			br = new BufferedReader(new FileReader(_strFileName));
		}
		catch (FileNotFoundException e) 
		{
			return -1;
		}
		
		
	
		     try 
		     {
				String strLine;
		    	while ((strLine = br.readLine()) != null) 
		    	{
		    		
		    		
		    		String[] tokens = strLine.split("=");
		    		
		    		if(tokens.length==2)
		    		{		    		
		    			String TAG = tokens[0].trim();
		    			String Value = tokens[1].trim();
		    			
		    			Iterator<Attribute> iter = m_vctAttr.iterator();
		    			
		    			while(iter.hasNext())
		    			{
		    				Attribute aAttr = iter.next();
		    				
		    				if(aAttr.strNome.equalsIgnoreCase(TAG))
		    				{
		    					
		    					switch(aAttr.Type)
		    					{
		    						case INTEGER:
		    							// A non-numeric value makes new Integer throw
		    							// NumberFormatException. That exception is not an
		    							// IOException, so it leaves readFile after the finally
		    							// block closes the reader.
		    							aAttr.Value = new Integer(Value);
		    							
		    							break;
		    							
		    						case STRING:
		    							aAttr.Value = Value;
		    							
		    							break;
		    							
		    						case BOOLEAN:
		    							
		    							// 1 and 0 are mapped to true and false first. new Boolean
		    							// then yields true only for 'true' ignoring case, so a
		    							// value such as 'yes' becomes false.
		    							if(Value.equals("1")) Value = "true";
		    							if(Value.equals("0")) Value = "false";
		    							
		    							aAttr.Value = new Boolean(Value);
		    							
		    							break;
		    					}
		    					
		    					
		    					// The count rises once per applied line, so a key repeated in the
		    					// file is counted each time and its last value is kept.
		    					iNumAttr++;
		    					
		    				}
		    			}
		    			
		    			
		    			
		    		}
		    		
		    		
		    		
		    		
		            
		        }
		     }
		     catch (IOException e)
		     {
		    	 
		    	 try {
					br.close();
				} catch (IOException e1) {
					return -3; // file non chiuso!
				}
		    	 
		    	 return -2; // file illeggibile
		    	}
		     finally 
		     {
		    	 try {
		    		 br.close();
		    		 } 
		    	 	 catch (IOException e) {
		    		 return -3; // file non chiuso!!
		    	 }
		     	}
		     
		
		     return iNumAttr;		
	}
	
	
	private enum AttributeType
	{
		INTEGER,
		STRING,
		BOOLEAN
	}
	
	/**
	 * Type is fixed by the constructor used and never changes. Value holds the matching kind: a
	 * String (possibly null), an Integer or a Boolean.
	 */
	private class Attribute
	{
		public Attribute(String _NomeAttr, String _Stringa)
		{
			strNome=_NomeAttr;
			Value = _Stringa;
			Type = AttributeType.STRING;	
		}
		
		
		public Attribute(String _NomeAttr, boolean _bool)
		{
			strNome=_NomeAttr;
			Value = new Boolean(_bool);
			Type = AttributeType.BOOLEAN;	
		}
		
		
		public Attribute(String _NomeAttr, int _Intero)
		{
			strNome=_NomeAttr;
			Value = new Integer(_Intero);
			Type = AttributeType.INTEGER;	
		}
		
	
		private String strNome;
		private  AttributeType Type;
		private Object Value;
		
		
	}
	
}
