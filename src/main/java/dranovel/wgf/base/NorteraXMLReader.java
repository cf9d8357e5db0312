/*
 * Parses one descriptor file with a SAX parser and returns what NorteraXMLFileHandler collected.
 * execute opens a buffered stream on the file given to the constructor and builds a parser with
 * external general and parameter entities turned off. It installs the handler as both content and
 * error handler, then returns the handler's result. The streams are closed on every path, and a
 * failure while closing is only logged.
 */
package dranovel.wgf.base;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * NorteRa WebLet Descriptor XML File Reader.
 */
public class NorteraXMLReader {

	private File _oFile = null;

	public NorteraXMLReader(File file) {
		_oFile = file;
	}
	
	@SuppressWarnings("unused")
    private NorteraXMLReader() {
		super();
	}	
	
	public NorteraXMLResult execute() throws FileNotFoundException,
			ParserConfigurationException, SAXException,
			IOException {

		FileInputStream fis = null;
		BufferedInputStream bis = null;
		// Stays null when a SAXParseException reaches the catch, so callers must check for a null
		// result, as NorteraInjectStaticTag does.
		NorteraXMLResult result = null;
		
		try {
			fis = new FileInputStream(_oFile);
			bis = new BufferedInputStream(fis);
	
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
	
			NorteraXMLFileHandler handler = new NorteraXMLFileHandler();
			xmlReader.setContentHandler(handler);
			// Registering the handler as error handler routes parse problems to its empty
			// callbacks instead of the parser's default reporting.
			xmlReader.setErrorHandler(handler);
			xmlReader.parse(new InputSource(bis));
			
			result = handler.getResult();
	    }
	    catch(SAXParseException e) {
	    	// A malformed file yields no result
	    }
	    finally {
		    try {
				if (bis != null)			
					bis.close();
				if (fis != null)
					fis.close();
					
	        } catch (IOException ex) { Logger.getLogger(NorteraXMLReader.class.getName()).log(Level.WARNING, null, ex); }
		}
		   
		return result;
	}
}
