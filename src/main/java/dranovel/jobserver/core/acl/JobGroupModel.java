/*
 * Holds one job group row as public fields: id, name, optional description and alert address text.
 * The constructors set the fields, and a field a constructor does not set stays null.
 */
package dranovel.jobserver.core.acl;

public class JobGroupModel {

    private JobGroupModel() {
    }

    public JobGroupModel(long lId, String stName, String stAlertAddresses) {
        this.stName = stName;
        this.lId = new Long(lId);
        this.stAlertAddresses = stAlertAddresses;
    }

    /**
     * The three-argument constructor above leaves stDescription null; this one fills all four
     * fields.
     */
    public JobGroupModel(long lId, String stName, String stDesc, String stAlertAddresses) {
        this.stName = stName;
        this.lId = new Long(lId);
        this.stDescription = stDesc;
        this.stAlertAddresses = stAlertAddresses;
    }

    public String stName = null;
    public Long lId = null;
    public String stDescription = null;
    public String stAlertAddresses = null;

}
