package eu.prideno.api;

import eu.prideno.common.utils.StringUtils;
import eu.prideno.utils.GsonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A client of a JSON API over HTTP. A request posts its body as JSON (through {@link GsonUtils}, so
 * DateTime values travel as text) to the base URL followed by the path; an HTTP error status is an
 * IOException.
 */
public class ApiClient
{
	private final String url;
	private final Map<String, String> headers = new LinkedHashMap<>();

	/**
	 * @param url base URL, for example {@code http://127.0.0.1:18080}; paths are appended to it
	 */
	public ApiClient(String url)
	{
		this.url = url;
	}

	/**
	 * A client that sends the user and password with basic authentication.
	 */
	public ApiClient(String url, String user, String password)
	{
		this(url);
		headers.put("Authorization", "Basic " + StringUtils.encodeBase64(user + ":" + password));
	}

	/**
	 * Send a header with every request.
	 */
	public void setCustomProperty(String header, String value)
	{
		headers.put(header, value);
	}

	/**
	 * Post an empty request; the answer is not read.
	 */
	public void processApiRequest(String path) throws IOException
	{
		processApiRequest(path, null, null);
	}

	/**
	 * Post the body as JSON; the answer is not read.
	 */
	public void processApiRequest(String path, Object body) throws IOException
	{
		processApiRequest(path, body, null);
	}

	/**
	 * Post the body as JSON (nothing when null) and read the answer as the given class.
	 *
	 * @return the answer, or null when the class is null or the answer is empty
	 */
	public <T> T processApiRequest(String path, Object body, Class<T> responseClass) throws IOException
	{
		HttpURLConnection connection = open(path);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = connection.getOutputStream())
		{
			if (body != null) out.write(GsonUtils.toJson(body).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = response(connection))
		{
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (responseClass == null || text.isBlank()) return null;
			return GsonUtils.DEFAULT_GSON.fromJson(text, responseClass);
		}
	}

	/**
	 * Get a file; its content is read by {@link ReceivedFile#toFile(File)}.
	 */
	public ReceivedFile receiveFile(String path) throws IOException
	{
		return new ReceivedFile(response(open(path)));
	}

	private HttpURLConnection open(String path) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
		headers.forEach(connection::setRequestProperty);
		return connection;
	}

	private InputStream response(HttpURLConnection connection) throws IOException
	{
		int status = connection.getResponseCode();
		if (status >= 300)
		{
			InputStream error = connection.getErrorStream();
			String message = error == null ? "" : ": " + new String(error.readAllBytes(), StandardCharsets.UTF_8);
			connection.disconnect();
			throw new IOException("HTTP " + status + " from " + connection.getURL() + message);
		}
		return connection.getInputStream();
	}

	/**
	 * A file being received.
	 */
	public static class ReceivedFile
	{
		private final InputStream stream;

		ReceivedFile(InputStream stream)
		{
			this.stream = stream;
		}

		/**
		 * Write the file's content to the given file, replacing it.
		 */
		public void toFile(File file) throws IOException
		{
			try (InputStream in = stream)
			{
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
