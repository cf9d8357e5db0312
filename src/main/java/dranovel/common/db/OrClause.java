/*
 * Joins condition strings with OR in the order added and wraps them in parentheses; the strings
 * are used exactly as given, with no escaping.
 */
package dranovel.common.db;

import java.util.ArrayList;
import java.util.List;

/*
		new OrClause().addOr("A = 1")
		              .addOr("B = 2")

		results in  "(A = 1 OR B = 2)"
*/

public class OrClause
{
  private List   _arOr   = null;
  private static char OPEN  = '(';
  private static char CLOSE = ')';

  public OrClause()
  {
  }

  public OrClause addOr( String stValue )
  {
    if ( _arOr == null )
    {
      _arOr = new ArrayList();
    }

    _arOr.add(stValue);

    return this;
  }



  private String generateSQL()
  {
    StringBuffer sbReturn = new StringBuffer();
    sbReturn.append(OPEN);

    if (_arOr.size() > 0)
    {
     sbReturn.append((String) _arOr.get(0));
    }

    for (int i=1; i < _arOr.size(); i++)
    {
      sbReturn.append(" OR ").append((String) _arOr.get(i));
    }

    sbReturn.append(CLOSE);

    return sbReturn.toString();
  }

  public String toString()
  {
    // With no conditions the result is an empty string instead of "()".
    if ( _arOr == null || _arOr.size() == 0) return "";

    return generateSQL();
  }
}
