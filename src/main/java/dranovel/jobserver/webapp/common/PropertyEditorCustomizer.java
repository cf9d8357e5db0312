/*
 * Placeholder customizer that shows only a label saying no weblet exists for the input bean; the
 * bean and orientation go to the superclass, the file argument does not.
 */
package dranovel.jobserver.webapp.common;

import java.io.File;

import nextapp.echo.Font;
import nextapp.echo.Label;

public class PropertyEditorCustomizer
	extends TaskBeanCustomizer
{
	private static final Font HEADER_FONT = new Font(Font.ARIAL, 1, 14);

	public PropertyEditorCustomizer(Object oIOBean, File oEffectiveDateTag, int nOrient)
	{
		super(oIOBean, null, nOrient);

		setHorizontalAlignment(4);
		Label oLabel = new Label("No Weblet available for input JavaBean");
		add(oLabel);
	}

}
