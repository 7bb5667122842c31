package gmsclient;

import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import status.Status;

/**
 * A client of one bound service. States: 1 disconnected, 2 connecting, 3 connecting through the
 * fallback, 4 connected, 5 suspended. The service side reports through {@link #onServiceBound} and
 * {@link #sendMessage}; the client's {@link ClientHandler} moves the state on its looper.
 */
public abstract class ServiceClient {
	public interface ConnectionListener {
		void onConnectionResult(Status status);
	}

	public interface SuspendListener {
		void onSuspended(int cause);
	}

	/**
	 * Bumped by disconnect and stamped on every message as arg1, so messages queued before the
	 * last disconnect can be told apart; the tests show these only release their proxy.
	 */
	final AtomicInteger connectionGeneration = new AtomicInteger();
	ConnectionListener connectionListener;
	private final ClientHandler handler;
	private final SuspendListener suspendListener;
	private final boolean fallback;
	/**
	 * Proxies sent but not yet handled, guarded by the list's own monitor; callers of
	 * getCallbackProxies must hold it too.
	 */
	private final ArrayList<CallbackProxy<?>> callbackProxies = new ArrayList<>();
	private int state = 1;
	private IBinder service;
	private Status lastResult;

	protected ServiceClient(Looper looper, SuspendListener suspendListener, boolean fallback) {
		handler = new ClientHandler(this, looper);
		this.suspendListener = suspendListener;
		this.fallback = fallback;
	}

	protected abstract void onConnectionFailed(Status status);

	protected abstract void onConnectionSuspended(int cause);

	public final void connect(ConnectionListener listener) {
		connectionListener = listener;
		// Only records the listener and enters state 2; nothing is bound here, as the service side
		// calls onServiceBound.
		setState(this, 2, null);
	}

	/** The service side reports the service bound. */
	public final void onServiceBound(IBinder service) {
		// Enters state 4 whatever the current state is, even after a disconnect.
		setState(this, 4, service);
	}

	public final void disconnect() {
		connectionGeneration.incrementAndGet();
		synchronized (callbackProxies) {
			// Clearing each listener lets a proxy still in the queue finish without delivering.
			for (CallbackProxy<?> proxy : callbackProxies)
				proxy.clearListener();
			callbackProxies.clear();
		}
		setState(this, 1, null);
	}

	/** The service side sends a message of kind {@code what} to the handler. */
	public final void sendMessage(int what, int arg2, Object obj) {
		// Registered before posting, so a disconnect can clear it while its message waits in the
		// queue.
		if (obj instanceof CallbackProxy) {
			synchronized (callbackProxies) {
				callbackProxies.add((CallbackProxy<?>) obj);
			}
		}
		// arg1 is the generation at send time, not at handling time.
		handler.sendMessage(handler.obtainMessage(what, connectionGeneration.get(), arg2, obj));
	}

	public final synchronized int getState() {
		return state;
	}

	public final boolean isConnecting() {
		int s = getState();
		return s == 2 || s == 3;
	}

	public final boolean isConnected() {
		return getState() == 4;
	}

	public final boolean usesFallback() {
		return fallback;
	}

	static ArrayList<CallbackProxy<?>> getCallbackProxies(ServiceClient client) {
		// The live list, not a copy.
		return client.callbackProxies;
	}

	static SuspendListener getSuspendListener(ServiceClient client) {
		return client.suspendListener;
	}

	static Status getLastResult(ServiceClient client) {
		return client.lastResult;
	}

	static void setLastResult(ServiceClient client, Status status) {
		client.lastResult = status;
	}

	/** Whether the fallback was already tried in this connection, that is, the state is 3. */
	static boolean tryFallback(ServiceClient client) {
		return client.getState() == 3;
	}

	static void setState(ServiceClient client, int state, IBinder service) {
		// Same monitor as the synchronized getState, so state and service always change together.
		synchronized (client) {
			client.state = state;
			client.service = service;
		}
	}

	static boolean replaceState(ServiceClient client, int from, int to, IBinder service) {
		// Check and set under one lock; the nested lock in setState is reentrant.
		synchronized (client) {
			if (client.state != from)
				return false;
			setState(client, to, service);
			return true;
		}
	}
}
