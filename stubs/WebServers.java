// A stand-in for the internet's web servers, for machines without internet. It serves the files
// under stubs/www/<host>/<path>, the host taken from the request's Host header, over HTTP on
// 127.0.0.1:80 and HTTPS on 127.0.0.1:443. Run it from the project's folder with stubs/run.
// Arguments: the PKCS12 file holding the HTTPS key, and its password.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServers {

  public static void main(String[] args) throws Exception {
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(new FileInputStream(args[0]), args[1].toCharArray());
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keyStore, args[1].toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(keyManagers.getKeyManagers(), null, null);
    HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(ssl));
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
    for (HttpServer server : new HttpServer[] {http, https}) {
      server.createContext("/", new HttpHandler() {
        public void handle(HttpExchange exchange) throws IOException {
          String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":[0-9]+$", "");
          String path = exchange.getRequestURI().getPath();
          Path file = Paths.get("stubs/www", host, path.endsWith("/") ? path + "index.html" : path);
          if (Files.isRegularFile(file)) {
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
          } else {
            exchange.sendResponseHeaders(404, -1);
          }
          exchange.close();
        }
      });
      server.start();
    }
  }
}
