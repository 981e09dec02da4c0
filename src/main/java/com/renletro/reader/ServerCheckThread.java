package com.renletro.reader;

class ServerCheckThread extends Thread {
	final ReaderManagerService service;
	final ReaderServerInfo serverInfo;
	final CompletionSignal signal;

	ServerCheckThread(ReaderManagerService service, ReaderServerInfo info, CompletionSignal signal) {
		super();
		this.service = service;
		this.serverInfo = info;
		this.signal = signal;
	}

	@Override
	public void run() {
		// Wait until the service is no longer busy before probing the server
		while (service.busy) {
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The probe result is read as a latency in milliseconds, as the log below reports it; zero
		// or a negative value marks a failed check.
		int latency = service.checkServerNetWork(serverInfo, 3);
		// Failed checks get Integer.MAX_VALUE instead of their raw value, so -1 becomes
		// 2147483647.
		serverInfo.priority(latency <= 0 ? Integer.MAX_VALUE : latency);
		ReaderLog.log(ReaderManagerService.TAG, "网络检测结果  " + serverInfo.host() + "   \t" + serverInfo.priority() + "毫秒");
		// notifyAll needs the signal's monitor held, and marking completion inside the same block
		// means a waiter cannot miss it.
		synchronized (signal) {
			signal.complete();
			signal.notifyAll();
		}
	}
}
