package dranovel.jobserver.core.view;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import dranovel.jobserver.core.log.SysLog;

/**
 * Class for reading a log xml stream and return list of items in it
 * 
 */

public class XMLLogReaderImp {

	private InputStream _oInStream = null;
	private LinkedList _oList = new LinkedList();
	private long _lStart = 0;
	private long _lCount = -1;


	/**
	 * Reads items selected by start and count
	 * @param aInpuStream
	 * @param lStart
	 * @param lCount
	 */
	public XMLLogReaderImp(InputStream aInpuStream, long lStart, long lCount) {
		_oInStream = aInpuStream;
		_lStart = lStart;
		_lCount = lCount;
	}
	/**
	 * Flag 'all items'
	 * @param aInpuStream
	 */
	public XMLLogReaderImp(InputStream aInpuStream) {
		_oInStream = aInpuStream;
	}

	private XMLLogReaderImp() {
	}

	/**
	 * Do parsing. Return total items in xml
	 * 
	 * @return total items
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	public long execute() throws SAXException, ParserConfigurationException, IOException {
		
		// Use a JAXP-compliant SAX Parser
		SAXParserFactory saxFac = SAXParserFactory.newInstance();
		// Do not resolve external entities or DTDs
		saxFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxFac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser parser = saxFac.newSAXParser();

		XMLReader xmlreader = parser.getXMLReader();
		XMLLogHandler rlh = new XMLLogHandler(_oList, _lStart, _lCount);
		xmlreader.setContentHandler(rlh);
		xmlreader.setErrorHandler(rlh);

		try {
			InputSource is = new InputSource(_oInStream);
			// Attempt the parse
			xmlreader.parse(is);

		} catch (SAXParseException spe) {
			// parse errors are ignored
		} 

		return rlh.getTotal();

	}

	/**
	 * Just do stream close
	 */
	public void close(){
		try {
			if (_oInStream != null) _oInStream.close();
		} catch (IOException e) {
			SysLog.getInstance().logError(e);
		}
	}

	/**
	 * Return list of log items
	 * @return list of log items
	 */
	public LinkedList getModel(){
		return _oList;
	}
}
