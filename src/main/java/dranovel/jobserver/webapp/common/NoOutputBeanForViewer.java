package dranovel.jobserver.webapp.common;

import java.io.File;

import nextapp.echo.Font;
import nextapp.echo.Label;

/**
 * Placeholder that shows only a fixed message in place of a real output viewer.
 */
public class NoOutputBeanForViewer extends TaskBeanOutputViewer {
	
	private final static Font HEADER_FONT = new Font(Font.ARIAL,Font.BOLD,14);
   
   public NoOutputBeanForViewer( 
   		Object						oInputBean,
		File								oTaskXML,
		int								iUserContext) 
	{
		// The task XML argument is never forwarded; the superclass always gets null.
		super( oInputBean, null, iUserContext);

		setHorizontalAlignment( 4 );
		add(new Label("No output JavaBean available for Tasklet OutputViewer"));
	}

}
