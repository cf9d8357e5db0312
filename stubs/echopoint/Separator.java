// Stand-in for the EchoPoint 1 class, written for this project.
package echopoint;

import nextapp.echo.Component;

/** A horizontal rule. */
public class Separator extends Component {
}
