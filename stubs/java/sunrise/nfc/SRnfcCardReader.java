// Stand-in for the sunrise NFC / ID-card SDK: reads ID cards over NFC through a decode server. It accepts no account, so after the server check every read ends in code 6 (device not authorised).
package sunrise.nfc;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Handler;

import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderServerInfo;

import java.util.Arrays;

public class SRnfcCardReader {
    public static final int MSG_NOT_AUTHORIZED = 6;

    private final Handler handler;
    private final Context context;
    private IDecodeIDServerListener decodeServerListener;

    /**
     * login, password and token are the decode account; the stand-in does not take them.
     */
    public SRnfcCardReader(Handler handler, Context context, String login, String password, String token) {
        this.handler = handler;
        this.context = context;
    }

    public void setDecodeServerListener(IDecodeIDServerListener listener) {
        this.decodeServerListener = listener;
    }

    public void setTheServer(String host, int port) {
        ReaderManagerService.getInstance().addServer(host, port);
    }

    /**
     * Turns on NFC-B reader mode for the activity this reader was made with; without an NFC
     * adapter or an activity it does nothing.
     */
    public void EnableSystemNFCMessage(NfcAdapter.ReaderCallback callback) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        if (adapter != null && context instanceof Activity) {
            adapter.enableReaderMode((Activity) context, callback,
                    NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
        }
    }

    public void closeReader() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        if (adapter != null && context instanceof Activity) {
            adapter.disableReaderMode((Activity) context);
        }
    }

    /**
     * ID cards are NFC-B tags.
     */
    public boolean isNFC(Tag tag) {
        return tag != null && Arrays.asList(tag.getTechList()).contains(NfcB.class.getName());
    }

    /**
     * On a worker thread: checks the servers, reports the chosen one to the listener, then posts
     * MSG_NOT_AUTHORIZED to the handler, as no account is accepted.
     */
    public void readIDCard() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReaderManagerService service = ReaderManagerService.getInstance();
                try {
                    ReaderServerInfo server = service.checkServers();
                    if (server != null && decodeServerListener != null) {
                        decodeServerListener.getThisServer(server.host(), server.port());
                    }
                } catch (InterruptedException e) {
                    return;
                }
                handler.obtainMessage(MSG_NOT_AUTHORIZED, "设备未授权").sendToTarget();
            }
        }).start();
    }
}
