/*
 * User subclass that checks a login through UserAccess and fills the base-class rights fields from
 * the stored rights record. The name "admin" is treated specially in both methods.
 */
package dranovel.jobserver.webapp.sys;

import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.access.UserRightsInfo;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.wgf.acl.User;

public final class UserImpl extends User {

    public UserImpl(String username, String password ) {
        super(username, password);
    }

    /**
     * Uses the LDAP check when LDAP auth is on, except for "admin", and otherwise uses checkIsim.
     * The password is nulled after either check, so a second call passes null to the check.
     */
    @Override
    public boolean isValidUser() throws Exception {
        boolean bValidUser = true;
        
        UserAccess oUserAccess = new UserAccess();

        // with LDAP auth enabled, all users except admin are checked via LDAP
        if(ResourceFactory.getInstance().isLdapAuth() && !this.username.equals("admin")) {
            bValidUser = oUserAccess.checkIsimLDAP(this.username, this.password);
        } else {
            bValidUser = oUserAccess.checkIsim(this.username, this.password);
        }
        
        //remove the password from memory
        this.password = null;
        
        return bValidUser;
    }

    /**
     * "admin" gets all groups and partitions and is enabled, with no lookup. Every other user has
     * the disabled flag, the all-partitions and all-groups flags, and the partition, group and
     * region lists copied from the UserRightsInfo record.
     */
    @Override
    public void loadRightsInfo() throws Exception {
        if (this.username.equals("admin")) {
            this._bIsAdmin = true;
            super._bAllGroups = _bAllPartitions = true;
            this._bIsDisabled = false;
            return;
        }
        UserAccess oUserAccess = new UserAccess();
        UserRightsInfo u = oUserAccess.getUserRightsInfo(this.username);

        this._bIsDisabled = u.bIsDisabled;
        this._bAllPartitions = u.bAllPartitions;
        this._bAllGroups = u.bAllGroups;
        this._oParitionList = u.oParitionList;
        this._oGroupList = u.oGroupList;
        this._oRegionList = u.oRegionList;
    }
}
