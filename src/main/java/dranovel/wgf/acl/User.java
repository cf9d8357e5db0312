/*
 * Abstract principal holding a username, a password and rights: admin, disabled, all-groups and
 * all-partitions flags, plus lists of application names, group ids and partition ids. This class
 * never fills those fields itself. Subclasses set them through isValidUser and loadRightsInfo, and
 * the haveRightsTo methods read them.
 */
package dranovel.wgf.acl;

import java.io.Serializable;
import java.security.Principal;
import java.util.List;

public abstract class User implements Principal, Serializable {

    /**
     * Starts true, so a user counts as disabled until a subclass clears the flag.
     */
    protected boolean _bIsDisabled = true;

    protected boolean _bIsAdmin = false;

    protected boolean _bAllPartitions = false;

    protected boolean _bAllGroups = false;

    protected List _oParitionList = null;

    protected List _oGroupList = null;

    protected List _oRegionList = null;

    protected String password = null;

    protected String username = null;

    public User(String _username, String _password) {
        username = _username;
        password = _password;
    }

    public abstract boolean isValidUser() throws Exception;

    public abstract void loadRightsInfo() throws Exception;

    public String getName() {
        return username;
    }

    public void setName(String _username) {
        username = _username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String _password) {
        password = _password;
    }

    public boolean isAdminRights() {
        return _bIsAdmin;
    }

    public boolean isDisabled() {
        return _bIsDisabled;
    }

    public boolean isRightsAllPartitions() {
        return _bAllPartitions;
    }

    public boolean isRightsAllGroups() {
        return _bAllGroups;
    }

    /**
     * Admin short-circuits; otherwise the name must equal an element of _oRegionList, so that list
     * has to be set for non-admin users.
     */
    public boolean haveRightsToApp(String applicationName) {

        if (_bIsAdmin)
            return true;

        if (_oRegionList.indexOf(applicationName) == -1)
            return false;

        return true;
    }

    public boolean haveRightsToGroup(long id) {

        if (_bIsAdmin)
            return true;

        // The id is boxed to Long because indexOf compares with equals: a list holding Integer 5
        // would not match id 5.
        if (_oGroupList.indexOf(new Long(id)) == -1)
            return false;

        return true;
    }

    public boolean haveRightsToPartition(long id) {

        if (_bIsAdmin)
            return true;

        if (_oParitionList.indexOf(new Long(id)) == -1)
            return false;

        return true;
    }

    public List getAppsWithRights() {
        return _oRegionList;
    }

    public List getGroupsWithRights() {
        return _oGroupList;
    }

    public List getParitionsWithRights() {
        return _oParitionList;
    }
}
