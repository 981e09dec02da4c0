// Stand-in for the ID-card reader SDK: keeps the decode servers and checks them with ServerCheckThread. It opens no connection: a check gives the latency a run or test set with setServerLatency, or fails.
package com.renletro.reader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReaderManagerService {
    public static final String TAG = "ReaderManagerService";
    private static ReaderManagerService instance;
    private static final Map<String, Integer> serverLatencies = new HashMap<String, Integer>();

    /**
     * True while a card read uses a server; server checks wait until it is false again. No read of
     * the stand-in reaches a server, so it stays false.
     */
    volatile boolean busy;
    private final List<ReaderServerInfo> servers = new ArrayList<ReaderServerInfo>();

    public static synchronized ReaderManagerService getInstance() {
        if (instance == null) {
            instance = new ReaderManagerService();
        }
        return instance;
    }

    /**
     * Drops the servers; the next getInstance starts empty.
     */
    public static synchronized void stopServer() {
        instance = null;
    }

    /**
     * The latency in ms a check of host:port reports; a server with none set counts as unreachable.
     */
    public static void setServerLatency(String host, int port, int millis) {
        synchronized (serverLatencies) {
            serverLatencies.put(host + ":" + port, millis);
        }
    }

    public synchronized void addServer(String host, int port) {
        for (ReaderServerInfo info : servers) {
            if (info.host().equals(host) && info.port() == port) {
                return;
            }
        }
        servers.add(new ReaderServerInfo(host, port));
    }

    /**
     * Checks every server on its own thread and blocks until all are done. Returns the server with
     * the lowest latency, or null when none answered.
     */
    public ReaderServerInfo checkServers() throws InterruptedException {
        List<ReaderServerInfo> list;
        synchronized (this) {
            list = new ArrayList<ReaderServerInfo>(servers);
        }
        CompletionSignal signal = new CompletionSignal(list.size());
        for (ReaderServerInfo info : list) {
            new ServerCheckThread(this, info, signal).start();
        }
        synchronized (signal) {
            while (!signal.isComplete()) {
                signal.wait();
            }
        }
        ReaderServerInfo best = null;
        for (ReaderServerInfo info : list) {
            if (info.priority() != Integer.MAX_VALUE && (best == null || info.priority() < best.priority())) {
                best = info;
            }
        }
        return best;
    }

    /**
     * Latency in ms, or -1 when the server is unreachable. The set value does not change between
     * tries, so tries is not used.
     */
    int checkServerNetWork(ReaderServerInfo info, int tries) {
        synchronized (serverLatencies) {
            Integer millis = serverLatencies.get(info.host() + ":" + info.port());
            return millis == null ? -1 : millis;
        }
    }
}
