/*
 * URL class loader that grants each class it defines the default permissions for its code source
 * plus every Permission in a list given at construction.
 */
package dranovel.jobserver.core.flow;

import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Iterator;
import java.util.List;

public class EJClassLoader extends URLClassLoader {
	
    private List _oListPerm = null;

    public EJClassLoader(URL[] aUrls,
            ClassLoader parent,
            List oListPerm) {
    	
        super(aUrls, parent);
        _oListPerm = oListPerm;
    }

    /**
     * Adds each list element to the collection returned by the superclass. A null list leaves that
     * collection unchanged, and an element that is not a Permission throws ClassCastException.
     */
    public PermissionCollection getPermissions(CodeSource cSource) {
        PermissionCollection collection = super.getPermissions(cSource);

        // Add in any additional permissions.
        if (_oListPerm == null) return collection;
        Iterator oItr = _oListPerm.iterator();
        while(oItr.hasNext()) {
        	Permission oPerm = (Permission) oItr.next();
            collection.add(oPerm);
        }
        return collection;
    }

}
