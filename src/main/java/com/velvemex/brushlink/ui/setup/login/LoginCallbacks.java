/*
 * Callbacks through which a login screen hands login and password-reset requests to its owner.
 */
package com.velvemex.brushlink.ui.setup.login;

public interface LoginCallbacks {

	void login( String email, String password );

	void requestPasswordReset( String email );
}
