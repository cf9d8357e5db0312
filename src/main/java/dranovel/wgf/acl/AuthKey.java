/*
 * Pairs a User with the list of application names it may open, and answers whether one named
 * application is allowed.
 */
package dranovel.wgf.acl;

import java.io.Serializable;
import java.util.List;

public final class AuthKey implements Serializable {

    private User user = null;

    private List _oAppNameList = null;

    public AuthKey(User _user, List names) {
        user = _user;
        _oAppNameList = names;
    }

    private AuthKey() {
        super();
    }


    public User getUser() {
        return user;
    }

    public List getApplicationList() {
        return _oAppNameList;
    }

    public boolean isAppAuthorized(String _appName) {

        // A user whose name is exactly "admin" passes for every application; any other user needs
        // a list element equal to the name.
        if (user.getName().equals("admin"))
            return true;

        if (_oAppNameList.indexOf(_appName) == -1)
            return false;

        return true;
    }

}
