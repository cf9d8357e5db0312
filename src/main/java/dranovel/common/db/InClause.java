/*
 * Builds a "column IN (...)" SQL fragment from values added one at a time, quoting each value in
 * non-numeric mode and leaving it bare otherwise.
 */
package dranovel.common.db;

import java.util.ArrayList;
import java.util.List;

/*
  new InClause("Column_Name", true).addIn("C")
                                   .addIn("A")
                                   .addIn("Y")

        results in  "Column_Name IN ('C','A','Y')"
*/
public class InClause
{
  private List   _arIn   = null;
  private String _stColName = null;
  private boolean _bInt = true;
  private String _stQuote = "";

  public InClause( String stColName)
  {
    _stColName = stColName;
  }

  public InClause( String stColName, boolean bGetNonNumericOutput )
  {
    // Passing true selects quoted output; the one-argument constructor leaves values unquoted.
    _bInt = !bGetNonNumericOutput;
    if (!_bInt)
    {
      _stQuote = "'";
    }

    _stColName = stColName;
  }

  private InClause()
  {
  }

  public InClause addIn(String stValue)
  {
    if ( _arIn == null )
    {
      _arIn = new ArrayList();
    }

    // quoted values get embedded quotes doubled so they stay one literal
    if (stValue != null && _stQuote.length() > 0)
    {
      // e.g. O'Brien becomes 'O''Brien'; a null value is not escaped and is appended as the text
      // null, quoted in this mode.
      stValue = stValue.replace("'", "''");
    }

    _arIn.add(_stQuote + stValue + _stQuote);

    return this;
  }

  private String generateSQL()
  {
    StringBuffer sbReturn = new StringBuffer(_stColName + " IN (");
    if (_arIn.size() > 0)
    {
     sbReturn.append((String) _arIn.get(0));
    }

    for (int i=1; i < _arIn.size(); i++)
    {
      sbReturn.append(",").append((String) _arIn.get(i));
    }

    sbReturn.append(")");

    return sbReturn.toString();
  }

  public String toString()
  {
    // With no values the result is an empty string rather than an empty IN list.
    if ( _arIn == null || _arIn.size() == 0) return "";

    return generateSQL();
  }
}
