/*
 * STAND-IN: the platform server's tracker plugin, part of the platform server stand-in
 * (PlatformServer). Tracks are kept in memory.
 */
package standin.server;

import com.talvenia.platform.Plugin;
import com.talvenia.platform.application.PluginList;
import com.talvenia.platform.application.RequestException;
import com.talvenia.platform.application.RequestHandler;
import com.talvenia.platform.application.tracker.Tracker;
import com.talvenia.platform.client.actions.CRUDRequest;
import com.talvenia.platform.client.actions.Request;
import com.talvenia.platform.data.StringList;
import com.talvenia.platform.login.AuthenticationToken;
import com.talvenia.platform.responses.DataResponse;
import com.talvenia.platform.responses.Ok;
import com.talvenia.platform.responses.Response;
import com.talvenia.platform.user.Track;
import com.talvenia.platform.user.ValidationException;
import com.talvenia.web.platform.mail.MailException;
import com.talvenia.web.platform.mail.MailService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * The "tracker" plugin: the logged-in user adds and removes tracks on other users (CREATE and
 * DELETE with a StringList of emails), and retrieves who tracks them ("tracker") or whom they
 * track ("trackee"). Adding a track sends the add-user mail to the tracked email.
 */
public class TrackerPlugin implements Plugin, RequestHandler {

	private final Set<Track> tracks = new LinkedHashSet<Track>();

	@Override
	public String getName() {
		return PluginList.PLUGIN_TRACKER;
	}

	@Override
	public void init(Properties properties) {
	}

	@Override
	public synchronized void close() {
		tracks.clear();
	}

	@Override
	public RequestHandler getRequestHandler() {
		return this;
	}

	@Override
	public synchronized Response handleRequest(Request rq, AuthenticationToken token) throws RequestException {
		if (token == null) {
			throw new RequestException("Not logged in");
		}
		if (!(rq instanceof CRUDRequest)) {
			throw new RequestException("Not a CRUD request: " + rq);
		}
		CRUDRequest cr = (CRUDRequest) rq;
		String me = token.getUser().getEmail();
		try {
			switch (cr.getCRUD()) {
			case CREATE:
				for (String email : (StringList) cr.getPayload()) {
					if (tracks.add(new Track(me, email))) {
						MailService.sendAddUserEmail(token.getUser(), email);
					}
				}
				return new Ok();
			case DELETE:
				boolean removed = false;
				for (String email : (StringList) cr.getPayload()) {
					removed |= tracks.remove(new Track(me, email));
				}
				if (!removed) {
					throw new RequestException("No such track");
				}
				return new Ok();
			case RETRIEVE:
				String which = rq.getValue(Request.KEY_ADDITIONAL_DATA);
				if (!Tracker.KEY_TRACKER.equals(which) && !Tracker.KEY_TRACKEE.equals(which)) {
					throw new RequestException("Retrieve what: " + which);
				}
				List<String> emails = new ArrayList<String>();
				for (Track t : tracks) {
					if (Tracker.KEY_TRACKER.equals(which) && t.getTrackee().equals(me)) {
						emails.add(t.getTracker());
					} else if (Tracker.KEY_TRACKEE.equals(which) && t.getTracker().equals(me)) {
						emails.add(t.getTrackee());
					}
				}
				return new DataResponse(new StringList(emails));
			default:
				throw new RequestException("Unsupported operation: " + cr.getCRUD());
			}
		} catch (IOException e) {
			throw new RequestException("Bad payload: " + e.getMessage());
		} catch (ValidationException e) {
			throw new RequestException(e.getMessage());
		} catch (MailException e) {
			throw new RequestException(e.getMessage());
		}
	}
}
