package dranovel.jobserver.core.acl;

import java.io.Serializable;

/**
 * Null fields mean "not given": UserAction skips them on update and insert. Flags use ON (1) and
 * OFF (2), never 0.
 */
public class UserModel
    implements
        Serializable {

    // default
    public UserModel() {
    }

    // constructor force user define
    public UserModel(String stUsername) {
        this.stUsername = stUsername;
    }

    // use for flag ON (i.e. t bit)
    public static final Integer ON = new Integer(1);
    // use for flag off (i.e. f bit)
    public static final Integer OFF = new Integer(2);

    public String stUsername = null;
    public String stPassword = null;
    public String stLastname = null;
    public String stFirstname = null;
    public String stEmail = null;
    public String stPhone = null;
    public Integer iEnabled = null;
    public Integer iAllPartitions = null;
    // set to ON if association with all Jobgroups is true ON = t OFF=f othw None (i.e. only novice)
    public Integer iAllJobGroups = null;

}
