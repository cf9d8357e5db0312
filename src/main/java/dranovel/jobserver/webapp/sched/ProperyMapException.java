/*
 * Checked exception that carries only a message and is visible only within this package.
 */
package dranovel.jobserver.webapp.sched;

class ProperyMapException extends Exception
{
   public ProperyMapException( String s )
   {
      super(s);
   }
}
