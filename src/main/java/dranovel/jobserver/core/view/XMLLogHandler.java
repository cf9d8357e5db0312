/*
 * Collects log records from a SAX parse of rec elements into a list supplied by the caller. Each
 * record holds its sq sequence, lv level, tm time, and the text of its msg and ex children.
 * Records below the start sequence are skipped, and collecting stops once the count is reached.
 * With READ_FROM_END the sequence is ignored and the list is trimmed from the front as records
 * arrive. Every rec element is counted for getTotal(), even after collecting stops.
 */
package dranovel.jobserver.core.view;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLLogHandler extends DefaultHandler {

  private final static String REC_TAG = "rec";
  private final static String MSG_TAG = "msg";
  private final static String EX_TAG = "ex";
  
  public final static int READ_FROM_END = -2;
  
  private final static int MSG_TAG_STATE = 1;
  private final static int EX_TAG_STATE = 2;
  private final static int REC_TAG_STATE = 3;
  private final static int TAG_OTHER = 4;
  
  private long _lStart = 0;
  private long _lCount = -1;
  private LinkedList _oList = null;
  private MsgRecordModel _oModel = null;
  
  private int _iState = TAG_OTHER;
  private long _lCounter = 0;
  /**
   * Once set, only rec elements are still counted.
   */
  private boolean _bNoMore = false;
  /**
   * Set by the first record at or after the start sequence, and never cleared.
   */
  private boolean _bReadyToStart = false;
  private long _lSeq = -1;
  private long _lTotalRecords = 0;

  /**
   * count = -1 means "read All"
   * @param oList list receiving the records
   * @param start long
   * @param count long
   */
  
  public XMLLogHandler(LinkedList oList, long start, long count) {
    _lStart = start;
    // A count of -1 is stored as Long.MAX_VALUE so it never limits.
    if (count == -1)
      _lCount = Long.MAX_VALUE;
    else
      _lCount = count;
    _oList = oList;
  }
  
  public long getTotal() {
    return _lTotalRecords;
  }

  private XMLLogHandler() {
  }
  
  public void startDocument() {
  }

  public void endDocument() {
  }
  
  public void startElement(String namespaceURI, String localName,
                              String qName, Attributes atts) {
    if (_bNoMore) {
      if (qName.equals(REC_TAG))
        _lTotalRecords++;
      return;
    }
    if (qName.equals(REC_TAG)) {
      _lTotalRecords++;
      // A missing or non-numeric sq attribute makes parseLong throw NumberFormatException.
      _lSeq = Long.parseLong(atts.getValue("sq"));
      if (_lSeq < _lStart && _lStart != READ_FROM_END) {
        return;
      }
      _bReadyToStart = true;
      
      // With start 10 and count 3, records 10, 11 and 12 are collected; at record 13 the counter
      // is already 3, so collection stops and endElement drops that record.
      if (_lCount != -1 && _lStart != READ_FROM_END && _lCounter >= _lCount)
        _bNoMore = true;
      
      _lCounter++;
      // Populate model
      _oModel = new MsgRecordModel();
      _oModel.sequence = _lSeq;
      _oModel.level = atts.getValue("lv");
      _oModel.tstamp = atts.getValue("tm");
    }
    else if (_bReadyToStart && qName.equals(MSG_TAG)) {
      _iState = MSG_TAG_STATE;
    }
    else if (_bReadyToStart && qName.equals(EX_TAG)) {
      _iState = EX_TAG_STATE;
    }
  }

  public void endElement(String uri, String localName,
                            String qName) {
    if (_bNoMore || !_bReadyToStart) {
      return;
    }
    else if (qName.equals(MSG_TAG)) {
      _iState = TAG_OTHER;
    }
    else if (qName.equals(EX_TAG)) {
      _iState = TAG_OTHER;
    }
    else if (qName.equals(REC_TAG)) {
      _iState = TAG_OTHER;
      _oList.add(_oModel);
      // The oldest entry is removed once the size reaches the count, so with count 3 at most two
      // entries remain after each record; entries already in the list count toward the size.
      if (_lStart == READ_FROM_END) {
        if (_oList.size() >= _lCount)
          _oList.remove(0);
      }
    }
  }
  
  public void characters(char[] ch,
                            int start,
                            int length) {
    if (_bNoMore || !_bReadyToStart) {
      return;
    }
    else if (_iState == MSG_TAG_STATE) {
      // SAX may split text across several calls, so each chunk is appended.
      if (_oModel.msg == null)
        _oModel.msg = String.valueOf(ch, start, length);
      else
        _oModel.msg = _oModel.msg + String.valueOf(ch, start, length);
    }
    else if (_iState == EX_TAG_STATE) {
      if (_oModel.excep == null)
        _oModel.excep = String.valueOf(ch, start, length);
      else
        _oModel.excep = _oModel.excep + String.valueOf(ch, start, length);
    }
  }

  /**
   * Parse errors and warnings are not rethrown from these callbacks.
   */
  public void error(SAXParseException e) throws SAXException {
  }

  public void fatalError(SAXParseException e) throws SAXException {
  }

  public void warning(SAXParseException e) throws SAXException {
  }

}
