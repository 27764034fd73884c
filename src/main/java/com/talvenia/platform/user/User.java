/*
 * Represents an account keyed by email address, which is interned so that equals can compare
 * references. The constructor chosen sets the registration state: the full one stores a password,
 * one stores the HIDDEN marker, and the email-only one sets password and handle to NOT_AVAILABLE,
 * which makes isRegistered false. Core fields are final, and the change methods return a new User
 * built through the full constructor. Login and logout times stay mutable and decide the logged-in
 * status.
 */
package com.talvenia.platform.user;

public final class User implements Entity {
	public static final String NOT_AVAILABLE = "n/a";
	private final String email;
	public static enum Status {UNREGISTERED, LOGGED_OUT, LOGGED_IN};
	private static final String HIDDEN = "hidden";
	private final String handle;
	private final long imageReference;
	private final String password;
	private long loginTime;
	private long logoutTime;

	public User(String email, String handle, String password, long imageReference) throws ValidationException {
		validateEmail(email);
		validateHandle(handle);
		validatePassword(password);
		validateImageReference(imageReference);
		this.email = email.intern();
		this.handle = handle;
		this.password = password;
		this.imageReference = imageReference;
	}

	/**
	 * The HIDDEN marker still counts as registered because it differs from NOT_AVAILABLE.
	 */
	public User(String email, String handle, long imageReference) throws ValidationException {
		validateEmail(email);
		validateHandle(handle);
		validateImageReference(imageReference);
		this.email = email.intern();
		this.handle = handle;
		this.password = HIDDEN;
		this.imageReference = imageReference;
	}


	/**
	 * Builds a placeholder for an address with no account; getStatus returns UNREGISTERED because
	 * the password is NOT_AVAILABLE.
	 */
	public User(String email) throws ValidationException {
		validateEmail(email);
		this.email = email.intern();
		this.handle = NOT_AVAILABLE;
		this.password = NOT_AVAILABLE;
		this.imageReference = 0;
	}

	@Override
	public String getUniqueIdentifier() {
		return email;
	}

	public final String getEmail() {
		return email;
	}

	public final String getHandle() {
		return handle;
	}

	public final String getPassword() {
		return (password==null)?(NOT_AVAILABLE):(password);
	}

	public final long getImageReference() {
		return imageReference;
	}

	public boolean isRegistered() {
		return !password.equals(NOT_AVAILABLE);
	}

	public final long getLogoutTime() {
		return logoutTime;
	}

	public final void setLogoutTime(long logoutTime) {
		this.logoutTime = logoutTime;
	}

	public final long getLoginTime() {
		return loginTime;
	}

	public final void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	/**
	 * True only when the login time is later than the logout time. Both start at 0, so a new User
	 * is logged out; login 200 and logout 150 give 50 > 0, so the user is logged in.
	 */
	public boolean isLoggedIn() {
		return getLoginTime() - getLogoutTime() > 0;
	}

	public Status getStatus() {
		return (isRegistered())?(isLoggedIn()?Status.LOGGED_IN:Status.LOGGED_OUT):(Status.UNREGISTERED);
	}

	/**
	 * Returns a new User instead of changing this one, so callers must keep the result; login and
	 * logout times are not copied and start at 0 again.
	 */
	public User changePassword(String newPassword) throws ValidationException {
		validatePassword(newPassword);
		return new User(email, handle, newPassword, imageReference);
	}

	public User changeHandle(String newHandle) throws ValidationException {
		validateHandle(newHandle);
		return new User(email, newHandle, password, imageReference);
	}

	/**
	 * A negative value is rejected by the image reference check in the full constructor.
	 */
	public User changeImageReference(long newImageReference) throws ValidationException {
		return new User(email, handle, password, newImageReference);
	}

	private void validateEmail(String email) throws ValidationException{
		validateString(email);

	}

	private void validateHandle(String handle) throws ValidationException{
		validateString(handle);
	}

	private void validatePassword(String password) throws ValidationException{
		validateString(password);

	}

	private void validateImageReference(long imageReference) throws ValidationException{
		if(imageReference<0)
			throw new ValidationException("Image reference cannot be -ve");

	}

	private void validateString(String string) throws ValidationException {
		if(string==null)
			throw new ValidationException("Value cannot be null!");
		if("".equals(string))
			throw new ValidationException("Value cannot be empty!");
	}

	/**
	 * Hashes the email only, agreeing with equals, which ignores handle, password, image and
	 * times.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((email == null) ? 0 : email.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		if (email == null) {
			if (other.email != null)
				return false;
		} else if (email != other.email)//identity comparison, relies on the email being interned
			return false;
		return true;
	}

	/**
	 * Leaves out the password.
	 */
	@Override
	public String toString() {
		return "User [email=" + email + ", handle=" + handle
				+ ", imageReference=" + imageReference + ", loginTime="
				+ loginTime + ", logoutTime=" + logoutTime + "]";
	}

	/**
	 * Compares every field, including password and login and logout times, unlike equals, which
	 * looks only at the email.
	 */
	public boolean deepEquals(User user) {
		if(user==null)
			return false;
		if(this==user)
			return true;
		else {
			if( ((this.email==null)?(user.email==null):this.email.equals(user.email)) &&
			    ((this.handle==null)?(user.handle==null):this.handle.equals(user.handle)) &&
			    (this.imageReference==user.imageReference) &&
			    (this.loginTime == user.loginTime) &&
			    (this.logoutTime == user.logoutTime) &&
			    ((this.password==null)?(user.password==null):this.password.equals(user.password)))
				return true;
		}
		return false;
	}
}
