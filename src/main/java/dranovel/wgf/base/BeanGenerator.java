/*
 * Callback whose implementations produce an object on each generateBean call.
 */
package dranovel.wgf.base;

public interface BeanGenerator {
    public Object generateBean();
}
