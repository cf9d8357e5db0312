/*
 * Date-only field: the formatter hook gives a 10-column box and an abbreviated month, day and
 * four-digit year pattern.
 */
package dranovel.jobserver.webapp.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class JScriptDateField extends AbstractJScriptDateField 
{

	public JScriptDateField()
	{
		super();
	}
	
	public JScriptDateField(Calendar oCal)
	{
		super(oCal);
	}
	
	public JScriptDateField(String stDate)
	{
		super(stDate);
	}

	
	protected void customizeFormatter()
	{
		setColumns(10);
		setDateFormat(new SimpleDateFormat("MMM d, yyyy"));
	}

}
