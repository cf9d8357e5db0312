/*
 * Output viewer that shows only a message saying the bundle has neither an output viewer nor an
 * output bean. The superclass receives a null second argument.
 */
package dranovel.jobserver.webapp.common;

import java.io.File;

import nextapp.echo.Label;

public class NoViewerOrOutputBeanViewer extends TaskBeanOutputViewer {
   
   public NoViewerOrOutputBeanViewer( 
   		Object						oOutputBean,
		File								oTaskXML,
		int								iUserContext) 
	{
		super( oOutputBean, null, iUserContext);

		setHorizontalAlignment( 4 );
		add(new Label("No OutputViewer or output JavaBean available for Bundle"));
	}

}
