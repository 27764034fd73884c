/*
 * Callback pair told when a user logs in, with that user, or logs out.
 */
package com.talvenia.platform.client.comms.application;

import com.talvenia.platform.user.User;

public interface LoginListener {

    void onLogin(User activeUser);

    void onLogout();
    
    
}
