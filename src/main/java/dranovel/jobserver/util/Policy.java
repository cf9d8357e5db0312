/*
 * Holds fixed product name, version, build and service pack strings; the private constructor
 * blocks instances.
 */
package dranovel.jobserver.util;

public class Policy {
	
	public static final String BIDAA_V = "3.4.26";

	public static final String BIDAA_N = "JobServer-Pro";
	
	public static final String BUILD_NAME = "build 2013-06-13";
	
	public static final String SERVICE_PACK = "@service_pack_name@";

	private Policy() {
	}
}
