/*
 * The contract for the mail sender that MailService creates by class name; each method takes a
 * recipient, a subject and a body, and MailService calls only sendRequestEmail.
 */
package com.talvenia.web.platform.mail;

public interface MailTransport {

	public void sendRegisterConfirmEmail(String recipient,
			String confirmSubject, String confirmBody);
	
	public void sendRequestEmail(String recipient,
			String requestSubject, String requestBody);
}
