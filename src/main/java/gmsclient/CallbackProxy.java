package gmsclient;

import android.util.Log;

/**
 * Wraps one listener for one delivery; after dispatch or unregister the listener is cleared and
 * the proxy is removed from the client's list.
 */
public abstract class CallbackProxy<TListener> {
	final ServiceClient client;
	private TListener obj;
	private boolean delivered;

	public CallbackProxy(ServiceClient serviceClient,
			TListener obj) {
		client = serviceClient;
		this.obj = obj;
		delivered = false;
	}

	protected abstract void deliver(TListener obj);

	protected abstract void onFinish();

	public final void dispatch() {
		TListener obj = null;
		// The listener is read under the lock, but deliver runs outside it, so a listener that
		// calls back into this proxy cannot deadlock.
		synchronized (this) {
			obj = this.obj;
			boolean reused = delivered;
			if (reused) {
				String s = toString();
				int i = s.length();
				StringBuilder stringbuilder = new StringBuilder(
						47
								+ i);
				stringbuilder
						.append("Callback proxy ");
				stringbuilder.append(s);
				stringbuilder
						.append(" being reused. This is not safe.");
				Log.w("GmsClient",
						stringbuilder
								.toString());
			}
		}
		// A null listener means clearListener already ran, so nothing is delivered, yet the proxy
		// is still marked and unregistered.
		if (obj != null) {
			try {
				deliver(obj);
			} catch (RuntimeException runtimeexception) {
				throw runtimeexception;
			}
		}
		synchronized (this) {
			delivered = true;
		}
		unregister();
		return;
	}

	public final void clearListener() {
		synchronized (this) {
			obj = null;
			return;
		}
	}

	public final void unregister() {
		clearListener();
		// The client's proxy list is shared with other threads, so removal locks on the list
		// itself.
		synchronized (ServiceClient.getCallbackProxies(client)) {
			ServiceClient.getCallbackProxies(client).remove(
					this);
			return;
		}
	}
}
