/*
 * Tests the connection checker against a loopback HTTP server that is started once for the class
 * and serves a 100-line page at /page. One test runs main and looks for the shown frame by its
 * title. The other drives testConnection through check, which polls for the modal dialog the
 * checker opens and returns the dialog's message text.
 */
package com.quarelia.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConnectionTesterTest {

  private static HttpServer server;
  private static String page = "";
  private static String pageUrl;

  @BeforeAll
  static void startServer() throws IOException {
    // Each line is 22 characters plus the digits of i, so the page is 10×23 + 90×24 = 2390
    // characters before newlines.
    for (int i = 0; i < 100; i++) {
      page += "line " + i + " of the test page\n";
    }
    // Port 0 lets the system pick a free port, so pageUrl can only be built after the server
    // exists.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // only /page answers; the server itself answers 404 for every other path
    server.createContext("/page", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        // The page is pure ASCII, so its character length equals the byte count sent.
        exchange.sendResponseHeaders(200, page.length());
        exchange.getResponseBody().write(page.getBytes("US-ASCII"));
        exchange.close();
      }
    });
    server.start();
    pageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
  }

  @AfterAll
  static void stopServer() {
    server.stop(0);
  }

  @Test
  void mainShowsTheWindowWithItsButton() throws Exception {
    ConnectionTester.main(new String[0]);
    // An empty task waits until events that main queued have run, so the frame is showing before
    // the search.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
      }
    });
    for (Frame frame : Frame.getFrames()) {
      if (frame.isShowing() && "Test connection".equals(frame.getTitle())) {
        JButton button = (JButton) ((JFrame) frame).getContentPane().getComponent(0);
        assertEquals("Test Connection", button.getText());
        frame.dispose();
        return;
      }
    }
    fail("no window titled Test connection");
  }

  @Test
  void checkListsEachAnsweredUrlThenEachUrlsOwnErrors() throws Exception {
    String missingUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing";
    // Binding a free port and closing it leaves a port with no listener, which should give a
    // ConnectException.
    ServerSocket socket = new ServerSocket(0, 0, server.getAddress().getAddress());
    String closedUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/";
    socket.close();

    String message = check(pageUrl, missingUrl, closedUrl);
    assertTrue(message.contains("\nInternet connection is present to " + pageUrl + "\npage length: "
        + page.replace("\n", "").length() / 1000 + " KiloBytes\nHTTP response code 200"), message);
    assertTrue(message.contains("\nError in input Stream java.io.FileNotFoundException: " + missingUrl), message);
    assertTrue(message.contains("\nError with testing URL connection java.net.ConnectException"), message);
    assertFalse(message.contains("present to " + missingUrl) || message.contains("present to " + closedUrl), message);
    assertFalse(message.contains("stream is closed"), message);

    assertTrue(check(pageUrl).endsWith("\nErrors: no errors"));
  }

  // Runs the check on the event dispatch thread, as the button does, and reads its modal dialog.
  private static String check(final String... urls) throws InterruptedException {
    // invokeLater is used because the modal dialog blocks its caller until it is dismissed, so
    // this thread polls for it instead.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        new ConnectionTester(urls).testConnection(null);
      }
    });
    // Polls every 50 ms, 400 times, giving up after about 20 seconds.
    for (int i = 0; i < 400; i++) {
      for (Window window : Window.getWindows()) {
        if (window.isShowing() && window instanceof JDialog
            && "Internet connection check".equals(((JDialog) window).getTitle())) {
          Object message = ((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage();
          window.dispose();
          return (String) message;
        }
      }
      Thread.sleep(50);
    }
    // fail always throws; its generic return type only lets this line compile as a return.
    return fail("no dialog titled Internet connection check");
  }
}
