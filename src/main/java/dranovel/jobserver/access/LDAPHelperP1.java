/*
 * Checks a user's name and password against the configured LDAP directory and answers true or
 * false. processLdapAuth reads settings from ResourceFactory, builds either a direct user DN or a
 * search filter, and picks one of four bind methods by the configured security mode. Each bind
 * method opens a connection through the LDAPHelper getters, authenticates the service side, then
 * calls findDN on that same connection to locate the user and test the password by a user bind or
 * an attribute compare. Configuration and directory errors surface as JSAuthException, while a
 * rejected password only yields false.
 */
package dranovel.jobserver.access;

import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPSearchResults;

import java.io.UnsupportedEncodingException;

import dranovel.jobserver.util.ResourceFactory;
import dranovel.wgf.base.WebLog;

public class LDAPHelperP1 extends LDAPHelper
{

    public LDAPHelperP1()
    {
        ;
    }

    @Override
    public boolean processLdapAuth(String sUserName, String sUserPassword, String sBindName, String sBindPass, int iLdapSearchScope) throws JSAuthException
    {

        // bPass stays false when the security mode matches none of the four branches below, and
        // bUseSearch is cleared only when a direct DN is built.
        boolean bPass = false;
        String sUserDN = null;
        boolean bUseSearch = true;

        // A configured search base takes priority over the default domain; the domain is used only
        // when no search base is set.
        String sLdapDefaultDomain = ResourceFactory.getInstance().getLdapDefaultDomain();
        String sLdapSearchBase = ResourceFactory.getInstance().getLdapSearchBase();
        String sLdapSearchFilter = ResourceFactory.getInstance().getLdapSearchFilter();
        String sLdapSearchAttribute = ResourceFactory.getInstance().getLdapSearchAttribute();

        ResourceFactory.getInstance().getLdapUserEmail();

        ResourceFactory.getInstance().getLdapUserLast();
        ResourceFactory.getInstance().getLdapUserFirst();

        //Check required values and prepare the DN or Search..
        if (sLdapSearchBase != null)
        {
            // Without a search attribute the configured filter is used unchanged, so the user name
            // never enters the search.
            if (sLdapSearchAttribute != null)
            {
                if (sLdapSearchFilter != null)
                {
                    // The configured filter acts as an operator prefix with the user match nested
                    // inside it, e.g. filter "&(objectClass=person)", attribute "uid" and user
                    // "a*b" give "(&(objectClass=person)(uid=a\2ab))".
                    sLdapSearchFilter = "(" + sLdapSearchFilter + "(" + sLdapSearchAttribute + "=" + escapeFilterValue(sUserName) + ")" + ")";
                }
                else
                {
                    // With no configured filter the result is a bare term, e.g. attribute "uid"
                    // and user "user1" give "uid=user1" without surrounding parentheses.
                    sLdapSearchFilter = sLdapSearchAttribute + "=" + escapeFilterValue(sUserName);
                }
            }
        }
        else if (sLdapDefaultDomain != null)
        {
            // Direct-DN mode places the user under the default domain with cn as the naming
            // attribute, e.g. user "a,b" and domain "ou=people" give "cn=a\,b,ou=people"; no
            // search is done later.
            sUserDN = "cn=" + escapeDNValue(sUserName) + "," + sLdapDefaultDomain;
            bUseSearch = false;
        }
        else
        {
            // With neither a search base nor a default domain the user cannot be located, so this
            // fails before any connection is opened.
            throw new JSAuthException("Neither SearchBase nor DNAppend are set");
        }

        // In findDN this name chooses the check: BIND_FOR_PASSWORD means binding as the user, any
        // other value is the attribute an LDAP compare tests.
        String sLdapPasswordName = ResourceFactory.getInstance().getLdapPasswordName();

        // The security mode chooses both the connection type and how the service side
        // authenticates; each branch returns the findDN result.
        if (ResourceFactory.getInstance().getLdapSecurity() == ResourceFactory.LdapSecurity.BASIC)
        {
            bPass = simpleBind(sBindName, sBindPass, iLdapSearchScope, sUserDN,
                    sUserPassword, bUseSearch, sLdapSearchAttribute, sLdapSearchBase,
                    sLdapSearchFilter, sLdapPasswordName);
        }
        else if (ResourceFactory.getInstance().getLdapSecurity() == ResourceFactory.LdapSecurity.SECURE_SSL)
        {
            bPass = secureSslBind(sBindName, sBindPass, iLdapSearchScope, sUserDN,
                    sUserPassword, bUseSearch, sLdapSearchAttribute, sLdapSearchBase,
                    sLdapSearchFilter, sLdapPasswordName);
        }
        else if (ResourceFactory.getInstance().getLdapSecurity() == ResourceFactory.LdapSecurity.SECURE_TLS)
        {
            bPass = secureTlsBind(sBindName, sBindPass, iLdapSearchScope, sUserDN,
                    sUserPassword, bUseSearch, sLdapSearchAttribute, sLdapSearchBase,
                    sLdapSearchFilter, sLdapPasswordName);
        }
        else if (ResourceFactory.getInstance().getLdapSecurity() == ResourceFactory.LdapSecurity.CLIENT_CERT)
        {
            // Client-certificate mode takes no bind name or password, because the service identity
            // comes from the TLS client certificate through SASL EXTERNAL.
            bPass = secureClientCertBind(sUserDN,
                    sUserPassword, bUseSearch, sLdapSearchAttribute, sLdapSearchBase,
                    sLdapSearchFilter, sLdapPasswordName);
        }

        return bPass;
    }
    
    /**
     * Nothing is held between calls, since each bind method disconnects its own connection, so
     * there is nothing to release here.
     */
    @Override
    public void postLdapProcess()
    {
    }

    //Escapes the characters with special meaning in an attribute value of a DN
    private static String escapeDNValue(String sValue)
    {
        // Null in gives null out. Special characters get a backslash prefix, '#' only when first
        // and a space only when first or last, e.g. "#a b " becomes "\#a b\ ".
        if (sValue == null)
        {
            return null;
        }
        StringBuilder oEscaped = new StringBuilder();
        for (int i = 0; i < sValue.length(); i++)
        {
            char c = sValue.charAt(i);
            switch (c)
            {
                case '\\':
                case ',':
                case '+':
                case '"':
                case '<':
                case '>':
                case ';':
                case '=':
                    oEscaped.append('\\').append(c);
                    break;
                // NUL is written as the hex pair \00 instead of a backslash before the raw
                // character.
                case '\0':
                    oEscaped.append("\\00");
                    break;
                case '#':
                    if (i == 0)
                    {
                        oEscaped.append('\\');
                    }
                    oEscaped.append(c);
                    break;
                case ' ':
                    if (i == 0 || i == sValue.length() - 1)
                    {
                        oEscaped.append('\\');
                    }
                    oEscaped.append(c);
                    break;
                default:
                    oEscaped.append(c);
            }
        }
        return oEscaped.toString();
    }

    //Escapes the characters with special meaning in an LDAP search filter value
    private static String escapeFilterValue(String sValue)
    {
        // Each filter metacharacter becomes a backslash plus two hex digits, e.g. "a*(b)" becomes
        // "a\2a\28b\29", so these characters match only as literal text.
        if (sValue == null)
        {
            return null;
        }
        StringBuilder oEscaped = new StringBuilder();
        for (int i = 0; i < sValue.length(); i++)
        {
            char c = sValue.charAt(i);
            switch (c)
            {
                // Escaping backslash as well means an input already holding "\2a" becomes "\5c2a"
                // and is matched literally rather than read as an escape.
                case '\\':
                    oEscaped.append("\\5c");
                    break;
                case '*':
                    oEscaped.append("\\2a");
                    break;
                case '(':
                    oEscaped.append("\\28");
                    break;
                case ')':
                    oEscaped.append("\\29");
                    break;
                case '\0':
                    oEscaped.append("\\00");
                    break;
                default:
                    oEscaped.append(c);
            }
        }
        return oEscaped.toString();
    }

    /**
     * Plain connection: binds as the service account, then lets findDN check the user on the same
     * connection.
     */
    private boolean simpleBind(String sBindName, String sBindPass, int iLdapSearchScope, String sUserDN, String sUserPassword, boolean bUseSearch, String sLdapSearchAttribute, String sLdapSearchBase, String sLdapSearchFilter, String sLdapPasswordName) throws JSAuthException
    {
        boolean bPass;
        int iRetries = 0;

        LDAPConnection oLdapConn = null;
        try
        {
            oLdapConn = getLdapConnection();
            // The service password is sent as UTF-8 bytes; an encoding failure is wrapped in
            // JSAuthException below.
            oLdapConn.bind(iLdapSearchScope, sBindName, sBindPass.getBytes("UTF8"));
            // A bind that returns without an exception but leaves the connection unbound is still
            // treated as a service account failure.
            if (!oLdapConn.isBound())
            {
                throw new JSAuthException("Service user account bind failed");
            }
            bPass = findDN(oLdapConn, sUserDN, sUserPassword, bUseSearch,
                    sLdapSearchAttribute, sLdapSearchBase, sLdapSearchFilter, sLdapPasswordName);
            // Disconnecting and clearing the reference keeps the finally block from disconnecting
            // twice; after any exception the reference is still set and finally closes it.
            oLdapConn.disconnect();
            oLdapConn = null;

        }
        catch (LDAPException e)
        {
            // Errors from connect, service bind, search or compare become JSAuthException with the
            // server's message; a rejected user bind never gets here because findDN returns false
            // for it.
            throw new JSAuthException("LDAP Error Code: " + e.getLDAPErrorMessage(), e);
        }
        catch (UnsupportedEncodingException ue)
        {
            throw new JSAuthException(ue);
        }
        finally
        {
            if (oLdapConn != null)
            {
                try
                {
                    oLdapConn.disconnect();
                }
                catch (LDAPException e)
                {
                    // A disconnect error is only logged, so it cannot replace an exception that is
                    // already propagating.
                    WebLog.getInstance().logWarn("Problem disconnecting: LDAP Error Code: " + e.getLDAPErrorMessage(), e);
                }
            }
        }
        return bPass;
    }

    /**
     * Same steps as simpleBind over an SSL socket; getSslLdapConnection loads the JSSE provider
     * and trust store settings on first use.
     */
    private boolean secureSslBind(String sBindName, String sBindPass, int iLdapSearchScope, String sUserDN, String sUserPassword, boolean bUseSearch, String sLdapSearchAttribute, String sLdapSearchBase, String sLdapSearchFilter, String sLdapPasswordName) throws JSAuthException
    {
        boolean bPass;
        int iRetries = 0;
        LDAPConnection oLdapConn = null;
        try
        {
            oLdapConn = getSslLdapConnection();
            oLdapConn.bind(iLdapSearchScope, sBindName, sBindPass.getBytes("UTF8"));
            if (!oLdapConn.isBound())
            {
                throw new JSAuthException("Service user account bind failed");
            }
            bPass = findDN(oLdapConn, sUserDN, sUserPassword, bUseSearch,
                    sLdapSearchAttribute, sLdapSearchBase, sLdapSearchFilter, sLdapPasswordName);
            oLdapConn.disconnect();
            oLdapConn = null;
        }
        catch (LDAPException e)
        {
            throw new JSAuthException("LDAP Error Code: " + e.getLDAPErrorMessage(), e);
        }
        catch (UnsupportedEncodingException ue)
        {
            throw new JSAuthException(ue);
        }
        finally
        {
            if (oLdapConn != null)
            {
                try
                {
                    oLdapConn.disconnect();
                }
                catch (LDAPException e)
                {
                    WebLog.getInstance().logWarn("Problem disconnecting: LDAP Error Code: " + e.getLDAPErrorMessage(), e);
                }
            }
        }
        return bPass;
    }

    /**
     * Same steps as simpleBind, but the connection comes from getTlsLdapConnection with the
     * StartTLS socket factory.
     */
    private boolean secureTlsBind(String sBindName, String sBindPass, int iLdapSearchScope, String sUserDN, String sUserPassword, boolean bUseSearch, String sLdapSearchAttribute, String sLdapSearchBase, String sLdapSearchFilter, String sLdapPasswordName) throws JSAuthException
    {
        boolean bPass;
        int iRetries = 0;
        LDAPConnection oLdapConn = null;
        try
        {
            oLdapConn = getTlsLdapConnection();
            oLdapConn.bind(iLdapSearchScope, sBindName, sBindPass.getBytes("UTF8"));
            if (!oLdapConn.isBound())
            {
                throw new JSAuthException("Service user account bind failed");
            }
            bPass = findDN(oLdapConn, sUserDN, sUserPassword, bUseSearch,
                    sLdapSearchAttribute, sLdapSearchBase, sLdapSearchFilter, sLdapPasswordName);
            oLdapConn.disconnect();
            oLdapConn = null;
        }
        catch (LDAPException e)
        {
            throw new JSAuthException("LDAP Error Code: " + e.getLDAPErrorMessage(), e);
        }
        catch (UnsupportedEncodingException ue)
        {
            throw new JSAuthException(ue);
        }
        finally
        {
            if (oLdapConn != null)
            {
                try
                {
                    oLdapConn.disconnect();
                }
                catch (LDAPException e)
                {
                    WebLog.getInstance().logWarn("Problem disconnecting: LDAP Error Code: " + e.getLDAPErrorMessage(), e);
                }
            }
        }
        return bPass;
    }

    /**
     * Authenticates the service side by SASL EXTERNAL instead of a name and password, relying on
     * the JVM-wide key store properties that getSaslLdapConnection sets on first use.
     */
    private boolean secureClientCertBind(String sUserDN, String sUserPassword, boolean bUseSearch, String sLdapSearchAttribute, String sLdapSearchBase, String sLdapSearchFilter, String sLdapPasswordName) throws JSAuthException
    {

        boolean bPass;
        int iRetries = 0;
        LDAPConnection oLdapConn = null;
        try
        {
            oLdapConn = getSaslLdapConnection();
            //Note here we are using EXTERNAL as the SASL mechanism
            //The code will always use external mechanism
            String[] sMechs = {"EXTERNAL"};
            // No DN, authorization ID, properties or callback are given; under EXTERNAL the server
            // takes the identity from the client certificate.
            oLdapConn.bind((String) null, (String) null, sMechs, null, (Object) null);

            if (!oLdapConn.isBound())
            {
                throw new JSAuthException("Service user account bind failed");
            }
            bPass = findDN(oLdapConn, sUserDN, sUserPassword, bUseSearch,
                    sLdapSearchAttribute, sLdapSearchBase, sLdapSearchFilter, sLdapPasswordName);
            oLdapConn.disconnect();
            oLdapConn = null;
        }
        catch (LDAPException e)
        {
            throw new JSAuthException("LDAP Error Code: " + e.getLDAPErrorMessage(), e);
        }
        catch (UnsupportedEncodingException ue)
        {
            // Here only findDN can raise this, when it encodes the user password.
            throw new JSAuthException(ue);
        }
        finally
        {
            if (oLdapConn != null)
            {
                try
                {
                    oLdapConn.disconnect();
                }
                catch (LDAPException e)
                {
                    WebLog.getInstance().logWarn("Problem disconnecting: LDAP Error Code: " + e.getLDAPErrorMessage(), e);
                }
            }
        }
        return bPass;
    }

    //Checks the user password by bind or compare, on the given DN or on the single entry found by search
    private boolean findDN(LDAPConnection oLdapConn, String sUserDN, String sUserPassword, boolean bUseSearch, String sLdapSearchAttribute, String sLdapSearchBase, String sLdapSearchFilter, String sLdapPasswordName) throws LDAPException, UnsupportedEncodingException, JSAuthException
    {

        // Two separate choices drive this method, direct DN versus search and bind versus compare;
        // a missing entry or any failed check returns false.
        boolean bPass = false;

        if (!bUseSearch)
        {
            // Bind mode replaces the service account's bind on this connection with the user's
            // own, so no later step on it may rely on service-account rights.
            if (sLdapPasswordName.equals(BIND_FOR_PASSWORD))
            {
                //bind as the user DN to test the password
                try
                {
                    // An empty password is refused first, because a simple bind with an empty
                    // password is an unauthenticated bind that servers can accept without checking
                    // anything.
                    if (sUserPassword.isEmpty())
                    {
                        return false;
                    }
                    // 3 is the LDAP protocol version argument of the library's bind.
                    oLdapConn.bind(3, sUserDN, sUserPassword.getBytes("UTF8"));
                    bPass = true;
                }
                catch (LDAPException ldape)
                {
                    // A rejected user bind logs only the result code and returns false instead of
                    // throwing, so a wrong password is not reported as an error.
                    WebLog.getInstance().logWarn("Auth for " + sLdapSearchFilter + " failed: LDAP Error Code: " + ldape.getResultCode());
                    return false;
                }

            }
            else
            {
                // Compare mode asks the server whether the entry holds this exact value for the
                // password attribute, so the configured attribute must store what the user types.
                bPass = oLdapConn.compare(sUserDN,
                        new LDAPAttribute(sLdapPasswordName, sUserPassword));
            }
        }
        else
        {
            //When Search base is supplied
            int iScope = LDAPConnection.SCOPE_SUB;
            // Scope defaults to subtree and is narrowed only when configuration says base or
            // one-level; any other value keeps subtree.
            if (ResourceFactory.getInstance().getLdapUserSearchScope() == ResourceFactory.LdapUserSearchScope.BASE)
            {
                iScope = LDAPConnection.SCOPE_BASE;
            }
            else if (ResourceFactory.getInstance().getLdapUserSearchScope() == ResourceFactory.LdapUserSearchScope.ONE)
            {
                iScope = LDAPConnection.SCOPE_ONE;
            }
            else if (ResourceFactory.getInstance().getLdapUserSearchScope() == ResourceFactory.LdapUserSearchScope.SUBTREE)
            {
                iScope = LDAPConnection.SCOPE_SUB;
            }
            // A null attribute list requests all attributes, though only the DN of the hit is used
            // afterwards.
            LDAPSearchResults oResult = oLdapConn.search(sLdapSearchBase,
                    iScope, sLdapSearchFilter,
                    null, false);//FIXME: Can specify the fields to pull back

            LDAPEntry oLdapEntry = null;
            // No match leaves bPass false, so an unknown user fails the same way as a wrong
            // password.
            if (oResult.hasMore())
            {
                oLdapEntry = oResult.next();

                // Should only find ONE
                if (oResult.hasMore())
                {
                    // Two or more matches abort instead of picking one entry to authenticate; the
                    // calling bind method still disconnects in its finally block.
                    throw new JSAuthException("LDAP warning: Should not have found more than one entry for: " + sLdapSearchFilter);
                }

                if (sLdapPasswordName.equals(BIND_FOR_PASSWORD))
                {
                    //bind as the found entry to test the password
                    try
                    {
                        if (sUserPassword.isEmpty())
                        {
                            return false;
                        }
                        // The bind uses the found entry's full DN, so the user need only supply
                        // the searched attribute value.
                        oLdapConn.bind(3, oLdapEntry.getDN(), sUserPassword.getBytes("UTF8"));
                        bPass = true;
                    }
                    catch (LDAPException ldape)
                    {
                        WebLog.getInstance().logWarn("Auth for " + sLdapSearchFilter + " failed: LDAP Error Code: " + ldape.getResultCode());

                        return false;
                    }

                }
                else
                {
                    // Same compare as in the direct-DN branch, run against the DN the search
                    // returned.
                    LDAPAttribute oPassword = new LDAPAttribute(sLdapPasswordName, sUserPassword);
                    bPass = oLdapConn.compare(oLdapEntry.getDN(), oPassword);
                }

            }

        }
        return bPass;
    }
}
