/*
 * Wraps one Smack XMPP connection and its pubsub manager. A constructor configures the connection
 * and connects, logging in only when given a resource; callers then either register an account
 * with createAccountAndDisconnect or list, subscribe to and unsubscribe from nodes. Every public
 * constructor funnels through the private one, so a failed connect still yields an object whose
 * later calls fail, log and return null or an empty list. Each subscription records its listener
 * under the node id so that the matching unsubscribe can detach it.
 */
package org.zenvefen.geni_imf.psm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.jivesoftware.smackx.pubsub.Node;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.Subscription;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;

/**
 * XMPP connection to a server's publish-subscribe service.
 * Failures are logged; the caller gets null or an empty list.
 */
public class XMPPPubSub {

	private String login;
	private String password;
	private Logger logger;
	private XMPPConnection connection;
	private PubSubManager manager;
	/**
	 * Holds one listener per node id, put in on subscribing and taken out on unsubscribing;
	 * subscribing twice to one node keeps only the later listener here.
	 */
	private Map<String, ItemEventListener<?>> listeners = new HashMap<String, ItemEventListener<?>>();
	
	/**
	 * Connects without logging in, for account creation.
	 */
	public XMPPPubSub(String host, int port, String login, String password, Logger logger) {
		// A null resource makes the private constructor skip login, which account registration
		// needs.
		this(new ConnectionConfiguration(host, port), login, password, null, logger);
	}
	
	/**
	 * Connects and logs in with login and password.
	 */
	public XMPPPubSub(String host, int port, String login, String password, String resource, Logger logger) {
		this(new ConnectionConfiguration(host, port), login, password, resource, logger);
	}
	
	/**
	 * Connects over TLS, trusting the server through the truststore and offering the
	 * certificate of the keystore, whose password is the login's, then logs in.
	 */
	public XMPPPubSub(String host, int port, String login, String password, String keystorePath,
			String keystoreType, String truststorePath, String truststorePassword, String resource, Logger logger) {
		this(certificateConfiguration(host, port, password, keystorePath, keystoreType, truststorePath,
				truststorePassword), login, password, resource, logger);
	}
	
	private static ConnectionConfiguration certificateConfiguration(String host, int port, final String password,
			String keystorePath, String keystoreType, String truststorePath, String truststorePassword) {
		ConnectionConfiguration config = new ConnectionConfiguration(host, port);
		// TLS is required here rather than optional.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		config.setKeystorePath(keystorePath);
		config.setKeystoreType(keystoreType);
		config.setTruststorePath(truststorePath);
		config.setTruststorePassword(truststorePassword);
		// Smack asks this handler for the keystore password.
		config.setCallbackHandler(new CallbackHandler() {
			@Override
			public void handle(Callback[] callbacks) {
				// Only password callbacks are answered, each with the login password captured from
				// the enclosing method; other callback kinds are left untouched.
				for (Callback c : callbacks)
					if (c instanceof PasswordCallback)
						((PasswordCallback) c).setPassword(password.toCharArray());
			}
		});
		return config;
	}
	
	private XMPPPubSub(ConnectionConfiguration config, String login, String password, String resource,
			Logger logger) {
		this.login = login;
		this.password = password;
		this.logger = logger;
		connection = new XMPPConnection(config);
		// The manager is built before connecting, so it exists even when the connect below fails.
		manager = new PubSubManager(connection);
		try {
			connection.connect();
			// Login needs the connection to be up; a failure in either step lands in the catch and
			// is only logged.
			if (resource != null)
				connection.login(login, password, resource);
		} catch (Exception e) {
			logger.error("Unable to connect to "+config.getHost()+":"+config.getPort()+" as "+login+": "+e);
		}
	}
	
	/**
	 * Registers login and password on the server, then disconnects.
	 */
	public void createAccountAndDisconnect() {
		try {
			new AccountManager(connection).createAccount(login, password);
			logger.info("Created account "+login);
		} catch (Exception e) {
			logger.warn("Account "+login+" not created: "+e);
		}
		// Runs whether or not the account was created, for example when it exists already and
		// creation only warns.
		connection.disconnect();
	}
	
	/**
	 * @return the ids of all nodes of the server's pubsub service
	 */
	public List<String> listAllNodes() {
		List<String> nodes = new ArrayList<String>();
		try {
			// Discovers the items of the service itself (null node); ids added before a failure
			// stay in the returned list.
			Iterator<DiscoverItems.Item> items = manager.discoverNodes(null).getItems();
			while (items.hasNext())
				nodes.add(items.next().getNode());
		} catch (Exception e) {
			logger.error("Unable to list the nodes: "+e);
		}
		return nodes;
	}
	
	public Subscription subscribeToNode(String node, ItemEventListener<?> listener) {
		try {
			Node n = manager.getNode(node);
			// Subscribes the logged-in user's address; the listener is stored in the map only
			// after both the subscribe and the listener registration succeed.
			Subscription sub = n.subscribe(connection.getUser());
			n.addItemEventListener(listener);
			listeners.put(node, listener);
			return sub;
		} catch (Exception e) {
			logger.error("Unable to subscribe to node "+node+": "+e);
			return null;
		}
	}
	
	public void unsubscribeFromNode(String node, Subscription sub) {
		try {
			Node n = manager.getNode(node);
			n.removeItemEventListener(listeners.remove(node));
			// A null sub throws here and, like any other failure, is only logged, after the
			// listener was already taken out of the map.
			n.unsubscribe(sub.getJid(), sub.getId());
		} catch (Exception e) {
			logger.error("Unable to unsubscribe from node "+node+": "+e);
		}
	}
	
}
