package in.ubee.private_;

import in.ubee.api.communication.RequestFactory;

/**
 * A server address: the code's own host (replaced by the configured server URL, see
 * {@link RequestFactory#getServerUrl()}) and a path, or an absolute URL (host null).
 */
public class Endpoint {

	private final String host;
	private final String path;

	public Endpoint(String host, String path) {
		this.host = host;
		this.path = path;
	}

	public String getUrl() {
		if (host == null) {
			return path;
		}
		String server = RequestFactory.getServerUrl();
		return (server != null ? server : host) + path;
	}

	@Override
	public String toString() {
		return getUrl();
	}
}
