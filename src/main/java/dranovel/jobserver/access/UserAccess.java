/*
 * Manages user accounts, user login checks and users' rights to regions, job groups and
 * partitions. Most methods borrow a DbConnection from RemoteAppResourceProxy, pass it to a view
 * class (reads) or an action class (writes), and close it in finally. SQL failures are usually
 * rethrown as ServerTxException. A write that succeeds is recorded with logAction under a numeric
 * code. Some writes switch off auto-commit and commit themselves, while others run in whatever
 * commit mode the connection already has. The exact name "admin" skips some rights checks but not
 * all of them.
 */
package dranovel.jobserver.access;

import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.mail.MessagingException;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.acl.JobGroupAction;
import dranovel.jobserver.core.acl.JobGroupModel;
import dranovel.jobserver.core.acl.JobGroupView;
import dranovel.jobserver.core.acl.RegionView;
import dranovel.jobserver.core.acl.UserAction;
import dranovel.jobserver.core.acl.UserJobGroupAction;
import dranovel.jobserver.core.acl.UserModel;
import dranovel.jobserver.core.acl.UserPartitionAction;
import dranovel.jobserver.core.acl.UserRegionAction;
import dranovel.jobserver.core.acl.UserView;
import dranovel.jobserver.core.flow.GroupPartitionEmailCache;
import dranovel.jobserver.core.flow.PersWbMaster;
import dranovel.jobserver.core.flow.SystemEmailCache;
import dranovel.jobserver.core.flow.WbMgrInfo;
import dranovel.jobserver.util.DbPropUtil;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.WebLog;

public class UserAccess
{
	/**
	 * Reads every user through UserView. The connection is closed whether the query returns or
	 * throws.
	 */
	public ArrayList getAllUsers() throws ServerTxException
	{
		DbConnection oDbConn = null;
		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

			return UserView.getAllUsers(oDbConn);
		}
		catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}

	public UserModel getUser(String stUsername) throws ServerTxException
	{
		DbConnection oDbConn = null;
		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

			return UserView.getUser(oDbConn, stUsername);
		}
		catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}

	/**
	 * The exact, case-sensitive name "admin" returns true before any connection is opened. A null
	 * stUser throws NullPointerException here. Every other user is checked by
	 * UserView.checkUserJobRights.
	 */
	public boolean haveRightsToJob(String stUser, long lJobId) throws ServerTxException
	{
		if (stUser.equals("admin"))
			return true;

		DbConnection oDbConn = null;
		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

			return UserView.checkUserJobRights(oDbConn, stUser, lJobId);
		}
		catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}
	
	
	/**
	 * The region list is loaded before the "admin" test, so even admin costs a query. Because the
	 * null check runs first, a null list denies "admin" too. An empty list still lets "admin"
	 * through. Other users pass only if the list contains stRegion by equals.
	 */
	public boolean haveRightsToRegion(String stUser, String stRegion) throws ServerTxException
	{
		ArrayList list = getUserRegions(stUser);
		if (list == null)
		{
			return false;
		}
		if (stUser.equals("admin") || list.contains(stRegion))
		{
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	/**
	 * Checks the user in the current AuthInstance session, not the database, and needs no
	 * connection. It throws when no session is present. "admin" passes. Other users pass only if
	 * their getAppsWithRights list contains the region name.
	 */
	public boolean haveRightsToRegionCache(String stRegionName) throws ServerTxException
	{
		AuthInstance oAuth = AuthInstance.getAuthInstance();
		if (oAuth == null)
		{
			throw new ServerTxException("Not in a user session");
		}
		
		if (oAuth.getUser().getName().equals("admin"))
			return true;
		
		List list = oAuth.getUser().getAppsWithRights();
		if (list == null)
		{
			return false;
		}
		if (list.contains(stRegionName))
		{
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	
	/**
	 * Returns RegionView's list for the user. haveRightsToRegion depends on this method, and
	 * getUserRightsInfo reads the same RegionView data.
	 */
	public ArrayList getUserRegions(String stUser) throws ServerTxException
	{
		
		DbConnection oDbConn = null;
		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
			return RegionView.getRegions(oDbConn, stUser);
		}
		catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}
	
	public void setUserRegionRights(String stUser, ArrayList list) throws ServerTxException
	{
		DbConnection oDbConn = null;
		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

			UserRegionAction oUA = new UserRegionAction(oDbConn);
			// Auto-commit is off, so all of addAssocation's statements are committed together at
			// the commit call. If any of them throws, the commit and the audit entry are both
			// skipped.
			oDbConn.getJdbcConnection().setAutoCommit(false);
			oUA.addAssocation(stUser, list);
			oDbConn.getJdbcConnection().commit();
			// Audit code 33 is written only after a successful commit.
			RemoteAppResourceProxy.getInstance().logAction(33, stUser, null);
		} catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}

	public JobGroupModel getJobGroupInfo(long lGroupId) throws ServerTxException
	{
		DbConnection oDbConn = null;
		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

			return JobGroupView.getJobGroupInfo(oDbConn, lGroupId);
		} catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}

	public ArrayList getAvailableJobGroups(String stUser) throws ServerTxException
	{
		DbConnection oDbConn = null;
		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

			return JobGroupView.getAvailableJobGroups(oDbConn, stUser);
		}
		catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}

	/**
	 * Same as the one-argument overload, but the query is also given a partition name.
	 */
	public ArrayList getAvailableJobGroups(String stUser, String stPartitionName) throws ServerTxException
	{
		DbConnection oDbConn = null;
		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

			return JobGroupView.getAvailableJobGroups(oDbConn, stUser, stPartitionName);
		}
		catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}
	
	public ArrayList getUserJobGroups(String stUser) throws ServerTxException
	{
		DbConnection oDbConn = null;
		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

			return JobGroupView.getJobGroup(oDbConn, stUser);
		} catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}

	/**
	 * Returns createJobGroup's code unchanged. Only -1 counts as failure; any other value, 0
	 * included, is logged under audit code 20. No explicit transaction is opened.
	 */
	public long createJobGroup(String stName, String stDescription) throws ServerTxException
	{
		long lRetCode = 0;
		DbConnection oDbConn = null;
		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

			JobGroupAction jGroupAction = new JobGroupAction(oDbConn);

			lRetCode = jGroupAction.createJobGroup(stName, stDescription);
			if (lRetCode != -1)
			{
				RemoteAppResourceProxy.getInstance().logAction(20, stName, null);
			}
		} catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
		return lRetCode;
	}

	
	public void addRightToAllJobGroups(String stUsername) throws ServerTxException
	{
		DbConnection oDbConn = null;

		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
			// Explicit transaction, as in setUserRegionRights. The audit entry uses code 31, the
			// same code as the other job-group association methods.
			oDbConn.getJdbcConnection().setAutoCommit(false);
			UserJobGroupAction uGroupAction = new UserJobGroupAction(oDbConn);

			uGroupAction.addAllAssocation(stUsername);
			oDbConn.getJdbcConnection().commit();
			RemoteAppResourceProxy.getInstance().logAction(31, stUsername, null);
		} catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}

	
	public void addRightToAllPartitions(String stUsername) throws ServerTxException
	{
		DbConnection oDbConn = null;

		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
			// Same pattern for partitions, with audit code 32.
			oDbConn.getJdbcConnection().setAutoCommit(false);
			UserPartitionAction uPartAction = new UserPartitionAction(oDbConn);

			uPartAction.addAllAssocation(stUsername);
			oDbConn.getJdbcConnection().commit();
			RemoteAppResourceProxy.getInstance().logAction(32, stUsername, null);
		} catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}

	/**
	 * Unlike the add methods, this one never calls setAutoCommit or commit. The removal therefore
	 * runs in the connection's existing commit mode. It is logged with the same code 31.
	 */
	public void removeRightToAllJobGroups(String stUsername) throws ServerTxException
	{
		DbConnection oDbConn = null;

		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
			UserJobGroupAction uGroupAction = new UserJobGroupAction(oDbConn);

			uGroupAction.removeAllAssocation(stUsername);
			RemoteAppResourceProxy.getInstance().logAction(31, stUsername, null);
		} catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}

	
	/**
	 * Runs without an explicit transaction and shares audit code 32 with the partition add
	 * methods.
	 */
	public void removeRightToAllPartitions(String stUsername) throws ServerTxException
	{
		DbConnection oDbConn = null;

		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
			UserPartitionAction uPartAction = new UserPartitionAction(oDbConn);

			uPartAction.removeAllAssocation(stUsername);
			RemoteAppResourceProxy.getInstance().logAction(32, stUsername, null);
		} catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}

	
	/**
	 * Returns the action's code. Only 0 leads to the cache update, the remote update and audit
	 * code 21.
	 */
	public int updateJobGroup(long lJgroupId, String stName, String stDesc, String stEmailAddrs, boolean bUpdateWgfCache)
			throws ServerTxException
	{
		int iRetCode = 0;

		DbConnection oDbConn = null;

		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
			JobGroupAction jGroupAction = new JobGroupAction(oDbConn);
			iRetCode = jGroupAction.updateJobGroup(lJgroupId, stName, stDesc, stEmailAddrs);
			if (iRetCode == 0)
			{
				if (bUpdateWgfCache)
				{
					ArrayList alist = new ArrayList();
					// Splits on commas. StringTokenizer skips empty pieces and does not trim, so
					// "a@x,,b@y" gives [a@x, b@y], and " b@y" keeps its space. A null address
					// string throws NullPointerException when tokenizing starts.
					StringTokenizer st = new StringTokenizer(stEmailAddrs, ",");
					while (st.hasMoreTokens())
					{
						alist.add(st.nextToken());
					}
					
					// The local email cache is updated before the remote call. If the remote call
					// then fails, the cache change and the database update are not undone here.
					GroupPartitionEmailCache.getInstance().updatePartition(lJgroupId, alist);
					
					RemoteAppResourceProxy.getInstance().getEJServerInf().updateJobGroupAlertAddresses(lJgroupId, stEmailAddrs);
				}
				
				RemoteAppResourceProxy.getInstance().logAction(21, String.valueOf(lJgroupId), null);
			}

		} catch (SQLException e)
		{
			throw new ServerTxException(e);
		} catch(RemoteException ex)
		{
			// A RemoteException also flags the proxy's remote interface for reset before the
			// exception is rethrown wrapped.
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
			throw new ServerTxException(ex);
		} catch(ContainerException ex)
		{
			throw new ServerTxException(ex);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
		return iRetCode;
	}

	
	/**
	 * Returns deleteJobGroup's code. Only 0 is logged, under audit code 22.
	 */
	public int removeJobGroup(long lJgroupId) throws ServerTxException
	{
		int iRetCode = 0;

		DbConnection oDbConn = null;

		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
			JobGroupAction jGroupAction = new JobGroupAction(oDbConn);
			iRetCode = jGroupAction.deleteJobGroup(lJgroupId);
			if (iRetCode == 0)
			{
				RemoteAppResourceProxy.getInstance().logAction(22, String.valueOf(lJgroupId), null);
			}

		} catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
		return iRetCode;
	}

	
	public int createUser(UserModel oUser) throws ServerTxException
	{
		int iRetCode = 0;

		DbConnection oDbConn = null;

		try
		{
			// The trimmed name is written back into the caller's UserModel. The admin-tool check
			// below compares this trimmed value.
			oUser.stUsername = DbPropUtil.trimField(oUser.stUsername, 32);
			// don't allow admin-tool to be created
			String ADMIN_TOOL = "admin-tool";
			// The match is exact and case-sensitive, so "Admin-Tool" is not rejected. A rejected
			// name returns -1 before any connection is opened.
			if (oUser.stUsername.equals(ADMIN_TOOL))
			{
				return -1;
			}

			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
			UserAction uAction = new UserAction(oDbConn);
			iRetCode = uAction.createUser(oUser);
			if (iRetCode == 0)
			{
				// Audit code 27 is written only when createUser returns 0. checkIsimLDAP uses the
				// same code.
				RemoteAppResourceProxy.getInstance().logAction(27, oUser.stUsername, null);
			}
		} catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
		return iRetCode;
	}

	
	public void updateUser(UserModel oUser) throws ServerTxException
	{

		DbConnection oDbConn = null;

		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
			UserAction uAction = new UserAction(oDbConn);
			uAction.updateUser(oUser);
			// The audit code depends only on whether stUsername is set. It is 30 when the name is
			// set, and 29 with a null subject otherwise.
			if (oUser.stUsername != null)
			{
				RemoteAppResourceProxy.getInstance().logAction(30, oUser.stUsername, null);

			} else
			{
				RemoteAppResourceProxy.getInstance().logAction(29, oUser.stUsername, null);
			}

		} catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}

	
	/**
	 * The password check is done entirely by UserView.ifhasSir. Unlike most methods here, an
	 * SQLException reaches the caller unwrapped.
	 */
	public boolean checkIsim(String stUsername, String stPassword) throws SQLException
	{

		DbConnection oDbConn = null;
		boolean bRetCode = false;

		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
			bRetCode = UserView.ifhasSir(oDbConn, stUsername, stPassword);

		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
		return bRetCode;

	}

	
	/**
	 * Returns true only when the LDAP protocol is P1 and processLdapAuth succeeds. A user who
	 * passes LDAP but has no local record is created locally, and a notice may be emailed.
	 * SQLException is not wrapped.
	 */
	public boolean checkIsimLDAP(String stUsername, String stPwd) throws SQLException, JSAuthException
	{

		DbConnection oDbConn = null;
		boolean bRetCode = false;

		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
			boolean bIsUser = UserView.isUser(oDbConn, stUsername);
			// In local-only mode an unknown user is rejected before LDAP is contacted.
			if (!bIsUser && ResourceFactory.getInstance().isLdapAllowOnlyLocal())
			{
				return false;
			}
			String stLdapContext = ResourceFactory.getInstance().getLdapLoginDN();
			String stLdapPass = ResourceFactory.getInstance().getLdapPass();

			// Any protocol other than P1 leaves bRetCode false, so the method returns false.
			if (ResourceFactory.getInstance().getLdapJsProtocol() == ResourceFactory.LdapJsProtocol.P1)
			{
				bRetCode = new LDAPHelperP1().processLdapAuth(stUsername, stPwd, stLdapContext, stLdapPass, 3);
				if (bRetCode && !bIsUser)
				{
					// user authenticated but is not locally defined, then add
					// locally with dummy pass then send notification.
					UserModel oModel = new UserModel();
					oModel.stUsername = stUsername;
					// Masking with Long.MAX_VALUE clears the sign bit, so the value is never
					// negative. In base 36 it becomes 1 to 13 digits with no minus sign; for
					// example, 35 becomes "z".
					oModel.stPassword = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE, 36);
					UserAction uAction = new UserAction(oDbConn);
					int iRetCode = uAction.createUser(oModel);
					// Mail is sent only when an admin address is configured and the server name is
					// not blank. It is sent even if createUser just failed, because iRetCode is
					// checked only afterwards.
					if (ResourceFactory.getInstance().getLdapAdminEmail() != null
							&& SystemEmailCache.getInstance().getEmailServerName() != null
							&& SystemEmailCache.getInstance().getEmailServerName().trim().length() > 0)
					{
						try
						{
							SystemEmailCache
									.getInstance()
									.sendMail(
											ResourceFactory.getInstance().getLdapAdminEmail(),
											SystemEmailCache.getInstance().getReplyAddress(),
											"JobServer: new LDAP user added: " + stUsername,
											"Sent from JobServer when new users are authenticated for first time. May require granting application rights for this user.");
						} catch (MessagingException e)
						{
							// A mail failure is logged as a warning and does not change the login
							// result.
							WebLog.getInstance().logWarn("Not able to send LDAP new user alert email" + e);
						}
					}

					if (iRetCode == 0)
					{
						RemoteAppResourceProxy.getInstance().logAction(27, oModel.stUsername,
								"LDAP authenticated");
					}
				}
			}

		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
		return bRetCode;

	}

	
	public void deleteUser(String stUsername) throws ServerTxException
	{

		DbConnection oDbConn = null;

		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
			// Auto-commit is off, so the deletion is committed as a whole. Audit code 28 is
			// written after the commit.
			oDbConn.getJdbcConnection().setAutoCommit(false);
			UserAction uAction = new UserAction(oDbConn);
			uAction.deleteUser(stUsername);
			oDbConn.getJdbcConnection().commit();
			RemoteAppResourceProxy.getInstance().logAction(28, stUsername, null);
		} catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}

	
	/**
	 * Runs without an explicit transaction and is logged under code 31.
	 */
	public void deleteUserJobGroupAssocation(String stUsername, ArrayList oGroupList) throws ServerTxException
	{
		DbConnection oDbConn = null;

		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

			UserJobGroupAction oUA = new UserJobGroupAction(oDbConn);

			oUA.deleteAssocation(stUsername, oGroupList);
			RemoteAppResourceProxy.getInstance().logAction(31, stUsername, null);
		} catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}

	
	/**
	 * Same as deleteUserJobGroupAssocation for partitions, logged under code 32.
	 */
	public void deleteUserPartitionAssocation(String stUsername, ArrayList oPartitionList) throws ServerTxException
	{
		DbConnection oDbConn = null;

		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

			UserPartitionAction oUA = new UserPartitionAction(oDbConn);

			oUA.deleteAssocation(stUsername, oPartitionList);
			RemoteAppResourceProxy.getInstance().logAction(32, stUsername, null);
		} catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}

	
	/**
	 * Runs without an explicit transaction, with audit code 31.
	 */
	public void addUserJobGroupAssocation(String stUsername, ArrayList oGroupList) throws ServerTxException
	{
		DbConnection oDbConn = null;

		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

			UserJobGroupAction oUA = new UserJobGroupAction(oDbConn);

			oUA.addAssocation(stUsername, oGroupList);
			RemoteAppResourceProxy.getInstance().logAction(31, stUsername, null);
		} catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}

	
	/**
	 * Runs without an explicit transaction, with audit code 32.
	 */
	public void addUserPartitionAssocation(String stUsername, ArrayList oPartitionList) throws ServerTxException
	{
		DbConnection oDbConn = null;

		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

			UserPartitionAction oUA = new UserPartitionAction(oDbConn);

			oUA.addAssocation(stUsername, oPartitionList);
			RemoteAppResourceProxy.getInstance().logAction(32, stUsername, null);
		} catch (SQLException e)
		{
			throw new ServerTxException(e);
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}
	
	/**
	 * Builds a UserRightsInfo snapshot on a single connection. SQLException reaches the caller
	 * unwrapped.
	 */
	public UserRightsInfo getUserRightsInfo(String stUsername) throws SQLException
	{
		DbConnection oDbConn = null;
		
		UserRightsInfo oInfo = new UserRightsInfo();
		try
		{
			oDbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

			UserModel oModel = UserView.getUser(oDbConn, stUsername);
			// A flag counts as set only when it equals UserModel.ON; any other value counts as
			// off, which makes the user disabled. If getUser yields null, or a flag is null, this
			// throws NullPointerException.
			if (oModel.iEnabled.equals(UserModel.ON))
			{
				oInfo.bIsDisabled = false;
			}
			else
			{
				oInfo.bIsDisabled = true;
			}
			
			if (oModel.iAllPartitions.equals(UserModel.ON))
			{
				oInfo.bAllPartitions = true;
			}
			else
			{
				oInfo.bAllPartitions = false;
			}
			
			if (oModel.iAllJobGroups.equals(UserModel.ON))
			{
				oInfo.bAllGroups = true;
			}
			else
			{
				oInfo.bAllGroups = false;
			}
			
			// Regions are always loaded, whatever the flags say.
			oInfo.oRegionList = RegionView.getRegions(oDbConn, stUsername);
			
			// The partition list is loaded only when the all-partitions flag is off. Otherwise it
			// stays null, so callers should read the flags before the lists.
			if (oInfo.bAllPartitions == false)
			{
				oInfo.oParitionList = new PersWbMaster().getPartitionUserList(oDbConn, stUsername);
			}
			

			// The same rule applies to groups: the list stays null when all groups are granted.
			if (oInfo.bAllGroups == false)
			{
				oInfo.oGroupList = JobGroupView.getJobGroup(oDbConn, stUsername);
			}

			return oInfo;
		} finally
		{
			if (oDbConn != null)
			{
				oDbConn.close();
			}
		}
	}
	/**
	 * Scans the groups available to the user for an exact name match and stops at the first hit.
	 * There is no "admin" shortcut here, so the result for admin depends only on
	 * getAvailableJobGroups.
	 */
	public boolean haveRightsToGroup(String stUser, String stGroupName) throws ServerTxException
	{
		ArrayList  oList = getAvailableJobGroups(stUser);
		boolean bAuth = false;
		
		
		if (oList != null)
		{
			Iterator i = oList.iterator();
			while (i.hasNext())
			{
				JobGroupModel oModel = (JobGroupModel)i.next();
				if (oModel.stName.equals(stGroupName))
				{
					bAuth = true;
					break;
				}
			}
		}
		return 	bAuth;	
	}
	
	/**
	 * Matches partitions by WbMgrInfo.getName, case-sensitively, against
	 * DomainProcAccess.getDpInfoListRO. A list element of another type throws ClassCastException.
	 */
	public boolean haveRightsToPartition(String stUser, String stPartName) throws ServerTxException
	{
		DomainProcAccess oAccess  = new DomainProcAccess();
		
		List list = oAccess.getDpInfoListRO(stUser);
		boolean bAuth = false;
		
		if (list != null)
		{
			Iterator i = list.iterator();
			while (i.hasNext())
			{
				WbMgrInfo  oWbInfo = (WbMgrInfo)i.next();
				if (oWbInfo.getName().equals(stPartName))
				{
					bAuth = true;
					break;
				}
			}
		}
		return 	bAuth;	
	}
}
