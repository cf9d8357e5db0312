package org.nortera.bundle.container;

/**
 * Integrator code run once when a container starts. Named in product-config.properties and
 * created through a public no-argument constructor.
 */
public interface ContainerStartupListener {
	public void onStartup() throws ContainerStartupException;
}
