// Stand-in for the ID-card reader SDK: one decode server and its measured priority (lower is better).
package com.renletro.reader;

public class ReaderServerInfo {
    private final String host;
    private final int port;
    private volatile int priority = Integer.MAX_VALUE;

    public ReaderServerInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }

    public int priority() {
        return priority;
    }

    public void priority(int priority) {
        this.priority = priority;
    }
}
