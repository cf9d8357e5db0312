package example;

/** Input bean: who to greet, and what to do then. */
public class HelloInput {
	private String name;
	private String action;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getAction() { return action; }
	public void setAction(String action) { this.action = action; }
}
