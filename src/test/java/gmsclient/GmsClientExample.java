package gmsclient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import parcel.ParcelReader;
import status.Status;

/**
 * The library's example: decodes ConnectionOptions from a parcel, then drives a client on the main
 * looper. Run by the README's command; its helpers serve the library's tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class GmsClientExample {
	/** A client on the main looper that writes down what its listeners and hooks hear. */
	static class Client extends ServiceClient {
		final List<String> heard;

		Client(boolean fallback) {
			this(new ArrayList<>(), fallback);
		}

		/**
		 * heard is made before super so the suspend listener passed up can capture it; this.heard
		 * cannot be read before super returns.
		 */
		private Client(List<String> heard, boolean fallback) {
			super(Looper.getMainLooper(), cause -> heard.add("suspend listener " + cause), fallback);
			this.heard = heard;
			// Every Client therefore starts in state 2 with a connection listener set.
			connect(status -> heard.add("connection listener " + status.getCode()));
		}

		@Override
		protected void onConnectionFailed(Status status) {
			heard.add("onConnectionFailed " + status.getCode());
		}

		@Override
		protected void onConnectionSuspended(int cause) {
			heard.add("onConnectionSuspended " + cause + " in state " + getState());
		}

		/** The service side sends a message, and the main looper handles it. */
		void handle(int what, int arg2, Object obj) {
			sendMessage(what, arg2, obj);
			// Robolectric's paused main looper runs nothing until idled; this runs the queued
			// message now.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A one-shot callback whose listener is its client's list of what was heard. */
	static class Proxy extends CallbackProxy<List<String>> {
		Proxy(Client client) {
			// The client's heard list is the listener, so deliver writes into the same list the
			// hooks use.
			super(client, client.heard);
		}

		@Override
		protected void deliver(List<String> heard) {
			heard.add("delivered");
		}

		@Override
		protected void onFinish() {
			((Client) client).heard.add("finished");
		}
	}

	static int header(int id, int size) {
		// << binds tighter than |, so header(1, 4) is 0x00040001.
		return size << 16 | id;
	}

	/** A parcel of the given ints, read from its start. */
	static Parcel parcel(int... ints) {
		Parcel parcel = Parcel.obtain();
		for (int i : ints)
			parcel.writeInt(i);
		// Writing leaves the position at the end; reading must start at 0.
		parcel.setDataPosition(0);
		return parcel;
	}

	static ConnectionOptions decode(Parcel parcel) {
		return (ConnectionOptions) new SettingsCreator().createFromParcel(parcel);
	}

	private static void show(String step, Client client) {
		System.out.println(step + ": heard " + client.heard + ", state " + client.getState());
		// Cleared so that each step prints only what it caused.
		client.heard.clear();
	}

	@Test
	public void run() {
		// 40 bytes: five fields, each one header int and one payload int.
		ConnectionOptions options = decode(parcel(header(ParcelReader.OBJECT_ID, 40), header(1, 4), 3,
				header(2, 4), 1, header(3, 4), 0, header(4, 4), 5, header(5, 4), 7));
		System.out.println("ConnectionOptions: version " + options.version + ", firstEnabled "
				+ options.firstEnabled + ", secondEnabled " + options.secondEnabled + ", firstCount "
				+ options.firstCount + ", secondCount " + options.secondCount);

		Client client = new Client(false);
		show("new client, connected", client);
		client.onServiceBound(new Binder());
		show("service bound", client);
		client.handle(2, 0, new Proxy(client));
		show("kind 2 proxy", client);
		client.handle(6, 3, null);
		show("kind 6 suspension", client);

		client = new Client(false);
		client.handle(4, 7, null);
		show("kind 4 without fallback", client);

		client = new Client(true);
		// With fallback, the first kind 4 moves to state 3 unreported; the second reports status
		// 9.
		client.handle(4, 7, null);
		show("kind 4 with fallback", client);
		client.handle(4, 9, null);
		show("kind 4 with fallback, again", client);
	}
}
