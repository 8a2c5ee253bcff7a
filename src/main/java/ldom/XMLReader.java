package ldom;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An XML reader constructs an LDOM document from an XML string or file.
 */
public class XMLReader extends DefaultHandler
{
	/**
	 *  The SAX parser used to parse the input
	 */
	
	private SAXParser parser;
	
	/**
	 * Construct an XML reader.
	 */
	
	public XMLReader() throws Exception
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX pass the namespace URI and local name, and some parsers
		// then leave qName empty, which startElement handles below.
		factory.setNamespaceAware(true);
		
		// Do not resolve external entities or load external DTDs
		
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		parser = factory.newSAXParser();
	}
	
	/**
	 * The document under construction.
	 */
	
	private Document document = null;
	
	/**
	 * The node currently under construction.
	 */
	
	private Node currentElement = null;
	
	/**
	 * The number of tokens in the document processed so far.
	 */
	
	private int nextPosition = 0;
	
	/**
	 * The most recently started element.  When an element is
	 * completed, this node is passed to it so that it can take
	 * over the relevant information.
	 */
	
	private Node mostRecentNode = null;
	
	/**
	 * Parse an XML string.
	 * 
	 * @param xml the XML string
	 * @return the parsed LDOM document
	 */
	
	public Document readString(String xml)
	{
		document = new Document(Origin.XML);
		// The document is the parent of the root element, so after the root element ends the
		// current node is the document again.
		currentElement = document;
		nextPosition = 0;
		try
		{
			parser.parse(new InputSource(new StringReader(xml)), this);
			return document;
		}
		catch (Exception e)
		{
			// Failures are recorded on the document rather than thrown, so callers must check the
			// returned document for errors.
			document.reportError("Unable to parse an XML document " +
				"due to: " + e);
			return document;
		}
		finally
		{
			// This runs after the return value is taken, so the caller still gets the document,
			// while callbacks arriving outside a read would find no document.
			nextPosition = 0;
			document = null;
		}
	}
	
	/**
	 * Parse an XML file.
	 * 
	 * @param filepath the path of the input XML file
	 * @return the parsed LDOM document
	 */
	
	public Document readFile(String filepath)
	{
		document = new Document(Origin.XML);
		currentElement = document;
		nextPosition = 0;
		try
		{
			parser.parse(new File(filepath), this);
			return document;
		}
		catch (Exception e)
		{
			document.reportError("Unable to parse an XML document " +
				"due to: " + e);
			return document;
		}
		finally
		{
			nextPosition = 0;
			document = null;
		}
	}
	
	/**
	 * Element handler.  This creates a new LDOM element node that
	 * becomes a child of the current element, makes the new node
	 * the current element, and creates an attribute node for each
	 * XML attribute.
	 */
	
	public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException
	{
		// Create an element.
		
		String name = qName;
		// Use the qualified name when present, else the local name, else an empty string, so the
		// element name is never null.
		if (name == null || name.isEmpty())
		{
			if (localName == null)
			{
				name = "";
			}
			else
			{
				name = localName;
			}
		}
		
		// Positions count tokens in document order: the element takes the next number and each of
		// its attributes and text pieces the following ones. For <a x="1">hi</a>, a=0, x=1, hi=2.
		currentElement = new Element(currentElement, nextPosition,
			uri, name);
		// Recorded here and handed to complete() when an element ends, so it is the last element
		// started anywhere inside it, not the element itself.
		mostRecentNode = currentElement;
		document.addElement(currentElement);
		nextPosition++;
		
		// Add attributes.
		
		for (int i = 0; i < attributes.getLength(); i++)
		{
			// Keep the fully qualified name
			
			name = attributes.getQName(i);
			String value = attributes.getValue(i);
			new ldom.Attribute(currentElement,
				nextPosition, attributes.getURI(i), name, value);
			nextPosition++;
		}
	}
	
	/**
	 * Finish an element.
	 */
	
	public void endElement(String uri, String localName, String name)
		throws SAXException
	{
		// Complete the current element, passing it the most
		// recently started element, and return to its parent
		
		currentElement.complete(mostRecentNode);
		currentElement = currentElement.getParent();
	}
	
	/**
	 * Character data handler
	 */
	
	public void characters(char[] chars, int start, int length)
		throws SAXException
	{
		// SAX may split one text run across several calls, so each non-blank trimmed piece becomes
		// its own text token; whitespace-only pieces take no position.
		String text = new String(chars, start, length).trim();
		if (text.isEmpty()) return;
		currentElement.addText(text, nextPosition);
		nextPosition++;
	}
	
	/**
	 * Logs warning messages
	 */
	
	public void warning(SAXParseException e)
	{
		// Warnings and recoverable errors are recorded and parsing continues.
		document.reportError("Warning while parsing an XML document: "
			+ e);
	}
	
	/**
	 * Logs error messages
	 */
	
	public void error(SAXParseException e)
	{
		document.reportError("Error while parsing an XML document: "
			+ e);
	}
	
	/**
	 * Logs fatal errors.
	 */

	public void fatalError(SAXParseException e)
	{
		document.reportError("Fatal error while parsing an XML document: "
			+ e);
	}
}
