/*
 * Serves the banner reply and a solid orange 320 by 50 PNG from a free loopback port, and routes
 * the JVM's http traffic there through the proxy properties until stop() clears them.
 */
package banner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/**
 * Stand-in for the banner's ad server, which can't be had here. On a loopback port it answers
 * /android/banner.php with one line, "imageURL;clickURL", and /banner.png with a plain PNG
 * placeholder. start() also points the JVM's http proxy settings at it, so MainMenu's plain http
 * request for the banner reaches it unchanged.
 */
public class BannerServer {

	private HttpServer server;

	public static BannerServer start(String clickURL) throws IOException {
		BannerServer banner = new BannerServer(clickURL);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(banner.getPort()));
		return banner;
	}

	public BannerServer(final String clickURL) throws IOException {
		BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 320; x++)
			for (int y = 0; y < 50; y++)
				image.setRGB(x, y, Color.ORANGE.getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		final byte[] pngBytes = png.toByteArray();

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body;
				if (exchange.getRequestURI().getPath().equals("/android/banner.php")) {
					body = ("http://127.0.0.1:" + getPort() + "/banner.png;" + clickURL + "\n").getBytes("UTF-8");
				} else if (exchange.getRequestURI().getPath().equals("/banner.png")) {
					body = pngBytes;
					// under Robolectric URL.getContent() is the JDK's, whose image/png handler gives no
					// InputStream; for a generic type it gives the stream, as Android does
					exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				} else {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}
