package capture.listeners;

public final class HostPostRunnable implements Runnable {
	public final CaptureHost host;

	@Override
	public final void run() {
		CaptureHost host = this.host;
		// May be called off the UI thread; the work is reposted to it.
		host.activity.runOnUiThread(new HostActivityRunnable(host));
	}

	public HostPostRunnable(CaptureHost host) {
		this.host = host;
	}
}
