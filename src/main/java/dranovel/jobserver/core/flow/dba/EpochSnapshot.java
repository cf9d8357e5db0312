package dranovel.jobserver.core.flow.dba;

import java.io.Serializable;

/**
 * Contents of one stored bean epoch file together with its file name.
 */
public class EpochSnapshot implements Serializable {

	private String _stFileName = null;
	private char[] _cBuffer = null;

	public EpochSnapshot(String stFileName, char[] cBuffer) {
		_stFileName = stFileName;
		_cBuffer = cBuffer;
	}

	public String getFileName() {
		return _stFileName;
	}

	public char[] getBuffer() {
		return _cBuffer;
	}
}
