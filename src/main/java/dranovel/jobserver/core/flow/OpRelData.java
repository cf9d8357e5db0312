/*
 * Records one task's input mapping type and, only for the custom type, its input and output
 * property name lists.
 */
package dranovel.jobserver.core.flow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OpRelData implements Serializable
{
	public static final int INPUT_MAP_PROP_EXTENDED = 1;
	public static final int INPUT_MAP_PROP_STANDARD = 2;
	public static final int INPUT_MAP_PROP_CUSTOM = 3;

	private long _lTaskId;

	// these elements are relevant if _iInputMappingType = custom
	// this is the custom mapping
	private List _oListIn = null;
	private List _oListOut = null;

	//the input mapping type, e.g. standard/extended/custom
	private int _iInputMappingType = INPUT_MAP_PROP_STANDARD;

	public OpRelData(long lTaskId, int iInputMappingType, List oListIn, List oListOut)
	{
		_lTaskId = lTaskId;
		_iInputMappingType = iInputMappingType;

		// Lists are kept only for custom mapping, where null arguments become empty lists; for
		// standard or extended both stay null.
		if (_iInputMappingType == INPUT_MAP_PROP_CUSTOM)
		{
			_oListIn = oListIn;
			_oListOut = oListOut;

			if (_oListIn == null) _oListIn = new ArrayList();
			if (_oListOut == null) _oListOut = new ArrayList();
		}
	}

	/**
	 * Leaves the type at standard with both lists null.
	 */
	private OpRelData()
	{
	}

	public List getCustomPropNameListIn()
	{
		return _oListIn;
	}

	public List getCustomPropNameListOut()
	{
		return _oListOut;
	}

	public long getTaskId()
	{
		return _lTaskId;
	}

	public int getInputMappingType()
	{
		return _iInputMappingType;
	}

	public void setInputMappingType(int iInputMappingType)
	{
		_iInputMappingType = iInputMappingType;
		// Any value other than standard or extended, custom included, starts fresh empty lists and
		// discards earlier custom names.
		if ((_iInputMappingType == OpRelData.INPUT_MAP_PROP_STANDARD) ||
				(_iInputMappingType == OpRelData.INPUT_MAP_PROP_EXTENDED))
		{
			_oListOut = null;
			_oListIn = null;
		}
		else
		{
			_oListOut = new ArrayList();
			_oListIn = new ArrayList();
		}
	}

}
