/*
 * Grants each code source the permissions its parent loader computes plus every Permission in the
 * list given at construction; with a null list only the parent's permissions apply.
 */
package dranovel.jobserver.core.flow;

import java.net.URL;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Iterator;
import java.util.List;

import dranovel.jobserver.util.ChildClassLoader;

public class ChildEJClassLoader  extends ChildClassLoader {
	
	private List _oListPerm = null;
	
	public ChildEJClassLoader(URL[] oURLs, ClassLoader oParent, List oList) {
		super(oURLs,oParent);
		_oListPerm = oList;
	}


	@Override
	 public PermissionCollection getPermissions(CodeSource oCS){
		 PermissionCollection oPC = super.getPermissions(oCS);
		 
		 if (_oListPerm==null)
			 return oPC;
		 
		 Permission oPm = null;
		 for (Iterator oIter = _oListPerm.iterator();oIter.hasNext();) {
			 // Every list element must be a Permission, or this cast throws ClassCastException.
			 oPm = (Permission) oIter.next();
			 oPC.add(oPm);
		 }
		 
		 return oPC;
	 }
		
}
