package dranovel.jobserver.util;

import java.util.LinkedList;
import java.util.List;

/**
 * Implements a linked list of key value pairs. It can function as a
 * standard array based List or as a Queue or a Stack
 */

public class KeyValueLinkedList<K, V>
{
	//
	//  The list
	//
	private List _oKeyList = new LinkedList();
	/**
	 * This list is kept index-aligned with _oKeyList, so every change must touch both lists at the
	 * same position. Lookups are linear scans using equals.
	 */
	private List _oValueList = new LinkedList();

	/*
	 *  add the pair, an existing key is moved to the end with the new value
	 */
	public synchronized void add(K oKey, V oValue)
	{
		//
		//  Check if it's in the set
		//
		int iKeyPos = _oKeyList.indexOf(oKey);
		// Re-adding an existing key drops its old value and moves the key to the end, so order
		// follows the latest add.
		if (iKeyPos == -1)
		{
			//
			//  Does not exist, so add it
			//
			_oKeyList.add(oKey);
			_oValueList.add(oValue);
		}
		else
		{
			//
			//  Reposition it
			//
			_oKeyList.remove(iKeyPos);
			_oValueList.remove(iKeyPos);
			_oKeyList.add(oKey);
			_oValueList.add(oValue);
		}
	}

	/*
	 *  return the value that matches key
	 */
	public synchronized V get(K oKey)
	{
		//
		//  Check if it's in the list
		//
		int iKeyPos = _oKeyList.indexOf(oKey);
		// null is returned both for a missing key and for a key stored with a null value.
		if (iKeyPos != -1)
		{
			//
			//  Does exist
			//
			return (V)_oValueList.get(iKeyPos);
		}

		return null;
	}

	/*
	 *  removes the first instance of entry that matches val
	 */
	public synchronized K removeValue(V oValue)
	{
		//
		//  Check if it's in the list
		//
		int iKeyPos = _oValueList.indexOf(oValue);
		// The search is by value, so with duplicate values only the earliest entry is removed.
		K oKey = null;
		if (iKeyPos != -1)
		{
			//
			//  Does exist, remove it
			//
			_oValueList.remove(iKeyPos);
			oKey = (K)_oKeyList.remove(iKeyPos);
		}

		return oKey;
	}

	/*
	 *  removes the first instance of entry that matches key
	 */
	public synchronized V removeKey(K oKey)
	{
		//
		//  Check if it's in the list
		//
		int iKeyPos = _oKeyList.indexOf(oKey);
		V oValue = null;
		if (iKeyPos != -1)
		{
			//
			//  Does exist, remove it
			//
			oValue = (V)_oValueList.remove(iKeyPos);
			_oKeyList.remove(iKeyPos);
		}

		return oValue;
	}

	/*
	 *  remove entry at pos
	 */
	public synchronized V remove(int iPos)
	{
		//
		//  get the key list
		//
		V oValue = null;
		// A negative position passes this check, and the list then throws
		// IndexOutOfBoundsException.
		if (iPos < _oKeyList.size())
		{
			//
			//  We have enough
			//
			oValue = (V)_oValueList.remove(iPos);
			_oKeyList.remove(iPos);
		}

		return oValue;
	}

	/*
	 *  removes last entry
	 */
	public synchronized V removeLast()
	{
		//
		//  get the key list
		//
		V oValue = null;
		if (_oKeyList.size() > 0)
		{
			//
			//  We have enough
			//
			oValue = (V)_oValueList.remove(_oKeyList.size() - 1);
			_oKeyList.remove(_oKeyList.size() - 1);
		}

		return oValue;
	}

	/*
	 *  removes first entry
	 */
	public synchronized V removeFirst()
	{
		//
		//  get the key list
		//
		V oValue = null;
		if (_oKeyList.size() > 0)
		{
			//
			//  We have enough
			//
			oValue = (V)_oValueList.remove(0);
			_oKeyList.remove(0);
		}

		return oValue;
	}

	/*
	 *  Current number of entries
	 */
	public int size()
	{
		return _oKeyList.size();
	}

}
