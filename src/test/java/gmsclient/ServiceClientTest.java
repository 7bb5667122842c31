/*
 * Checks how a client changes state and handles callback proxies as each message kind reaches its
 * handler, using GmsClientExample's recording Client and Proxy. Each test gets a new client
 * already in state 2, since Client's constructor calls connect. Client.handle sends a message and
 * then idles the main looper so that the message has run, while sendMessage alone leaves it
 * queued.
 */
package gmsclient;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;

import gmsclient.GmsClientExample.Client;
import gmsclient.GmsClientExample.Proxy;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceClientTest {
	private final Client client = new Client(false);

	@Test
	public void proxiesAreDeliveredOnceInTheirStateAndOtherwiseOnlyReleased() {
		client.handle(1, 0, new Proxy(client));
		assertEquals(asList("delivered"), client.heard);
		// In state 2 a kind 2 proxy is only released: it adds finished and no second delivered.
		client.handle(2, 0, new Proxy(client));
		assertEquals(asList("delivered", "finished"), client.heard);

		client.onServiceBound(new Binder());
		client.heard.clear();
		// The repeated proxy, the kind 7 message and the proxy with a cleared listener together
		// add just one delivered and one finished.
		Proxy proxy = new Proxy(client);
		client.handle(2, 0, proxy);
		client.handle(2, 0, proxy);
		client.handle(7, 0, new Proxy(client));
		Proxy cleared = new Proxy(client);
		cleared.clearListener();
		client.handle(2, 0, cleared);
		assertEquals(asList("delivered", "finished"), client.heard);
		assertTrue(ServiceClient.getCallbackProxies(client).isEmpty());
	}

	@Test
	public void messagesOfAnEarlierConnectionOnlyReleaseTheirProxy() {
		client.onServiceBound(new Binder());
		client.sendMessage(2, 0, new Proxy(client));
		client.sendMessage(4, 7, null);
		// disconnect raises connectionGeneration from 0 to 1, so both queued messages carry the
		// older number in arg1.
		client.disconnect();
		client.handle(5, 0, null);
		assertEquals(asList("finished"), client.heard);
		assertEquals(1, client.getState());
	}

	@Test
	public void failuresReportTheirStatusWhileConnectingAndAreDroppedOnceConnected() {
		// Kind 5 reports 8 here, with no failure before it; the second kind 5 repeats the 7 of the
		// failure just before it.
		client.handle(5, 0, null);
		client.handle(3, 6, null);
		client.handle(4, 7, null);
		client.handle(5, 0, null);
		assertEquals(asList("connection listener 8", "onConnectionFailed 8", "connection listener 6",
				"onConnectionFailed 6", "connection listener 7", "onConnectionFailed 7", "connection listener 7",
				"onConnectionFailed 7"), client.heard);

		client.onServiceBound(new Binder());
		client.heard.clear();
		client.handle(4, 9, null);
		client.handle(5, 0, null);
		assertEquals(List.of(), client.heard);
		assertEquals(4, client.getState());
	}

	@Test
	public void aFailureWithFallbackMovesOnceToStateThreeThenIsReported() {
		Client withFallback = new Client(true);
		withFallback.handle(4, 7, null);
		assertEquals(List.of(), withFallback.heard);
		assertEquals(3, withFallback.getState());
		withFallback.handle(4, 9, null);
		assertEquals(asList("connection listener 9", "onConnectionFailed 9"), withFallback.heard);
	}

	@Test
	public void aSuspensionReachesBothListenersInStateFiveAndEndsInStateOne() {
		client.onServiceBound(new Binder());
		client.handle(6, 3, null);
		assertEquals(asList("suspend listener 3", "onConnectionSuspended 3 in state 5"), client.heard);
		assertEquals(1, client.getState());
	}
}
