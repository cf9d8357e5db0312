/*
 * Chooses between a plain Label and a LinkButton with a tooltip. The choice depends on whether tip
 * text is given and whether the text must be shortened to abbrevSize characters. The two short
 * overloads delegate to the three-argument form, passing a null tip or a size of -1.
 */
package dranovel.wgf.base;

import nextapp.echo.Component;
import nextapp.echo.Label;

public class LabelWrapper {
    private LabelWrapper(){}

    public static Component createTipLabel(String text, int maxCharacters){
        return createTipLabel(text, null ,maxCharacters);
    }

    public static Component createTipLabel(String text, String tipText){
        return createTipLabel(text, tipText, -1);
    }

    public static Component createTipLabel(String text, String tipText, int abbrevSize){
        Component returnComp = null;
        LinkButton linkButton = null;
        // Null text yields an empty Label rather than failing.
        if(text == null){
            returnComp = new Label("");
            return returnComp;
        }
        // Blank or whitespace-only tip text counts as absent, and an abbrevSize of zero or less
        // means no shortening.
        if((tipText == null || tipText.trim().length() == 0) && abbrevSize <= 0){
            returnComp = new Label(text);
            return returnComp;
        } else if(tipText != null && tipText.trim().length() > 0 && abbrevSize <= 0){
            linkButton = new LinkButton();
            linkButton.setText(text);
            linkButton.setToolTipText(tipText);
            returnComp = linkButton;
            return returnComp;
        } else if((tipText == null || tipText.trim().length() == 0) && abbrevSize > 0){
            // Example: text "Hello world" with abbrevSize 5 gives a link reading "Hello.." whose
            // tooltip is the full text; text of 5 or fewer characters stays a plain Label.
            if(text.length() > abbrevSize){
                linkButton = new LinkButton();
                linkButton.setText(text.substring(0, abbrevSize)+"..");
                linkButton.setToolTipText(text);
                returnComp = linkButton;
                return returnComp;
            } else {
                returnComp = new Label(text);
                return returnComp;
            }
        } else {
            // With both a tip and a size, a LinkButton is always returned, shortened only when
            // longer than abbrevSize, and its tooltip is tipText rather than the full text.
            linkButton = new LinkButton();
            if(text.length() > abbrevSize){
              linkButton.setText(text.substring(0, abbrevSize)+"..");
            } else {
              linkButton.setText(text);
            }
            linkButton.setToolTipText(tipText);
            returnComp = linkButton;
            return returnComp;
        }
    }

}
