/*
 * Command-line SAX demo that parses each file named in the arguments, in order, and prints the
 * document, element and character events it receives. main configures a non-validating parser with
 * external entities turned off. It installs one instance as both content and error handler and
 * reuses the same reader for every file.
 */
package dranovel.jobserver.core.view;

import java.io.FileReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class MySAXApp extends DefaultHandler {
	static public void main(String[] argv) throws Exception {
		// Use the default (non-validating) parser
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();
		XMLReader reader = saxParser.getXMLReader();
		// Install the MySaxApp as theDocument handler
		MySAXApp obj = new MySAXApp();
		reader.setContentHandler(obj);
		// Install the MyApp as the error handler
		reader.setErrorHandler(obj);
		// Now parse each file provided on the command line
		for (int i = 0; i < argv.length; i++) {
			// try-with-resources closes each reader even when parse throws; an exception stops the
			// remaining files.
			try (FileReader r = new FileReader(argv[i])) {
				reader.parse(new InputSource(r));
			}
		}
	}

	// ===========================================================
	// SAX DocumentHandler methods
	// ===========================================================

	public void startDocument() {
		System.out.println("Start document");
	}

	public void endDocument() {
		System.out.println("End document");
	}

	public void startElement(String uri, String name, String qName,
			Attributes atts) {
		// Elements with no namespace URI print their qualified name; otherwise the URI in braces
		// and the local name.
		if ("".equals(uri))
			System.out.println("Start element: " + qName);
		else
			System.out.println("Start element: {" + uri + "}" + name);

		// Parse attributes for this element
		System.out.println("\t Parsing attributes for this element");
		// getValue returns null when the element lacks a var1 attribute, so null is printed.
		String attrValue = atts.getValue("var1");
		System.out.println("\t Attribute: var1=" + attrValue);
	}

	public void endElement(String uri, String name, String qName) {
		if ("".equals(uri))
			System.out.println("End element: " + qName);
		else
			System.out.println("End element:   {" + uri + "}" + name);
	}

	/**
	 * Escapes backslash, double quote, newline, carriage return and tab so each chunk prints on
	 * one line; a parser may deliver one text run over several calls.
	 */
	public void characters(char ch[], int start, int length) {
		// Print all of the chars on this line
		System.out.print("Characters:    \"");
		for (int i = start; i < start + length; i++) {
			switch (ch[i]) {
			case '\\':
				System.out.print("\\\\");
				break;
			case '"':
				System.out.print("\\\"");
				break;
			case '\n':
				System.out.print("\\n");
				break;
			case '\r':
				System.out.print("\\r");
				break;
			case '\t':
				System.out.print("\\t");
				break;
			default:
				System.out.print(ch[i]);
				break;
			}
		}
		System.out.print("\"\n");
	}
}
