package com.quarelia.connection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/*
 ###############################################################################
 #                                                                             #
 #  Description:                                                               #
 #  ============                                                               #
 #  This program tests whether there is an internet connection available       #
 #  for HTTP transfer. When multiple URLs are used, this is equivalent to      #
 #  "pinging" each of the URLs. This is not the same as ping which uses a      #
 #  different protocal, ICMP protocal, typically blocked when using firewalls. #
 #  This method still does not guarentee that this host can send and receive   #
 #  data from a server, see Firewall information at some intranets. It can     #
 #  only help if the site can be resolvable, and the host can send a "GET"     #
 #  after connection and is able to receive some form of data.                 #
 #  As there may be many ways to check the connection, this only prints out    #
 #  one possible way to test, make sure this is OK for your installation.      #
 #                                                                             #
 ###############################################################################
 */
/**
 * Determine if your system can access internet on test http URLs.
 */
public class ConnectionTester {   

  private URL url = null;   

  private HttpURLConnection httpURLConnection = null;

  private InputStream inputStream = null;  

  private BufferedReader bufferedReader = null;  

  private String contents = null;

  private String[] urlsToTry;

  /**
   * The array is kept as given, not copied. A null array throws at the loop, and an empty one
   * gives a dialog with no messages and "no errors".
   */
  ConnectionTester(String[] urlsToTry) {
    this.urlsToTry = urlsToTry;
  }

  final void testConnection(Component parent) {   

      String error = "";
      String message = "";
      String responseCode = "";

      for (String urlName : urlsToTry) {
          // each URL starts without the previous URL's reader, whose stream is already closed
          bufferedReader = null;
          try{//create a url and get its connection
              // could use a HEAD instead of GET
              url = new URL(urlName);
              // For https URLs openConnection returns an HttpsURLConnection, a subclass, so the
              // cast works for both schemes. Any other scheme fails the cast and is recorded as an
              // error like the other failures here.
              httpURLConnection = (HttpURLConnection)url.openConnection();
              // getResponseCode sends the request and waits for the reply, so resolve and connect
              // failures surface here. They are only recorded, and the steps below still run for
              // this URL.
              responseCode = "HTTP response code " + httpURLConnection.getResponseCode();
          }  catch (Exception e) {
              error += "\nError with testing URL connection " + e;
          }     

          try{//see if stream has an error
              // getInputStream throws for response codes of 400 and above, so such pages go to the
              // error text rather than the success message.
              inputStream = httpURLConnection.getInputStream();
              bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
          } catch (IOException e) {         
              error += "\nError in input Stream " + e;              
              // an error status leaves the connection and its stream open: release them
              httpURLConnection.disconnect();
          }     

          String s = "";
          contents = "";

          try {
              if (bufferedReader != null) {//read inputstream data
                  // readLine drops line terminators, so contents is the page joined without line
                  // breaks.
                  while ((s = bufferedReader.readLine()) != null) {
                      contents += (s);
                  }					 
                  message += "";
                  message += "\nInternet connection is present to " + urlName;
                  // Integer division of the character count, e.g. 12,345 characters shows as 12.
                  message += "\npage length: " + contents.length()/1000+" KiloBytes";
                  message += "\n" + responseCode;
                  if (inputStream != null) {
                      inputStream.close();
                  }
              }   
          } catch (IOException e) {     
              error += "\nCould not establishing connection " + e;
              // a read that fails midway leaves the stream open: release it with the connection
              httpURLConnection.disconnect();
          }
      }

      // Replacing the empty string means the dialog never ends with a bare "Errors:".
      if (error.isEmpty()) {
          error = "no errors";
      }

      //show dialog
      String messageToShow = "Test came back with the following results:\n "+message +
			 "\nErrors: "+error;  
      JOptionPane.showMessageDialog(parent,messageToShow, "Internet connection check", JOptionPane.INFORMATION_MESSAGE);

  }   


  public static void main(String[] args){        
      SwingUtilities.invokeLater(new Runnable(){  
          public void run() {           
              final JFrame f = new JFrame("Test connection");
              f.getContentPane().setPreferredSize(new Dimension(200, 200));
              f.getContentPane().setBackground(Color.white);  
              // Dialogs given a null parent will be owned by this frame.
              JOptionPane.setRootFrame(f);
              final JButton testConnection = new JButton("Test Connection");
              testConnection.setPreferredSize(new Dimension(20, 20));
              testConnection.addActionListener(new ActionListener(){
                  public void actionPerformed(ActionEvent e) {   
                      // could use a HEAD instead of GET
                      String[] urlsToTry = {"http://www.google.com",
                      "http://www.testsite.example",
                      "https://www.google.com/images/logos/ssl_logo_lg.gif"};
                      ConnectionTester tester = new ConnectionTester(urlsToTry);
                      // Runs on the event dispatch thread, so the frame stays unresponsive until
                      // every URL has been tried and the modal dialog is closed.
                      tester.testConnection(f);
                  }            
              });
              GridBagLayout mgr = new GridBagLayout();
              f.getContentPane().setLayout(mgr);
              GridBagConstraints c = new GridBagConstraints();
              c.gridy = 1;
              c.weightx = c.weighty = 1.0;
              c.fill = GridBagConstraints.HORIZONTAL;
              c.anchor = GridBagConstraints.CENTER;
              c.insets = new Insets(5,5,5,5);              
              mgr.setConstraints(testConnection, c);            
              f.getContentPane().add(testConnection);
              // Closing the window ends the JVM.
              f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
              f.pack();
              f.setLocationRelativeTo(null);
              f.setVisible(true);
          }
      });
  }
}
