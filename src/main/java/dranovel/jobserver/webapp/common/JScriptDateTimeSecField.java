/*
 * Date-and-time field with seconds: the formatter hook uses 21 columns and a 12-hour pattern with
 * seconds and an AM/PM marker.
 */
package dranovel.jobserver.webapp.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class JScriptDateTimeSecField extends AbstractJScriptDateField 
{

	public JScriptDateTimeSecField()
	{
		super();
	}
	
	public JScriptDateTimeSecField(Calendar oCal)
	{
		super(oCal);
	}
	
	public JScriptDateTimeSecField(String stDate)
	{
		super(stDate);
	}

	
	protected void customizeFormatter()
	{
		setColumns(21);
		setDateFormat(new SimpleDateFormat("MMM d, yyyy hh:mm:ss a"));
	}

}
