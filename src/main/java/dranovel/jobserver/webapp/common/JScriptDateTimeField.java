/*
 * Date-and-time field: the hook widens the box to 18 columns and adds hours, minutes and an AM/PM
 * marker to the pattern.
 */
package dranovel.jobserver.webapp.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class JScriptDateTimeField extends AbstractJScriptDateField 
{

	public JScriptDateTimeField()
	{
		super();
	}
	
	public JScriptDateTimeField(Calendar oCal)
	{
		super(oCal);
	}
	
	public JScriptDateTimeField(String stDate)
	{
		super(stDate);
	}

	
	protected void customizeFormatter()
	{
		setColumns(18);
		setDateFormat(new SimpleDateFormat("MMM d, yyyy hh:mm a"));
	}

}
