/*
 * STAND-IN: the mail transport of the platform server stand-in (PlatformServer). No mail leaves
 * the machine; each mail is written to the log.
 */
package standin.server;

import com.talvenia.platform.utils.log.Logger;
import com.talvenia.web.platform.mail.MailTransport;

/**
 * Writes each mail to the log instead of sending it.
 */
public class LogMailTransport implements MailTransport {

	@Override
	public void sendRegisterConfirmEmail(String recipient, String confirmSubject, String confirmBody) {
		Logger.log("Mail to " + recipient + " [" + confirmSubject + "]: " + confirmBody);
	}

	@Override
	public void sendRequestEmail(String recipient, String requestSubject, String requestBody) {
		Logger.log("Mail to " + recipient + " [" + requestSubject + "]: " + requestBody);
	}
}
