package org.nortera.bundle.workflow;

/**
 * The caller has no rights to the requested WorkflowContainer action.
 */
public class NoRightsToActionException extends Exception {
}
