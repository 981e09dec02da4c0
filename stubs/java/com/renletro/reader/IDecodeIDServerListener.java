// Stand-in for the ID-card reader SDK: told which decode server the reader picked.
package com.renletro.reader;

public interface IDecodeIDServerListener {
    void getThisServer(String server, int port);
}
