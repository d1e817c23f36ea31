/*
 * Holds one authenticated session: a user object, login, token, expiry time, last-access time and
 * a kind taken from UserType. isExpired compares expires with the current clock, expire() ends the
 * session at once, and updateLastAccessed refreshes lastAccessed.
 */
package com.elnotra.rest.framework;

public class RestUser {
	public enum UserType {
		CLIENT, INSTALLER, ADMIN, SERVER, GATEWAY
	}

	private UserType userType = null;

	// **** SET the FOLLOWING ****
	protected String login; // user id value
	protected String token; // auth token
	protected long expires; // expiration time in system milliseconds time
	protected Object user; // user object

	// *****************************
	long lastAccessed;
	boolean expiredCalled = false;
	private String siteId;

	/**
	 * Only this constructor sets lastAccessed; the server and gateway constructors leave expires
	 * at 0, so isExpired is true for them.
	 */
	public RestUser(UserType type, Object user, String login, String token, long expires) {
		this.userType = type;
		this.login = login;
		this.token = token;
		this.expires = expires;
		this.user = user;
		lastAccessed = System.currentTimeMillis();
	};

	/**
	 * Constructor for server users
	 * 
	 * @param user
	 */
	public RestUser(Object user) {
		this.userType = UserType.SERVER;
		this.user = user;
	}

	public RestUser(Object user, String siteId) {
		this.userType = UserType.GATEWAY;
		this.siteId = siteId;
		this.user = user;
	}

	/**
	 * The test in isExpired is strictly less-than, so it turns true from the next millisecond on.
	 */
	public void expire() {
		expires = System.currentTimeMillis();
	}

	/**
	 * Empty hook for subclasses; it does not change expiredCalled.
	 */
	public void expired() {
	};

	public long getExpires() {
		return expires;
	}

	public long getLastAccessed() {
		return lastAccessed;
	}

	public String getLogin() {
		return login;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getToken() {
		return token;
	}

	public Object getUser() {
		return user;
	}

	public boolean isExpired() {
		return expires < System.currentTimeMillis();
	}

	public boolean isServer() {
		return userType == UserType.SERVER;
	}

	public boolean isSite() {
		return userType == UserType.GATEWAY;
	}

	public void updateLastAccessed() {
		lastAccessed = System.currentTimeMillis();
	}
}
