package dranovel.wgf.base;

import echopoint.PushButton;

import java.lang.reflect.Field;

import nextapp.echo.ImageReference;

/**
 * A button that can invoke a confirmation with customizable displayed message and
 * that displays a progess icon. The progres icon should also be available on the page.
 */
public class ProgButton extends PushButton {
	
	public static final String MESSAGE_CHANGED_PROPERTY = "message";
	
	/**
	 * The message displayed before invoking the button
	 */
	private String message = null;
		
	public ProgButton() {
		super();
	}
	
	public ProgButton(String text) {
		super(text);
	}
	
	public ProgButton(String text, ImageReference icon) {
		super(text, icon);
	}
	
	public ProgButton(ImageReference icon) {
		super(icon);
	}
	
	/**
	 * @return the message to be displayed before invoking the button
	 */
	public String getMessage() {
		return this.message;
	}
		
	/**
	 * Sets the text that will be displayed in a javascript confirm dialog box
	 * before invoking the button 
	 * @param message
	 */
	public void setMessage(String message) {
		String oldValue = this.message;
		this.message = message;
		firePropertyChange(MESSAGE_CHANGED_PROPERTY, oldValue, message);
	}
		
    // Sets the given field on this instance and returns its previous value
    public Object set(Field field, Object val) throws Exception {
        Object oldValue = field.get(this);
        field.set(this, val);
        return oldValue;
    }
	
}
