/*
 * Collects SQL clause pieces in separate lists and assembles them in toString, always in the order
 * SELECT, FROM, WHERE, GROUP BY, HAVING, ORDER BY, whatever order the add methods were called in.
 * Each add method appends a raw string and returns the builder for chaining, with no validation or
 * escaping. A clause with no entries is left out entirely.
 */
package dranovel.common.db;

import java.util.ArrayList;
import java.util.List;

/*
		SqlBuilder sb = new SqlBuilder()

    sb.addSelect("A.BBB_VALUE")
      .addSelect("A.BBB_VALUE2")
      .addSelect("A.BBB_VALUE3")
	    .addFrom("AAA A")
      .addFrom("BBB B")
	    .addWhere("A.BBB_VALUE = 'Y'")
	    .addWhere("A.BBB_VALUE2 = 'Y'")
      .addOrderBy("BBB_VALUE desc")

	  results in  "SELECT A.BBB_VALUE, A.BBB_VALUE2, A.BBB_VALUE3 FROM AAA A, BBB B WHERE A.BBB_VALUE = 'Y' AND A.BBB_VALUE2 = 'Y' ORDER BY BBB_VALUE desc"
    or
	  sb.addWhere("A.BBB_VALUE = 'Y'")

		results in  " WHERE A.BBB_VALUE = 'Y'"
*/
public class SqlBuilder
{
  /**
   * Each list stays null until its add method is first called; generateSQL treats null and empty
   * alike.
   */
  private List _arSelect  = null;
  private List _arFrom    = null;
  private List _arAndWhere = null;
  private List _arGroupBy = null;
  private List _arHaving  = null;
  private List _arOrderBy = null;

  public SqlBuilder()
  {
  }

  public SqlBuilder addFrom(String stValue)
  {
    if ( _arFrom == null )
    {
      _arFrom = new ArrayList();
    }

    _arFrom.add(stValue);

    return this;
  }

  public SqlBuilder addGroupBy(String stValue)
  {
    if ( _arGroupBy == null )
    {
      _arGroupBy = new ArrayList();
    }

    _arGroupBy.add(stValue);

    return this;
  }

  public SqlBuilder addHaving(String stValue)
  {
    if ( _arHaving == null )
    {
      _arHaving = new ArrayList();
    }

    _arHaving.add(stValue);

    return this;
  }

  public SqlBuilder addOrderBy(String stValue)
  {
    if ( _arOrderBy == null )
    {
      _arOrderBy = new ArrayList();
    }

    _arOrderBy.add(stValue);

    return this;
  }

  public SqlBuilder addSelect( String stValue)
  {
    if ( _arSelect == null )
    {
      _arSelect = new ArrayList();
    }

    _arSelect.add(stValue);

    return this;
  }

  public SqlBuilder addWhere(String where)
  {
    where = where.trim();

    // The condition was trimmed just above, so a null argument throws and a blank one adds no
    // empty AND term.
    if ( _arAndWhere == null )
    {
      _arAndWhere = new ArrayList();
    }

    if (where.length() > 0)
    {
      _arAndWhere.add(where);
    }

    return this;
  }

  private String generateSQL()
  {

    StringBuffer sbTemp = null;
    StringBuffer sbReturn = null;

    // Select items, FROM entries, GROUP BY and ORDER BY items are joined with ", "; WHERE and
    // HAVING items are joined with " AND ".
    if ( _arSelect != null && _arSelect.size() > 0 )
    {
      sbReturn = new StringBuffer();
      sbReturn.append((String) _arSelect.get(0));

      for (int i=1; i < _arSelect.size(); i++)
      {
        sbReturn.append(", ").append((String) _arSelect.get(i));
      }
    }

    if ( _arFrom != null && _arFrom.size() > 0 )
    {
      sbTemp = new StringBuffer();
      sbTemp.append((String) _arFrom.get(0));

      for (int i=1; i < _arFrom.size(); i++)
      {
        sbTemp.append(", ").append((String) _arFrom.get(i));
      }
    }

    StringBuffer sbAnd   = null;

    if ( _arAndWhere != null && _arAndWhere.size() > 0 )
    {
      sbAnd = new StringBuffer();

      sbAnd.append((String) _arAndWhere.get(0));

      for (int i=1; i < _arAndWhere.size(); i++)
      {
        sbAnd.append(" AND ").append((String) _arAndWhere.get(i));
      }

    }

    StringBuffer sbOrderBy = null;

    if ( _arOrderBy != null && _arOrderBy.size() > 0 )
    {
      sbOrderBy = new StringBuffer();

      sbOrderBy.append((String) _arOrderBy.get(0));

      for (int i=1; i < _arOrderBy.size(); i++)
      {
        sbOrderBy.append(", ").append((String) _arOrderBy.get(i));
      }
    }

    StringBuffer sbGroupBy = null;

    if ( _arGroupBy != null && _arGroupBy.size() > 0 )
    {
      sbGroupBy = new StringBuffer();

      sbGroupBy.append((String) _arGroupBy.get(0));

      for (int i=1; i < _arGroupBy.size(); i++)
      {
        sbGroupBy.append(", ").append((String) _arGroupBy.get(i));
      }
    }

    StringBuffer sbHaving = null;

    if ( _arHaving != null && _arHaving.size() > 0 )
    {
      sbHaving = new StringBuffer();

      sbHaving.append((String) _arHaving.get(0));

      for (int i=1; i < _arHaving.size(); i++)
      {
        // e.g. "COUNT(*) > 1" and "SUM(X) < 9" give "HAVING COUNT(*) > 1 AND SUM(X) < 9".
        sbHaving.append(" AND ").append((String) _arHaving.get(i));
      }
    }

    // Lets build string

    StringBuffer sbFinal = new StringBuffer();

    // Every later clause begins with a space, so without select items the output starts with one,
    // e.g. " WHERE A = 1"; an empty builder gives "".
    if (sbReturn != null && sbReturn.length() > 0 )
    {
      sbFinal.append("SELECT ").append(sbReturn.toString());
    }

    // FROM always follows SELECT, e.g. addFrom("T").addSelect("X") gives "SELECT X FROM T".
    if (sbTemp != null && sbTemp.length() > 0 )
    {
      sbFinal.append(" FROM ").append(sbTemp.toString());
    }

    if (sbAnd != null && sbAnd.length() > 0 )
    {
      sbFinal.append(" WHERE ").append(sbAnd.toString());
    }

    if (sbGroupBy != null && sbGroupBy.length() > 0 )
    {
      sbFinal.append(" GROUP BY ").append(sbGroupBy.toString());
    }

    if (sbHaving != null && sbHaving.length() > 0 )
    {
      sbFinal.append(" HAVING ").append(sbHaving.toString());
    }

    if (sbOrderBy != null && sbOrderBy.length() > 0 )
    {
      sbFinal.append(" ORDER BY ").append(sbOrderBy.toString());
    }

    return sbFinal.toString();
  }

  public String toString()
  {
      // The string is rebuilt from the current lists on every call, so parts added after one
      // toString show up in the next.
      return generateSQL();
  }
}
