/*
 * Produces MD5 digests as text. An instance collects data through update(), and then getHexHash()
 * or getIntHash() completes the digest, which also resets it for the next round. getQuickHexHash()
 * does a one-shot hash of a string. The instance reuses its buffer and loop fields, so one
 * instance serves one thread at a time.
 */
package dranovel.jobserver.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import dranovel.jobserver.core.log.SysLog;

public class Hasher {
    
	private static final int HASHLENGTH = 16;
	private static final char CHAR_0 = '0';
	
	private static final String MD5 = "MD5";
	
	private MessageDigest _oAlgo = null;
	private StringBuffer _sbBuf = new StringBuffer(32);
	private byte[] _hash = null;
	private int _i = 0;
	private int _iVal = 0;

	public Hasher() {
		try {
			_oAlgo = MessageDigest.getInstance(MD5);
		} catch (NoSuchAlgorithmException e) {
			SysLog.getInstance().logError(e);
		}		
	}

	public static String getQuickHexHash(String stData) {
		MessageDigest oAlgo = null;
		try {
			oAlgo = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			SysLog.getInstance().logError(e);
			return null;
		}		
		// an MD5 hash is 16 bytes long
		byte[] bHash = oAlgo.digest(stData.getBytes());
		StringBuffer sb = new StringBuffer();
		int iVal;
		for (int i=0; i < HASHLENGTH; i++) {
			// Masking yields 0..255; values below 16 get a leading zero so every byte becomes two
			// hex digits, e.g. 0x0A becomes 0a, and the result is 32 characters.
			iVal = (bHash[i] & 0xFF);
			if (iVal < 16) {
				sb.append(CHAR_0);
			}
			sb.append(Integer.toHexString(iVal));
		}    
		return sb.toString();
	}
	
	public String getHexHash() {
		_hash = _oAlgo.digest();		
		_sbBuf.setLength(0);
		for (_i=0; _i < HASHLENGTH; _i++) {
			_iVal = (_hash[_i] & 0xFF);
			if (_iVal < 16) {
				_sbBuf.append(CHAR_0);
			}
		  _sbBuf.append(Integer.toHexString(_iVal));
		}    
		return _sbBuf.toString();		
	}	
	 
	public String getIntHash() {
		_hash = _oAlgo.digest();		
		_sbBuf.setLength(0);		
		for (_i=0; _i < HASHLENGTH; _i++) {
		  // Appends each byte's unsigned decimal value with no separator, e.g. bytes 1 and 200
		  // give 1200, so the length varies.
		  _sbBuf.append(_hash[_i] & 0xFF);
		}    
		return _sbBuf.toString();		
	}
	 
	public void update(byte[] bParts, int iOffset, int iLen) {
		_oAlgo.update(bParts, iOffset, iLen);
	}
	
	public void update(StringBuffer sbData) {
		// Converts with the platform default charset, as getQuickHexHash also does.
		_oAlgo.update(sbData.toString().getBytes());
	}	

}
