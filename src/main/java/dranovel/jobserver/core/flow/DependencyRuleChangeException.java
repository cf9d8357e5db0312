/*
 * Unchecked exception that carries only a message about a dependency rule change.
 */
package dranovel.jobserver.core.flow;

public class DependencyRuleChangeException extends RuntimeException {
    
    public DependencyRuleChangeException(String stMsg) {
        super(stMsg);
    }
}
