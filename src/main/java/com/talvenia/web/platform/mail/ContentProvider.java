/*
 * Builds the subject and body of the mail sent when a user adds someone, putting the requestor's
 * email into the body; main prints one sample body.
 */
package com.talvenia.web.platform.mail;

import com.talvenia.platform.user.User;
import com.talvenia.platform.user.ValidationException;

public class ContentProvider {
  
  public static String getRequestUserContent(User requestor) {
    return "Yo dude. " + requestor.getEmail() + " added you! Follow this link...";
  }
  
  public static String getRequestUserSubject(User requestor) {
    // The requestor argument is not used, so every request gets this same subject.
    return "New Tracker Request! Yay";
  }
  
  public static void main(String[] args) throws ValidationException {
    System.out.println(ContentProvider.getRequestUserContent(new User("tester@company.example")));
  }
}
