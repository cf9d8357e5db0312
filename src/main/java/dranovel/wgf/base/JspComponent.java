package dranovel.wgf.base;

import java.util.HashMap;
import java.util.Map;

import nextapp.echo.Component;

/**
 * Shows the output of a JSP page inside an Echo window. Before each render, every bean generator
 * makes a bean that the page reads as a request attribute. Rendered by JspComponentUI.
 */
public class JspComponent extends Component {

	/**
	 * Request attribute holding the JspComponentUI while the page renders.
	 */
	public static final String ECHO_JSP_COMPONENT = "ECHO_JSP_COMPONENT";

	private String path = null;

	private Map<String, BeanGenerator> beanGenerators = new HashMap<String, BeanGenerator>();

	/**
	 * @param path the page, relative to the web app root, e.g. "/echo-jsp/serverLog.jsp"
	 */
	public JspComponent(String path) {
		super();
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/**
	 * @param attrName the request attribute the generated bean is stored under
	 */
	public void addBeanGenerator(BeanGenerator generator, String attrName) {
		beanGenerators.put(attrName, generator);
	}

	public Map<String, BeanGenerator> getBeanGenerators() {
		return beanGenerators;
	}
}
