/*
 * SAX handler that collects the character content of doctype, head and body elements into a
 * NorteraXMLResult. startElement switches a single state field when one of the three names
 * appears, ignoring case. characters appends text to the section for the current state, and
 * endElement returns to TAG_OTHER when any of the three closes. The result object is filled during
 * parsing and read afterwards through getResult, and parse errors reported to this handler are
 * discarded.
 */
package dranovel.wgf.base;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * NorteRa WebLet Descriptor XML File Handler.
 */
public class NorteraXMLFileHandler extends DefaultHandler {

	private static final String DOCTYPE_TAG = "doctype";
	private static final String HEAD_TAG = "head";
	private static final String BODY_TAG = "body";
	
	private static final int DOCTYPE_TAG_STATE = 1;
	private static final int HEAD_TAG_STATE = 2;
	private static final int BODY_TAG_STATE = 3;
	private static final int TAG_OTHER = 4;
	
	/**
	 * Other elements leave the state unchanged, so text inside a child of head still goes to head:
	 * <head><title>x</title></head> yields head "x", with the inner markup dropped.
	 */
	private int _iState = TAG_OTHER;
	private NorteraXMLResult _oResult = new NorteraXMLResult();
	
	public NorteraXMLFileHandler() {
		super();
	}
	
	NorteraXMLFileHandler(File file) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	public NorteraXMLResult getResult() {
		return _oResult;
	}
	
	public void startDocument() { }
	public void endDocument() { }

	public void startElement(String ns, 
			String sName,
			String qName,
			Attributes attrs) {

		if(qName.equalsIgnoreCase(DOCTYPE_TAG)) {			
			_iState = DOCTYPE_TAG_STATE;
		} else if(qName.equalsIgnoreCase(HEAD_TAG)) {			
			_iState = HEAD_TAG_STATE;
		} else if(qName.equalsIgnoreCase(BODY_TAG)) {			
			_iState = BODY_TAG_STATE;
		}
	}

	public void endElement(String ns, String sName, String qName) {

		if(qName.equalsIgnoreCase(HEAD_TAG)) {
			_iState = TAG_OTHER;
		} else if(qName.equalsIgnoreCase(BODY_TAG)) {
			_iState = TAG_OTHER;			
		} else if(qName.equalsIgnoreCase(DOCTYPE_TAG)) {
			_iState = TAG_OTHER;			
		}
	}
		
	/**
	 * A parser may deliver one text run in several calls, so each call appends to the stored text
	 * instead of replacing it. A null section means no text has been seen for it yet, and
	 * whitespace between child elements is kept too.
	 */
	public void characters(char buf[], int offset, int len) {
	
		if(_iState==BODY_TAG_STATE) {
			if(_oResult.getBody()==null)
				_oResult.setBody(String.valueOf(buf,offset,len));
			else
				_oResult.setBody(_oResult.getBody()+String.valueOf(buf,offset,len));
		} else if(_iState==HEAD_TAG_STATE) {
			if(_oResult.getHead()==null)
				_oResult.setHead(String.valueOf(buf,offset,len));
			else
				_oResult.setHead(_oResult.getHead()+String.valueOf(buf,offset,len));
			
		} else if(_iState==DOCTYPE_TAG_STATE) {
			if(_oResult.getDoctype()==null)
				_oResult.setDoctype(String.valueOf(buf,offset,len));
			else
				_oResult.setDoctype(_oResult.getDoctype()+String.valueOf(buf,offset,len));
		}
	}

	// Parse problems are ignored
	public void error(SAXParseException e) throws SAXException {
	}

	public void fatalError(SAXParseException e) throws SAXException {
	}

	public void warning(SAXParseException e) throws SAXException {
	}

}
