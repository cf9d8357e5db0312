/*
 * Checked exception that carries only a caller-supplied message.
 */
package dranovel.jobserver.core.flow.dba;

public class TaskletIORemapException extends Exception {

   public TaskletIORemapException( String msg ) {
      super( msg );
   }

}
