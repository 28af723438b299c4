/*
 * Base for data with an XML form. Subclasses supply the DTD text, write themselves under a parent
 * element in BuildDocument, and read themselves from a root element.
 */
package Experience.Lib.API;

import Experience.Lib.Exceptions.ExpException;

import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Dato descritto in XML: ReadXML legge il documento e passa la radice a ReadDocument.
 */
public abstract class XMLDTDData
{
	protected abstract String GetDTD();

	protected abstract void BuildDocument(Document doc, Element parent) throws ExpException;

	protected abstract void ReadDocument(Element root) throws ExpException;

	public void ReadXML(Reader oReader) throws ExpException
	{
		try
		{
			Document oDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(oReader));
			ReadDocument(oDoc.getDocumentElement());
		}
		catch (ExpException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ExpException("XML non valido: " + e.getMessage());
		}
	}
}
