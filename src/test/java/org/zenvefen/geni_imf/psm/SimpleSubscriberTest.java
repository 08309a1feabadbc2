/*
 * Exercises SimpleSubscriber's setup and subscription flow. One test runs against a local XMPP
 * server with an existing publisher account, creating a fresh subscriber account and node. The
 * other tests feed incomplete settings or an unreachable port and expect null or empty results.
 * The static logger and XPath are set once, before any test uses SimpleSubscriber.
 */
package org.zenvefen.geni_imf.psm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.SimplePayload;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Needs the XMPP server of server/start: publisher@localhost publishes.
 */
public class SimpleSubscriberTest {

	@BeforeClass
	public static void setUpAsMain() {
		SimpleSubscriber.logger = Logger.getLogger("Simple Subscriber");
		SimpleSubscriber.xp = XPathFactory.newInstance().newXPath();
	}

	private static void publish(LeafNode node, String value) throws Exception {
		node.send(new PayloadItem<SimplePayload>(null, new SimplePayload("value", "urn:imf:test",
				"<value xmlns='urn:imf:test'>" + value + "</value>")));
	}

	@Test
	public void watchesMeasurements() throws Exception {
		Properties sp = PropertyLoader.loadProperties(SimpleSubscriber.SUB_PROPS_NAME);
		// A nanoTime suffix gives a new account each run, so the first creation below succeeds.
		sp.setProperty("IMF.pubsub.login", "subscriber" + System.nanoTime());
		sp.setProperty("IMF.pubsub.password", "own password");
		SimpleSubscriber.prepareXMPPForAcctCreation(sp).createAccountAndDisconnect();
		// As on a second start: the account exists already.
		SimpleSubscriber.prepareXMPPForAcctCreation(sp).createAccountAndDisconnect();
		XMPPPubSub xmpp = SimpleSubscriber.prepareXMPP(sp);

		XMPPConnection publisher = new XMPPConnection(new ConnectionConfiguration("localhost", 5222));
		publisher.connect();
		publisher.login("publisher", "publisherpass");
		// A fresh node id each run, so the listing check cannot pass because of a leftover node.
		String nodeId = "measurements" + System.nanoTime();
		LeafNode node = (LeafNode) new PubSubManager(publisher).createNode(nodeId);
		assertTrue(xmpp.listAllNodes().contains(nodeId));

		JPanel nodePanel = new JPanel();
		JCheckBox box = new JCheckBox(nodeId);
		nodePanel.add(box);
		SimpleSubscriber.MeasComponent comp = new SimpleSubscriber.MeasComponent();
		SimpleSubscriber.SubscriptionListener subscribe = new SimpleSubscriber.SubscriptionListener(nodePanel,
				comp, xmpp, comp);
		// The listener is driven directly: the box state before each actionPerformed decides
		// whether the node is expected to be subscribed or unsubscribed.
		box.setSelected(true);
		subscribe.actionPerformed(null);
		publish(node, "42 ms");
		// Polls every 100 ms until a value arrives, giving up after 50 tries, about 5 seconds.
		for (int i = 0; i < 50 && comp.measurement.isEmpty(); i++)
			Thread.sleep(100);
		assertEquals(nodeId, comp.node);
		assertEquals("42 ms", comp.measurement);

		box.setSelected(false);
		subscribe.actionPerformed(null);
		// Unsubscribing is expected to clear the shown value at once.
		assertEquals("", comp.measurement);
		publish(node, "43 ms");
		// Leaves a second for a stray item to arrive before checking that nothing was delivered.
		Thread.sleep(1000);
		assertEquals("", comp.measurement);
		publisher.disconnect();
	}

	private static Properties settings(String... keysAndValues) {
		Properties p = new Properties();
		// Takes keys and values alternately under the IMF.pubsub prefix; an odd count overruns the
		// array.
		for (int i = 0; i < keysAndValues.length; i += 2)
			p.setProperty("IMF.pubsub." + keysAndValues[i], keysAndValues[i + 1]);
		return p;
	}

	@Test
	public void refusesIncompleteSettings() {
		assertNull(SimpleSubscriber.prepareXMPP(settings("login", "a", "password", "b")));
		assertNull(SimpleSubscriber.prepareXMPP(settings("server", "localhost:1", "password", "b")));
		assertNull(SimpleSubscriber.prepareXMPP(settings("server", "localhost:1", "login", "a")));
		// All three basics are present, but certificate use is asked for without any store
		// settings.
		assertNull(SimpleSubscriber.prepareXMPP(settings("server", "localhost:1", "login", "a", "password", "b",
				"usecertificate", "yes")));
		String[] stores = { "keystorepath", "k.p12", "keystoretype", "PKCS12", "truststorepath", "t.jks" };
		// missing steps through 0, 2 and 4, leaving out keystore path, keystore type and
		// truststore path in turn.
		for (int missing = 0; missing < stores.length; missing += 2) {
			Properties p = settings("server", "localhost:1", "login", "a", "password", "b", "usecertificate", "true");
			for (int i = 0; i < stores.length; i += 2)
				if (i != missing)
					p.setProperty("IMF.pubsub." + stores[i], stores[i + 1]);
			assertNull(SimpleSubscriber.prepareXMPP(p));
		}
		// Account creation settings lacking either server or login are refused too.
		assertNull(SimpleSubscriber.prepareXMPPForAcctCreation(settings("login", "a")));
		assertNull(SimpleSubscriber.prepareXMPPForAcctCreation(settings("server", "localhost:1")));
		assertNull(PropertyLoader.loadProperties("missing.properties"));
	}

	@Test
	public void failedConnectionGivesNoNodes() {
		// Port 1 on localhost is assumed to have no server, so the connect fails, yet an object is
		// still returned because the constructor only logs.
		XMPPPubSub xmpp = SimpleSubscriber.prepareXMPP(settings("server", "localhost:1", "login", "a",
				"password", "b"));
		assertNotNull(xmpp);
		assertTrue(xmpp.listAllNodes().isEmpty());
		assertNull(xmpp.subscribeToNode("measurements", new SimpleSubscriber.MeasComponent()));
	}
}
