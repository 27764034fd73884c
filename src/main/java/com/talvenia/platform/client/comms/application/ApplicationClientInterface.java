/*
 * Extends the client connection and login contracts with login-listener registration, a logged-in
 * check, the application name, a lookup of a user by email, and access to the currently logged-in
 * user.
 */
package com.talvenia.platform.client.comms.application;

import com.talvenia.platform.client.comms.ClientInterface;
import com.talvenia.platform.client.comms.RemoteException;
import com.talvenia.platform.login.LoginManager;
import com.talvenia.platform.user.User;

import java.io.IOException;

public interface ApplicationClientInterface extends ClientInterface, LoginManager {
    
    boolean addLoginListener( LoginListener l );
    
    boolean isLoggedIn();
    
    boolean removeLoginListener( LoginListener l );
    
    String getApplicationName ();

    User retrieveUser( String email ) throws IOException, InterruptedException, RemoteException;
    
    User currentUser();

}
