/*
 * Input viewer that shows only a message saying the Tasklet has neither an input viewer nor an
 * input bean. The superclass receives a null second argument.
 */
package dranovel.jobserver.webapp.common;

import java.io.File;

import nextapp.echo.Label;

public class NoViewerOrInputBeanViewer extends TaskBeanInputViewer {
   
   public NoViewerOrInputBeanViewer( 
   		Object						oInputBean,
		File								oTaskXML,
		int								iUserContext) 
	{
		super( oInputBean, null, iUserContext);

		setHorizontalAlignment( 4 );
		add(new Label("No InputViewer or input JavaBean available for Tasklet"));
	}

}
