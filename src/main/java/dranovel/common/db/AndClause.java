/*
 * Collects SQL condition strings through chained addAnd calls and renders them from toString as
 * one parenthesized conjunction, such as "(a = 1 AND b = 2)" for two criteria, or as an empty
 * string when nothing was added.
 */
package dranovel.common.db;

import java.util.ArrayList;
import java.util.List;

public class AndClause
{
    private List _arAnd = null;
    
    public AndClause addAnd(String i_stCriteria)
    {
        if (_arAnd == null) _arAnd = new ArrayList();
        _arAnd.add(i_stCriteria);
        return this;
    }

    private static char OPEN = '(';
    private static char CLOSE = ')';

    private String generateSQL()
    {
        StringBuffer oSql = new StringBuffer();
        oSql.append(OPEN);
        if (_arAnd.size() > 0) {
            oSql.append((String)_arAnd.get(0));
        }
        for (int i=1; i < _arAnd.size(); i++) {
            oSql.append(" AND ").append((String)_arAnd.get(i));
        }
        oSql.append(CLOSE);
        return oSql.toString();
    }

    public String toString()
    {
        // This guard keeps generateSQL from reading a list that was never created and from
        // emitting a bare "()".
        if (_arAnd == null || _arAnd.size() == 0) return "";
        return generateSQL();  
    }
}
