/*
 * HelloTasklet writes "Hello " plus the input name into greeting.
 */
package example;

/** Output bean: the greeting. */
public class HelloOutput {
	private String greeting;

	public String getGreeting() { return greeting; }
	public void setGreeting(String greeting) { this.greeting = greeting; }
}
