package standin;

import java.io.IOException;

/**
 * Stand-in for the app's backend, not the real backend: one process with the HTTP API
 * ({@link HttpApi}) and the XMPP server ({@link XmppServer}) over one in-memory {@link Store},
 * both on 127.0.0.1. {@code main [httpPort [xmppPort]]} (0 or absent = any free port) prints the
 * addresses; tests use {@link #start()}.
 */
public class StandInServer {

	private final Store store = new Store();
	private final HttpApi http = new HttpApi(store);
	private final XmppServer xmpp = new XmppServer(store);
	private int xmppPort;
	private ForumApi forum;

	public static void main(String[] args) throws IOException {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		int xmppPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		StandInServer s = start(httpPort, xmppPort);
		System.out.println("stand-in backend: HTTP " + s.httpBase() + "  config " + s.httpBase()
				+ "/api/Conf_hostInfo  XMPP 127.0.0.1:" + s.xmppPort());
	}

	/** Both servers on free ports. */
	public static StandInServer start() throws IOException {
		return start(0, 0);
	}

	public static StandInServer start(int httpPort, int xmppPort) throws IOException {
		StandInServer s = new StandInServer();
		s.xmppPort = s.xmpp.start(xmppPort);
		s.http.xmppPort = s.xmppPort;
		AccountApi.register(s.http, s.store);
		ContactApi.register(s.http, s.store);
		GroupApi.register(s.http, s.store);
		s.forum = ForumApi.register(s.http, s.store);
		TopicApi.register(s.http, s.store);
		InteractiveApi.register(s.http, s.store);
		s.http.start(httpPort);
		return s;
	}

	/** e.g. "http://127.0.0.1:PORT", no trailing slash */
	public String httpBase() {
		return http.base();
	}

	public int xmppPort() {
		return xmppPort;
	}

	public Store store() {
		return store;
	}

	/** The forum's moderation, for tests (see ForumApi.review). */
	public ForumApi forum() {
		return forum;
	}

	public void stop() {
		http.stop();
		xmpp.stop();
	}
}
