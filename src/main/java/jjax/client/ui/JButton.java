/*
 * Button subclass that only forwards its text and optional click listener to Button's
 * constructors.
 */
package jjax.client.ui;

import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;

public class JButton extends Button {
	
	/**
	 * Private, so every button needs its text.
	 */
	private JButton(){};
	
	public JButton( String stText ) {
		super( stText );
	}
	
	public JButton( String stText, ClickListener oListener ) {
		super( stText, oListener );
	}
  
}
