/*
 * Wraps one listener for a pending result. dispatch hands the listener to the subclass's deliver,
 * marks the proxy delivered, then drops the listener and removes this proxy from the client's
 * shared proxy collection, locking that collection during removal.
 */
package gmsclient;

import android.util.Log;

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
		synchronized (this) {
			obj = this.obj;
			if (delivered) {
				Log.w("GmsClient", "Callback proxy " + this + " being reused. This is not safe.");
			}
		}
		// After unregister or clearListener the listener is null, so a later dispatch only logs
		// the reuse warning.
		if (obj != null) {
			deliver(obj);
		}
		synchronized (this) {
			delivered = true;
		}
		unregister();
	}

	public final void clearListener() {
		synchronized (this) {
			obj = null;
		}
	}

	public final void unregister() {
		clearListener();
		synchronized (ServiceClient.getCallbackProxies(client)) {
			ServiceClient.getCallbackProxies(client).remove(
					this);
		}
	}
}
