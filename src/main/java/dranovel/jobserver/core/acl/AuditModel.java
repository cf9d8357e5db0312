/*
 * Plain data holder for one audit trail row, filled field by field by AuditView's queries.
 */
package dranovel.jobserver.core.acl;

import java.util.Calendar;

public class AuditModel
{
   public String stUserName = null;
   public Calendar dtAction = null;
   public String stKey = null;
   public int tAction = -1;
   public String stDetail = null;
}
