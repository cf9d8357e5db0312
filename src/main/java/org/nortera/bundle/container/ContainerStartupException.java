package org.nortera.bundle.container;

/**
 * Thrown by a ContainerStartupListener to stop the container's startup.
 */
public class ContainerStartupException extends Exception {
}
