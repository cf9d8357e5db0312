package dranovel.jobserver.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import dranovel.common.util.Debug;

/**
 * Manages the Version, and ServicePack information.
 * Holds Static information about the installation.
 */
public class SystemInfo
{

	/**
	 * Creates the system information file, which holds the product Version information.
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public void createSystemInfoFile() throws IOException,
			FileNotFoundException {

		// This works out the file location
		String sLocalFolder = ResourceFactory.getInstance().getRootPath()
				+ ResourceFactory.FILESEP + "EJS-DATA" + ResourceFactory.FILESEP
				+ "env" + ResourceFactory.FILESEP
				+ ResourceFactory.getInstance().getHostName();

		// This creates the env.info file handle
		File oEnvInfoFile = new File(sLocalFolder + ResourceFactory.FILESEP
				+ "env.info");

		// This creates the folder path
		File oFolder = new File(sLocalFolder);
		if (!oFolder.exists()) {
			oFolder.mkdirs();
		}

		if (!oEnvInfoFile.exists()) // file does not exist
		{
			oEnvInfoFile.createNewFile();
		} else // file does exist so zero the existing file
		{
			RandomAccessFile raf = new RandomAccessFile(oEnvInfoFile, "rw");
			raf.setLength(0);
			raf.close();
		}

		// This queries the system settings and stores them in the Properties object.
		Properties oProperties = getSystemInfo();
		Properties oMuftahInfo = getMuftahInfo();

		// This creates an output stream
		FileOutputStream sysot = new FileOutputStream(oEnvInfoFile);
		oMuftahInfo.store(sysot, " Product Configuration Info");
		oProperties.store(sysot, "System Configuration Info");
		sysot.close();

	}

	/**
	 * Aggregates key system settings into a Properties object.
	 * @return
	 */
	public Properties getSystemInfo() {
		Properties oSysProperties = new Properties();

		// Open a writeable Properties object
		oSysProperties = (Properties) System.getProperties().clone();
		oSysProperties.put("Mach.cpusize", ""
				+ Runtime.getRuntime().availableProcessors());

		try {
			oSysProperties.put("Mach.ipnumber", InetAddress.getLocalHost()
					.getHostAddress());
		} catch (UnknownHostException e) {
			oSysProperties.put("Mach.ipnumber", "n/a");
		}

		return oSysProperties;
	}

	public Properties getMuftahInfo() {
		Properties oSysProperties = new Properties();
		// Get License key info
		String sRoot = ResourceFactory.getInstance().getRootPath();
		Muftah oMuftah = loadMuftah(sRoot);

		// store muftah info
		oSysProperties.put("Lic-Key", oMuftah.getMuftahString());
		oSysProperties.put("Lic-Company", oMuftah.getShirikaInfo());
		oSysProperties.put("Lic-ProductName", oMuftah.getBithaIsimInfo());
		oSysProperties.put("Lic-ProductVersion", oMuftah.getBithaMudalInfo());

		oSysProperties.put("Lic-HostIpLicense", oMuftah.getRuksamCompInfo());
		oSysProperties.put("Lic-JobMax", oMuftah.getHajimInfo());
		oSysProperties.put("Lic-CpuMax", oMuftah.getCpuHajimInfo());
		oSysProperties.put("Lic-ExpireDate", oMuftah.getTarikkInfo());

		oSysProperties.put("Lic-KeyStatus", String.valueOf(oMuftah.isMuftahValid()));
		oSysProperties.put("Lic-LicenseMsg", oMuftah.muftahParseMsg());
		oSysProperties.put("Lic-DbSupport", oMuftah.getDbSupportInfo());
		oSysProperties.put("Lic-LicenseType", oMuftah.getLicenseTypeInfo());

		// default product bits
		oSysProperties.put("DefProductName", "JobServer-Pro");
		oSysProperties.put("DefProductVersion", "3.4.26");
		oSysProperties.put("DefProductBuild", "build 2013-06-13");

		String sServicePackCurrent = "@service_pack_name@";
		if (sServicePackCurrent.equals("@service_pack_name@"))
			sServicePackCurrent = "None";
		oSysProperties.put("DefServicePackCurrent", sServicePackCurrent);

		// Get Service Pack History
		String sServicePackHistory = "";
		try {
			File oFile = new File(ResourceFactory.getInstance().getRootPath()
					+ ResourceFactory.FILESEP + "conf"
					+ ResourceFactory.FILESEP + "version"
					+ ResourceFactory.FILESEP + "version-history");
			FileReader oFileReader = null;
			if (oFile.exists()) {
				oFileReader = new FileReader(oFile);
				LineNumberReader oLineReader = new LineNumberReader(oFileReader);
				String sLine = oLineReader.readLine();
				while (sLine != null) {
					sServicePackHistory += ": " + sLine;
					sLine = oLineReader.readLine();
				}
				oFileReader.close();
			}
		} catch (Exception aException) {

		}
		oSysProperties.put("DefServicePackHistory", sServicePackHistory);

		// Get Instance settings
		ResourceFactory oRF = ResourceFactory.getInstance();
		oSysProperties.put("-jsInstanceVersion", oRF.getInstanceVersion());

		oSysProperties.put("-portContainerRemote",
				String.valueOf(oRF.getRmiPort()));
		oSysProperties.put("-portWebServerHttp",
				String.valueOf(oRF.getHttpPort()));
		oSysProperties.put("-portWebServerShutdown",
				String.valueOf(oRF.getHttpShutdownPort()));
		oSysProperties.put("-portDatabase",
				String.valueOf(oRF.getDatabasePort()));
		oSysProperties.put("-jvmWebServerOptions", oRF.getWebServerJvmOptions());
		oSysProperties.put("-jvmContainerJvmOptions",
				oRF.getContainerJvmOptions());
		oSysProperties.put("-jvmDbOptions", oRF.getDatabaseJvmOptions());
		oSysProperties.put("-driverType", oRF.getDatabaseType());
		oSysProperties.put("-jdbcUrl", oRF.getJdbcUrl());
		oSysProperties.put("-schemaName", oRF.getSchemaName());

		oSysProperties.put("-serverMaxPoolSize",
				String.valueOf(oRF.getContainerMaxPoolSize()));
		oSysProperties.put("-serverHoldPoolSize",
				String.valueOf(oRF.getContainerHoldPoolSize()));
		oSysProperties.put("-serverInitPoolSize",
				String.valueOf(oRF.getContainerInitPoolSize()));

		oSysProperties.put("-servletMaxPoolSize",
				String.valueOf(oRF.getServletMaxPoolSize()));
		oSysProperties.put("-servletHoldPoolSize",
				String.valueOf(oRF.getServletHoldPoolSize()));
		oSysProperties.put("-servletInitPoolSize",
				String.valueOf(oRF.getServletInitPoolSize()));
		oSysProperties.put("-timeZone", TimeZone.getDefault().getID());
		oSysProperties.put("-partitionThreadCache",
				String.valueOf(oRF.getPartitionThreadCache()));

		oSysProperties.put("-schedulerSharedDbCon",
				String.valueOf(oRF.isSchedulerSharedDBCon()));
		oSysProperties.put("-schedulerScanTime",
				String.valueOf(oRF.getSchedulerScanTime()));

		oSysProperties.put("-dbErrorRetryTime",
				String.valueOf(oRF.getDBErrorRetryTime()));
		oSysProperties.put("-dbErrorRetryCount",
				String.valueOf(oRF.getDBErrorRetryCount()));
		oSysProperties.put("-dbPoolWaitTime",
				String.valueOf(oRF.getDBPoolWaitTime()));
		oSysProperties.put("-schedulerPerPartition",
				String.valueOf(oRF.getSchedulerPerPartition()));
		oSysProperties.put("-schedulerDefaultThreadSize",
				String.valueOf(oRF.getSchedulerDefaultThreadSize()));

		return oSysProperties;

	}

	
	public static List<String> getAvailableLicenses() {
		// Get License key info
		String sRoot = ResourceFactory.getInstance().getRootPath();
		List<String> oAllLicenses= new ArrayList<String>();
		
		FileReader oFileReader = null;
		File oKeyFile = null;
		String sKeyFile = sRoot + ResourceFactory.FILESEP + "conf"
				+ ResourceFactory.FILESEP + "license.key";
		oKeyFile = new File(sKeyFile);
		if (!oKeyFile.exists()) {
			oKeyFile = null;
		}
		if (oKeyFile == null) {
			return oAllLicenses ;
		}
		
		try {

			oFileReader = new FileReader(new File(sKeyFile));
			LineNumberReader oLineReader = new LineNumberReader(oFileReader);
			String sMuftahString = oLineReader.readLine();

			
			// loop through all the licenses
			while (sMuftahString != null) {
				if ( (sMuftahString.trim().length() > 0))
				{
					oAllLicenses.add(sMuftahString.trim());
				}
				
				// new Muftah 
				sMuftahString = oLineReader.readLine();
			}
				
			oFileReader.close();
			oFileReader = null;
		} catch (IOException e) {
			Debug.print_1("SystemInfo.loadMuftah()", e, ResourceFactory
					.getInstance());
		} finally {
			try {
				if (oFileReader != null) {
					oFileReader.close();
				}
			} catch (IOException e) {
			}
		}


		return oAllLicenses ;

	}

	
	public Muftah getMuftah() {
		// Get License key info
		String sRoot = ResourceFactory.getInstance().getRootPath();
		Muftah oMuftah = loadMuftah(sRoot);
		return oMuftah;
	}

	/**
	 * Loads the muftah from conf/license.key and matches its licenses against
	 * the hostname and then all machine IPs.
	 *
	 * @param root
	 *            the server instance root
	 * @return the muftah
	 */
	static Muftah loadMuftah(String root) {
		FileReader oFileReader = null;
		File oKeyFile = null;
		List<String> oAllLicenses= new ArrayList<String>();
		String sDefaultError = "No valid license for host found";

		// local instance
		String sKeyFile = root + ResourceFactory.FILESEP + "conf"
				+ ResourceFactory.FILESEP + "license.key";
		oKeyFile = new File(sKeyFile);
		if (!oKeyFile.exists()) {
			oKeyFile = null;
		}

		if (oKeyFile == null) {
			return new Muftah("", "License key file not found");
		}

		try {

			oFileReader = new FileReader(new File(sKeyFile));
			LineNumberReader oLineReader = new LineNumberReader(oFileReader);
			String sMuftahString = oLineReader.readLine();
			
			// loop through all the licenses
			while (sMuftahString != null) {
				if ( (sMuftahString.trim().length() > 0))
				{
					oAllLicenses.add(sMuftahString.trim());
				}
				
				// new Muftah 
				sMuftahString = oLineReader.readLine();
			}
				
			oFileReader.close();
			oFileReader = null;
		} catch (IOException e) {
			Debug.print_1("SystemInfo.loadMuftah()", e, ResourceFactory
					.getInstance());
		} finally {
			try {
				if (oFileReader != null) {
					oFileReader.close();
				}
			} catch (IOException e) {
			}
		}

		String sErrorMessage = null;
		List<String> oAllAllHostsLicenses = new ArrayList<String>();
		List<String> oAllHostLicenses = new ArrayList<String>();
		Muftah oMuftah = null;

		// make sure AllHosts (wildcard) licenses come first
		
		// add AllHosts
		Iterator<String> oMuftah1It = oAllLicenses.iterator();
		while (oMuftah1It.hasNext())
		{
			String sMuftahString = (String) oMuftah1It.next();
			String sMuftahMessage = Muftah.isValidMuftahQuick(sMuftahString);
				if (sMuftahMessage == null) {
					if (Muftah.isMuftahContainsWildCardHost(sMuftahString)) {
						oAllAllHostsLicenses.add(sMuftahString);
					} else {
						oAllHostLicenses.add(sMuftahString);
				} // end if/else
			} else {
				sErrorMessage = "AllHosts: " + sMuftahMessage;				
			}
		}
			
		
		// reset licenses
		oAllLicenses.clear();
		oAllLicenses.addAll(oAllAllHostsLicenses);
		oAllLicenses.addAll(oAllHostLicenses);

		String sLocalHost = ResourceFactory.getInstance().getHostName();
		
		// check the hostname matches the machine ips
		Set<String> oValidIps = checkForValidHostname(sLocalHost);
		if (oValidIps.size()==0) {
			return new Muftah("", "Hostname does not match this machine");
		} /// end if
		
		// loop through hostname and then all ips
		boolean bValidMuftahFound = false;
		Set<String> oIpNumbers = new LinkedHashSet<String>();
		oIpNumbers.add(sLocalHost);
		oIpNumbers.addAll(getAllMachineIPs());
		Iterator<String> oIpNumbersIt = oIpNumbers.iterator();
		while (oIpNumbersIt.hasNext()) {
			String sIp = (String) oIpNumbersIt.next();
			Iterator<String> oMuftahIt = oAllLicenses.iterator();
			while (oMuftahIt.hasNext()) {
				String sMuftahString = (String) oMuftahIt.next();
				oMuftah = new Muftah(sMuftahString);
				oMuftah.parseMuftah(sIp);
				if (oMuftah.isMuftahValid()) {
					bValidMuftahFound = true;
					break;
				} else if (sErrorMessage == null) {
					sErrorMessage = "HostName: " + oMuftah.muftahParseMsg();
				} else {
					sErrorMessage += "\nHostName: " + oMuftah.muftahParseMsg();
				} // end if/else
			} // end inner while
			if (bValidMuftahFound) {
				break;
			}
		} // end first while
		if (!bValidMuftahFound) {
			if (sErrorMessage == null) {
				sErrorMessage = sDefaultError;
			} //end if
			oMuftah = new Muftah("", sErrorMessage);
		} //end if
		return oMuftah;
	}

	/**
	 * Resolves the given hostname to all of its IP addresses.
	 *
	 * @param hostname
	 *            Generally the local hostname
	 * @return the IP addresses of the hostname, empty if it could not be
	 *         looked up
	 *
	 **/
	public static Set<String> checkForValidHostname(String hostname) {
		Set<String> hosts = new HashSet<>();

		try {
			InetAddress[] allHosts = InetAddress.getAllByName(hostname);

			for (InetAddress host : allHosts) {
				hosts.add(host.getHostAddress());
			}

		} catch (UnknownHostException e) {

			// hostname can't be looked up or invalid IP address
		}

		return hosts;
	}

	/**
	 * Gets all the assigned IP addresses to the machine the application is
	 * being run on.
	 *
	 * @return The set of non-loopback IPs, empty if none could be read
	 *
	 **/
	public static Set<String> getAllMachineIPs() {
		Set<String> hostIpAddresses = new LinkedHashSet<String>();

		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces();

			InetAddress hostAddress = null;
			NetworkInterface ni = null;
			Enumeration<InetAddress> niEnum = null;

			while (interfaces.hasMoreElements()) {
				ni = (NetworkInterface) interfaces.nextElement();
				niEnum = ni.getInetAddresses();

				while (niEnum.hasMoreElements()) {
					hostAddress = (InetAddress) niEnum.nextElement();
					if (hostAddress.isLoopbackAddress())
						continue;

					hostIpAddresses.add(hostAddress.getHostAddress());
				}
			}
		} catch (IOException e) {
		}

		return hostIpAddresses;
	}

	public static void createKeyFile(String sLicenseKey)
			throws IOException, FileNotFoundException {

		// This works out the file location
		File oKeyFile = new File(ResourceFactory.getInstance().getRootPath()
				+ ResourceFactory.FILESEP + "conf" + ResourceFactory.FILESEP
				+ "license.key");
		FileWriter oWriter = null;

		// if file does not exist, check ~/.jobserver/license.key where we can hold it
		if (!oKeyFile.exists()) // file does not exist
		{
			String sUserHome = System.getProperty("user.home");
			String sJobServerOptions = sUserHome + ResourceFactory.FILESEP
					+ ".jobserver" + ResourceFactory.FILESEP + "license.key";
			File oFile = new File(sJobServerOptions);
			if (oFile.exists()) {
				oKeyFile = oFile;
			}

		}

		if (!oKeyFile.createNewFile()) // file already exists so zero the
		// existing file
		{
			RandomAccessFile raf = new RandomAccessFile(oKeyFile, "rw");
			raf.setLength(0);
			raf.close();
		}

		// save key file in
		oWriter = new FileWriter(oKeyFile);
		oWriter.write(sLicenseKey);
		oWriter.close();

	}

}
