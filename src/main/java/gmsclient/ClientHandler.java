/*
 * Handles, on the given looper, the messages of one ServiceClient: arg1 holds the connection
 * generation, what the kind, and arg2 a code. Kinds 3, 4 and 5 report a failed connection first to
 * connectionListener and then to the client, and kind 6 suspends the connection. Kinds 1, 2 and 7
 * are treated as holding a CallbackProxy, which is dispatched when the message is current or
 * released otherwise.
 */
package gmsclient;

import android.app.PendingIntent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import handler.BaseHandler;
import status.Status;

final class ClientHandler extends BaseHandler {
	final ServiceClient client;

	public ClientHandler(ServiceClient serviceClient, Looper looper) {
		super(looper);
		client = serviceClient;
	}

	/**
	 * Releasing runs the proxy's onFinish and unregisters it without ever calling deliver.
	 */
	private static final void releaseMessage(Message message) {
		CallbackProxy callbackProxy = (CallbackProxy) message.obj;
		callbackProxy.onFinish();
		callbackProxy.unregister();
	}

	private static final boolean isFinishingMessage(Message message) {
		return message.what == 2 || message.what == 1 || message.what == 7;
	}

	@Override
	public final void handleMessage(Message message) {
		// Messages from an earlier connection only release their callback proxy.
		if (client.connectionGeneration.get() != message.arg1) {
			if (isFinishingMessage(message))
				releaseMessage(message);
			return;
		}
		// Kinds 1, 7 and 5, and kind 4 when no fallback is in use, are only handled while
		// connecting; otherwise they are dropped, and the proxy of kinds 1 and 7 is released.
		if (message.what != 1 && message.what != 7
				&& (message.what != 4 || client.usesFallback())
				&& message.what != 5
				|| client.isConnecting()) {
			if (message.what == 4) {
				ServiceClient.setLastResult(client,
						new Status(message.arg2));
				// With a fallback in use, a false result from tryFallback sets state 3 and ends
				// handling without a failure report.
				if (client.usesFallback() && !ServiceClient.tryFallback(client)) {
					ServiceClient
							.setState(client, 3,
									null);
					return;
				}
				// Code 8 stands in when no earlier result was stored.
				Status status = ServiceClient.getLastResult(client) != null
						? ServiceClient.getLastResult(client)
						: new Status(8);
				client.connectionListener.onConnectionResult(status);
				client.onConnectionFailed(status);
				return;
			}
			if (message.what == 5) {
				Status status = ServiceClient.getLastResult(client) != null
						? ServiceClient.getLastResult(client)
						: new Status(8);
				client.connectionListener.onConnectionResult(status);
				client.onConnectionFailed(status);
				return;
			}
			if (message.what == 3) {
				// The status takes its code from arg2 and keeps the PendingIntent from obj only
				// when one is attached.
				Status status = new Status(message.arg2,
						message.obj instanceof PendingIntent
								? (PendingIntent) (message.obj)
										: null);
				client.connectionListener.onConnectionResult(status);
				client.onConnectionFailed(status);
				return;
			}
			// Sets state 5, passes the cause in arg2 to the suspend listener if any and then to
			// the client, and finally asks replaceState to move the state from 5 to 1.
			if (message.what == 6) {
				ServiceClient
						.setState(client, 5, null);
				if (ServiceClient.getSuspendListener(client) != null)
					ServiceClient.getSuspendListener(client).onSuspended(message.arg2);
				client
						.onConnectionSuspended(message.arg2);
				ServiceClient.replaceState(
						client, 5, 1, null);
				return;
			}
			// A kind-2 proxy is released rather than delivered while the client is not connected.
			if (message.what == 2 && !client.isConnected()) {
				releaseMessage(message);
				return;
			}
			if (isFinishingMessage(message)) {
				((CallbackProxy) message.obj)
						.dispatch();
				return;
			}
		} else {
			if (isFinishingMessage(message))
				releaseMessage(message);
			return;
		}
		// Reached by current-generation kinds that no branch matches, for example kind 8 while
		// connecting.
		Log.wtf("GmsClient", "Don't know how to handle message: " + message.what, new Exception());
	}
}
