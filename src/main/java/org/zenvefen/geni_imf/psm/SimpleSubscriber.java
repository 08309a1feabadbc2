/*
 * Connects to a pubsub server using settings from a properties file, lists the server's nodes as
 * check boxes, and shows the items published on the ticked nodes in a Swing window. main loads the
 * properties, runs an account-creation connection first, then builds the subscribing connection
 * through prepareXMPP and lays out three rows: node check boxes, a Subscribe button and a
 * MeasComponent. Pressing the button runs SubscriptionListener, which drops its earlier
 * subscriptions and subscribes afresh to the ticked nodes, with MeasComponent receiving the items.
 * The static logger and xp are shared by all of these and are set in main before they are used.
 */
package org.zenvefen.geni_imf.psm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.jivesoftware.smackx.pubsub.Item;
import org.jivesoftware.smackx.pubsub.ItemPublishEvent;
import org.jivesoftware.smackx.pubsub.Subscription;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;
import org.xml.sax.InputSource;

/**
* Simple pubsub subscriber with a GUI.
* It allows the user to choose particular nodes and displays the events
* published on those nodes.
*/

public class SimpleSubscriber {
	
	private static final String PUBSUB_SUBSCRIBER_RESOURCE = "IMF-Subscriber";
	
	final static String SUB_PROPS_NAME = "subscriber.properties";
	private static final String PUBSUB_PROP_PREFIX = "IMF.pubsub";
	private static final String PUBSUB_SERVER_PROP = PUBSUB_PROP_PREFIX + ".server";
	private static final String PUBSUB_LOGIN_PROP = PUBSUB_PROP_PREFIX + ".login";
	private static final String PUBSUB_PASSWORD_PROP = PUBSUB_PROP_PREFIX + ".password";
	private static final String PUBSUB_USECERTIFICATE_PROP = PUBSUB_PROP_PREFIX + ".usecertificate";
	private static final String PUBSUB_KEYSTOREPATH_PROP = PUBSUB_PROP_PREFIX + ".keystorepath";
    private static final String PUBSUB_KEYSTORETYPE_PROP = PUBSUB_PROP_PREFIX + ".keystoretype";
    private static final String PUBSUB_TRUSTSTOREPATH_PROP = PUBSUB_PROP_PREFIX + ".truststorepath";
	
	/**
	 * Keeps each subscription with the node it was made on, because unsubscribing needs both.
	 */
	static class SubscriptionPair
	{
		public Subscription sub;
		public String node;
		SubscriptionPair(Subscription s, String n){sub=s;node=n;}
	}
	/**
	 * Handles Subscribe presses by replacing the previous set of subscriptions with one for each
	 * currently ticked node.
	 */
	static class SubscriptionListener implements ActionListener
	{
		
		JPanel nodePanel;
		XMPPPubSub xmpp;
		ItemEventListener<?> iel;
		/**
		 * Holds only the subscriptions made by the most recent press; each press empties and
		 * refills it.
		 */
		List<SubscriptionPair> subs;
		MeasComponent comp;
		SubscriptionListener(JPanel np, MeasComponent c, XMPPPubSub xm, ItemEventListener<?> i)
		{nodePanel = np;xmpp=xm;iel=i;comp=c;subs = new ArrayList<SubscriptionPair>(); }
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			Component[] components = nodePanel.getComponents();
			//Remove all subs
			logger.info("Unsubscribing from nodes");
			// Unsubscribing comes before reading the check boxes, so a node ticked on two presses
			// ends with one pair in subs, not two.
			for (SubscriptionPair s : subs)
			{
				logger.info(s.node+" "+s.sub.getJid()+" "+s.sub.getId());
				xmpp.unsubscribeFromNode(s.node, s.sub);
			}
			subs.clear();
			// Clears the old value so nothing from a dropped node stays on screen until a new item
			// arrives.
			comp.blank();
			for (Component c : components)
			{
				// The cast holds because main fills nodePanel with JCheckBox components only.
				JCheckBox cb = (JCheckBox) c;
				if (cb.isSelected())
				{
					// The check box label is the node id, as main creates one box per listed node
					// name.
					String tmpNode = cb.getText();
					logger.info("Subscribing to node "+tmpNode);
					subs.add(new SubscriptionPair(xmpp.subscribeToNode(cb.getText(), iel),tmpNode));
				}					
			}
		}
	}
	/**
	 * Draws the node id and value of the last publish event, and is the item listener for every
	 * subscription.
	 */
	static class MeasComponent extends JComponent implements ItemEventListener<Item>
	{
		private static final long serialVersionUID = 1L;
		String node="";
		String measurement="";
		/**
		 * Painting, item handling and blank all lock this component, so a repaint never sees node
		 * and measurement from two different events.
		 */
		@Override
		public synchronized void paintComponent(Graphics g) {
			g.setFont(new Font("Arial",Font.ITALIC,12));
			g.drawString(node, 40, 10);
			g.setFont(new Font("Arial",Font.BOLD,36));
			g.drawString(measurement, 250, 50);
		}
		
		public synchronized void handlePublishedItems(ItemPublishEvent<Item> event) {
			try
			{
				List<Item> items = event.getItems();
				Iterator<Item> it = items.iterator();
				
				//Clean up the panel
				measurement = "";
				
				//First set the node
				node = event.getNodeId();
				// Each item's XML is parsed and the text value of its item element appended; two
				// items with text 21 and 22 give "2122".
				while (it.hasNext())
				{
					String itemXml = it.next().toXML();
					InputSource is = new InputSource(new StringReader(itemXml));
					measurement += xp.evaluate("/item", is);
				}
				//Draw
				repaint();
			}
			catch (Exception e)
			{
				// On failure, node and any text already appended stay set and repaint is skipped
				// for this event.
				logger.error("Unable to parse item XML: "+e);
			}
			
		}
		/**
		 * Only the value is cleared; the node label stays until the next event.
		 */
		public synchronized void blank ()
		{
			measurement="";
			repaint();
		}
		
	}
	
	/**
	 * Returns null after logging when a required property is missing or usecertificate is neither
	 * true nor false, ignoring case.
	 */
	static XMPPPubSub prepareXMPP(Properties sp) {
		
		String xmppServerPort = sp.getProperty(PUBSUB_SERVER_PROP);
		String xmppLogin = sp.getProperty(PUBSUB_LOGIN_PROP);
		String xmppPassword = sp.getProperty(PUBSUB_PASSWORD_PROP);
		XMPPPubSub xps = null;
		
	    if(xmppServerPort==null || xmppLogin == null || xmppPassword == null) {
	        logger.error("Missing "+PUBSUB_PROP_PREFIX+" properties (" +
	        		"server:port, login and password must be specified)");
	        return null;
	    } else {
	        // The server value must have the form host:port; "host:5222" gives port 5222 and host
	        // "host".
	        int port = Integer.parseInt(xmppServerPort.split(":")[1]);
	        String xmppUseCertificate = sp.getProperty(PUBSUB_USECERTIFICATE_PROP);
	        // A missing usecertificate property counts as false, so plain login needs only server,
	        // login and password.
	        if(xmppUseCertificate == null || xmppUseCertificate.equalsIgnoreCase("false")) {
	            xps = new XMPPPubSub(xmppServerPort.split(":")[0],port,
	                    xmppLogin,xmppPassword, PUBSUB_SUBSCRIBER_RESOURCE, logger);
	        } else if(!xmppUseCertificate.equalsIgnoreCase("true")) {
	            logger.info("Certificate usage property has to be specified as: " +
	            		PUBSUB_USECERTIFICATE_PROP+"=[true|false]");
	            return null;
	        } else {
	        	String kspath = sp.getProperty(PUBSUB_KEYSTOREPATH_PROP);
	            String kstype = sp.getProperty(PUBSUB_KEYSTORETYPE_PROP);
	            String tspath = sp.getProperty(PUBSUB_TRUSTSTOREPATH_PROP);
	            // The trust store password is the login password; no separate property is read for
	            // it.
	            String tspass = xmppPassword;
	            if(kspath == null || kstype == null || tspath == null) {
	                logger.error("Missing keystore path, keystore type or truststore path for certificate based login");
	                logger.error("Specify "+PUBSUB_KEYSTOREPATH_PROP+" , "+PUBSUB_KEYSTORETYPE_PROP+
	                        " and "+PUBSUB_TRUSTSTOREPATH_PROP+" properties in "+SUB_PROPS_NAME);
	                return null;
	            } else {
	                xps = new XMPPPubSub(xmppServerPort.split(":")[0],port,
	                        xmppLogin,xmppPassword,kspath,kstype,tspath,tspass, PUBSUB_SUBSCRIBER_RESOURCE, logger);
	            }
	        }
	    }
	    
		return xps;
	}
	
	
	static XMPPPubSub prepareXMPPForAcctCreation(Properties sp) {
		
		String xmppServerPort = sp.getProperty(PUBSUB_SERVER_PROP);
		String xmppLogin = sp.getProperty(PUBSUB_LOGIN_PROP);
		String xmppPassword = sp.getProperty(PUBSUB_PASSWORD_PROP);
		XMPPPubSub xps = null;
	    
		if(xmppServerPort==null || xmppLogin == null) {
			logger.error("Missing "+PUBSUB_PROP_PREFIX+" properties (server:port and login must be specified)");
			return null;
		}
		else
		{
			int port = Integer.parseInt(xmppServerPort.split(":")[1]);
			// Account creation uses the configured password, the one prepareXMPP requires and
			// logs in with, so only server and login are required here.
			xps = new XMPPPubSub(xmppServerPort.split(":")[0],port,
					                xmppLogin,xmppPassword, logger);
		}
		return xps;
	}
    /**
     * Assigned first in main, because both prepare methods log through it.
     */
    static Logger logger;
    static XPath xp;
    
    public static void main(String args[])
	{
	    	JFrame frame = new JFrame( "Simple IMF Subscriber" );
	    	logger = Logger.getLogger("Simple Subscriber");
	    	// The file is looked up under SUB_PROPS_NAME; a null result ends the program with
	    	// status 0.
	    	Properties sp = PropertyLoader.loadProperties(SUB_PROPS_NAME);
	    	if(sp == null){
	          logger.error("Unable to load properties file. Make sure "+SUB_PROPS_NAME+" is on ClassPath");
	          System.exit(0);
	        }

	    	logger.info("Creating XMPP connection for new account creation");
	    	// The account step uses its own connection, set up before the subscribing connection
	    	// is prepared.
	    	XMPPPubSub xmppAcctCreation = prepareXMPPForAcctCreation(sp);
	    	if (xmppAcctCreation == null)
	    	{
	    		logger.error("Unable to create XMPP object for creating new accounts");
	    		System.exit(0);
	    	}
	    	//First create the account then disconnect
	    	xmppAcctCreation.createAccountAndDisconnect();
	    		
	    	//Now create the XMPP object with the configured credentials
	    	XMPPPubSub xmpp = prepareXMPP(sp);
	    	if (xmpp == null)
	    	{
	    		logger.error("Unable to create XMPP object for subscribing");
	    		System.exit(0);
	    	}
	    	
	    	//Get all the nodes
	    	List<String> pubNodes = xmpp.listAllNodes();
	    	// Assigned before the frame is shown, and so before any Subscribe press can make
	    	// MeasComponent a listener that uses it.
	    	xp = XPathFactory.newInstance().newXPath();

	    	
	        // Set panel for the nodes
		    JPanel nodePanel = new JPanel();
	    	// One check box per node id, in the order listAllNodes returns them.
	    	for (String node : pubNodes)
	    		nodePanel.add(new JCheckBox(node));
	    	nodePanel.setLayout(new BoxLayout(nodePanel, BoxLayout.PAGE_AXIS));
	    	nodePanel.setAlignmentY(0);
		    
	    	//Submit Panel
	    	JPanel submitPanel = new JPanel();
	        JButton submitButton = new JButton( "Subscribe" );
	        submitPanel.add( submitButton );
	        
	        Container content = frame.getContentPane();
	        // Three equal rows: node list, Subscribe button and the measurement display.
	        content.setLayout( new GridLayout(3,1)); 
	        content.add(nodePanel);
	        content.add(submitPanel);
	       
	        //Measurement data
	        MeasComponent measComp = new MeasComponent();
	        // JFrame.add places the component in the content pane, so it fills the third grid row.
	        frame.add(measComp);

	        
	    
	        // Add listener
	        submitButton.addActionListener(new SubscriptionListener
	        		(nodePanel, measComp, xmpp, measComp));
	        
	        // Closing the window ends the process.
	        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );

	        //Display content
	        frame.setSize(600,200);
	        // The frame is shown only after the listener is attached, so every press is handled.
	        frame.setVisible(true);
	}
	
}
