/*
 * Wires NFC identity-card reading together through shared fields in GlobalConstants. init builds a
 * CardHandler, a reader bound to it, and a tag callback that posts each discovered tag to the
 * handler as code 52. readCard hands that callback to the reader so tag discovery begins. close
 * stops the reader service and clears all three fields, and init must run before readCard.
 */
package com.obnomex.hc_sr_scan.utils;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Message;

import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.ReaderManagerService;

import sunrise.nfc.SRnfcCardReader;

public class CardUtil {

    /**
     * 初始化 NFC 读卡器,使用默认账号
     */
    public static void init(Context context, CardCallBack cardCallBack) {
        // Each object is built only when its field is null, so a repeat init before close keeps
        // the first callback and reader and ignores the new arguments.
        if (GlobalConstants.cardHandler == null) {
            GlobalConstants.cardHandler = new CardHandler(cardCallBack);
        }
        if (GlobalConstants.sRnfcCardReader == null) {
            GlobalConstants.sRnfcCardReader = new SRnfcCardReader(GlobalConstants.cardHandler, context, GlobalConstants.CardInfo.login, GlobalConstants.CardInfo.password, GlobalConstants.CardInfo.token);
        }
        if (GlobalConstants.readerCallback == null) {
            GlobalConstants.readerCallback = new NfcAdapter.ReaderCallback() {
                @Override
                public void onTagDiscovered(Tag tag) {
                    // Posting the tag instead of reading it here lets CardHandler do the check and
                    // the read on its own thread.
                    Message message = new Message();
                    message.what = 52;
                    message.obj = tag;
                    GlobalConstants.cardHandler.sendMessage(message);
                }
            };
        }
        // Set on every init call, replacing any earlier listener; reports arrive as text in the
        // form server-port.
        GlobalConstants.sRnfcCardReader.setDecodeServerListener(new IDecodeIDServerListener() {
            @Override
            public void getThisServer(String server, int port) {
                GlobalConstants.cardHandler.obtainMessage(GlobalConstants.CardInfo.SERVER_TV, server + "-" + port).sendToTarget();
            }
        });
    }

    /**
     * Same flow with caller-given credentials; serverTv becomes the code for server reports, and
     * CardHandler logs them only when it equals SERVER_TV, which is 5555.
     */
    public static void init(Context context, int serverTv, String login, String password, String token, CardCallBack cardCallBack) {
        if (GlobalConstants.cardHandler == null) {
            GlobalConstants.cardHandler = new CardHandler(cardCallBack);
        }
        if (GlobalConstants.sRnfcCardReader == null) {
            GlobalConstants.sRnfcCardReader = new SRnfcCardReader(GlobalConstants.cardHandler, context, login, password, token);
        }
        if (GlobalConstants.readerCallback == null) {
            GlobalConstants.readerCallback = new NfcAdapter.ReaderCallback() {
                @Override
                public void onTagDiscovered(Tag tag) {
                    Message message = new Message();
                    message.what = 52;
                    message.obj = tag;
                    GlobalConstants.cardHandler.sendMessage(message);
                }
            };
        }
        GlobalConstants.sRnfcCardReader.setDecodeServerListener(new IDecodeIDServerListener() {
            @Override
            public void getThisServer(String server, int port) {
                GlobalConstants.cardHandler.obtainMessage(serverTv, server + "-" + port).sendToTarget();
            }
        });
    }

    /**
     * 设置读卡服务器
     */
    public static void setServerAndPort(String ip, int port) {
        // Does nothing before init, because no reader exists yet.
        if (GlobalConstants.sRnfcCardReader != null) {
            GlobalConstants.sRnfcCardReader.setTheServer(ip, port);
        }
    }

    public static void readCard() {
        GlobalConstants.sRnfcCardReader.EnableSystemNFCMessage(GlobalConstants.readerCallback);
    }

    public static void close() {
        ReaderManagerService.stopServer();
        if (GlobalConstants.sRnfcCardReader != null) {
            GlobalConstants.sRnfcCardReader.closeReader();
        }
        // Clearing the fields lets the next init build new objects with its own callback and
        // credentials.
        GlobalConstants.cardHandler = null;
        GlobalConstants.sRnfcCardReader = null;
        GlobalConstants.readerCallback = null;
    }

}
