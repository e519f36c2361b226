// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.context;

/**
 * The current request: its user, user type ("3" is a supplier user) and login IP, set by the host.
 */
public class RequestContext {

	private static final RequestContext CURRENT = new RequestContext();

	private long currUserId;
	private String userType;
	private String loginIP;

	public static RequestContext get() {
		return CURRENT;
	}

	public long getCurrUserId() {
		return currUserId;
	}

	public void setCurrUserId(long currUserId) {
		this.currUserId = currUserId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getLoginIP() {
		return loginIP;
	}

	public void setLoginIP(String loginIP) {
		this.loginIP = loginIP;
	}
}
