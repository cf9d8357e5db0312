package dranovel.jobserver.access;

import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPJSSESecureSocketFactory;
import com.novell.ldap.LDAPJSSEStartTLSFactory;
import com.novell.sasl.client.SaslProvider;

import java.security.Security;

import dranovel.jobserver.util.ResourceFactory;

public abstract class LDAPHelper
{

    abstract public boolean processLdapAuth(String sUserName, String sUserPassword, String sBindName, String sBindPass, int iLdapSearchScope) throws JSAuthException;
    abstract public void postLdapProcess();
    
    protected static final String BIND_FOR_PASSWORD = "@bind@";
    private static boolean bSecureSslProviderLoaded = false;
    private static boolean bSecureSaslProviderLoaded = false;
    private static int LDAPSocketTimeout = 2000;//  milliseconds

    /**
     * Returns an LDAPConnection. <b>PUBLIC METHOD</b>
     *
     * @return     Returns an LDAPConnection.
     *
     * @see         com.novell.ldap.LDAPConnection
     *
     */
    public LDAPConnection getLdapConnection()
            throws LDAPException
    {
        LDAPConnection oLdapConn = new LDAPConnection(LDAPSocketTimeout);
        setupLDAPConnection(oLdapConn);
        return oLdapConn;
    }

    /**
     * Returns an SSL LDAPConnection. <b>PUBLIC METHOD</b>
     *
     * @return     Returns an SSL LDAPConnection.
     *
     * @see         com.novell.ldap.LDAPJSSESecureSocketFactory
     *
     */
    public LDAPConnection getSslLdapConnection()
            throws JSAuthException,
            LDAPException
    {

        loadSslProvider();

        LDAPJSSESecureSocketFactory ssf = new LDAPJSSESecureSocketFactory();
        LDAPConnection oLdapConn = new LDAPConnection(ssf);
        oLdapConn.setSocketTimeOut(LDAPSocketTimeout);
        setupLDAPConnection(oLdapConn);
        return oLdapConn;
    }

    /**
     * Returns an TLS LDAPConnection. <b>PUBLIC METHOD</b>
     *
     * @return     Returns an TLS LDAPConnection.
     *
     * @see         com.novell.ldap.LDAPJSSEStartTLSFactory
     *
     */
    public LDAPConnection getTlsLdapConnection()
            throws JSAuthException,
            LDAPException
    {

        loadSslProvider();

        LDAPJSSEStartTLSFactory ssf = new LDAPJSSEStartTLSFactory();
        LDAPConnection oLdapConn = new LDAPConnection(ssf);
        oLdapConn.setSocketTimeOut(LDAPSocketTimeout);
        setupLDAPConnection(oLdapConn);
        return oLdapConn;
    }

    /**
     * Returns an SASL LDAPConnection. <b>PUBLIC METHOD</b>
     *
     * @return     Returns an SASL LDAPConnection.
     *
     * @see         com.novell.ldap.LDAPJSSEStartTLSFactory
     *
     */
    public LDAPConnection getSaslLdapConnection()
            throws JSAuthException,
            LDAPException
    {

        loadSaslProvider();

        LDAPJSSEStartTLSFactory ssf = new LDAPJSSEStartTLSFactory();
        LDAPConnection oLdapConn = new LDAPConnection(ssf);
        oLdapConn.setSocketTimeOut(LDAPSocketTimeout);
        setupLDAPConnection(oLdapConn);
        return oLdapConn;
    }

    /**
     * Connects the LDAPConnection to the configured server. <b>PRIVATE METHOD</b>
     *
     * @see         com.novell.ldap.LDAPConnection
     *
     */
    private void setupLDAPConnection(LDAPConnection oLdapConn)
            throws LDAPException
    {
        int iLdapPort = 389;
        if ((ResourceFactory.getInstance().getLdapSecurity() == ResourceFactory.LdapSecurity.SECURE_SSL)
                || (ResourceFactory.getInstance().getLdapSecurity() == ResourceFactory.LdapSecurity.SECURE_TLS)
                || (ResourceFactory.getInstance().getLdapSecurity() == ResourceFactory.LdapSecurity.CLIENT_CERT))
        {
            iLdapPort = 636;
        }
        if (ResourceFactory.getInstance().getLdapPort() != -1)
        {
            iLdapPort = ResourceFactory.getInstance().getLdapPort();
        }
        oLdapConn.connect(ResourceFactory.getInstance().getLdapServer(), iLdapPort);
    }

    /**
     * Sets up the Keystore for SASL. <b>PRIVATE METHOD</b>
     * @see         com.novell.ldap.LDAPJSSEStartTLSFactory

     */
    private void initSaslClientKeyStoreProps()
    {


        String sLdapKeyStore = ResourceFactory.getInstance().getLdapKeyStore();
        String sLdapKeyPass = ResourceFactory.getInstance().getLdapKeyPass();
        String sLdapKeyType = ResourceFactory.getInstance().getLdapKeyType();

        //Tell the JSSE the location of the client KeyStore that contains the client private key and certificate
        System.setProperty("javax.net.ssl.keyStore", sLdapKeyStore);
        System.setProperty("javax.net.ssl.keyStorePassword", sLdapKeyPass);
        System.setProperty("javax.net.ssl.keyStoreType", sLdapKeyType);

    }

    /**
     * Sets up the Security Properties for LDAP. <b>PRIVATE METHOD</b>
     * @see         com.novell.ldap.LDAPJSSEStartTLSFactory

     */
    private void initLDAPCertStoreProps()
    {

        //Create the security properties for the functions
        String sLdapTrustStore = ResourceFactory.getInstance().getLdapTrustStore();
        String sLdapTrustPass = ResourceFactory.getInstance().getLdapTrustPass();

        ////Tell the JSSE where to find its CA certificate file
        if (sLdapTrustStore != null)
        {
            System.setProperty("javax.net.ssl.trustStore", sLdapTrustStore);
        }

        if (sLdapTrustPass != null)
        {
            System.setProperty("javax.net.ssl.trustStorePassword", sLdapTrustPass);
        }

    }

    /**
     * Sets up SSL Connection. <b>PRIVATE METHOD</b>
     * Adds the SSL JSSE provider to the list of security providers.
     *
     * @see         com.novell.ldap.LDAPJSSESecureSocketFactory
     *
     */
    private void loadSslProvider()
            throws JSAuthException
    {

        //If already setup, don't do it again.
        if (bSecureSslProviderLoaded)
        {
            return;
        }
        try
        {
            //Sets up the security provider information for SSL
            Security.addProvider(Security.getProvider("SunJSSE")); // JSSE is built in since Java 9; re-adding it is a no-op

            //Sets up the security provider information for LDAP.
            initLDAPCertStoreProps();

            bSecureSslProviderLoaded = true;
        }
        catch (Exception e)
        {
            throw new JSAuthException("Error loading security provider", e);
        }

    }

    /**
     * Sets up SASL Connection. <b>PRIVATE METHOD</b>
     * Adds the SASL provider to the list of security providers.
     *
     * @see         com.novell.sasl.client.SaslProvider
     *
     */
    private void loadSaslProvider()
            throws JSAuthException
    {

        //If already setup, don't do it again.
        if (bSecureSaslProviderLoaded)
        {
            return;
        }
        try
        {
            //Sets up the security provider information for SASL
            Security.addProvider(new SaslProvider());

            //Sets up the security provider information for LDAP.
            initLDAPCertStoreProps();

            //Sets up the client KeyStore for SASL
            initSaslClientKeyStoreProps();

            bSecureSaslProviderLoaded = true;
        }
        catch (Exception e)
        {
            throw new JSAuthException("Error loading security provider", e);
        }

    }
}
