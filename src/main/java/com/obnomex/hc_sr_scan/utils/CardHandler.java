/*
 * Turns numbered messages into CardCallBack calls on the thread whose Looper built the handler.
 * CardUtil posts code 52 when a tag arrives, and this handler then asks the shared reader to read
 * it. That reader was built with this handler, so it can post codes back here. Start and progress
 * go out as onSuccess with 20000002 and an empty CardInfo, a finished read as onSuccess with a
 * filled one, and errors as onFail.
 */
package com.obnomex.hc_sr_scan.utils;

import android.graphics.Bitmap;
import android.nfc.Tag;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renletro.icardreader.model.IdentityCardZ;
import com.obnomex.hc_sr_scan.models.CardInfo;

import sunrise.IDImageUtil;

class CardHandler extends Handler {


    CardCallBack cardCallBack;
    public CardHandler(CardCallBack cardCallBack) {
        this.cardCallBack = cardCallBack;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // 可以开始工作
                Log.d("----->", "开始读卡");
                break;
            case 52:
                // 发现 NFC 卡片
                if (GlobalConstants.sRnfcCardReader.isNFC((Tag) msg.obj)) {
                    GlobalConstants.sRnfcCardReader.readIDCard();
                    if (cardCallBack != null) {
                        cardCallBack.onSuccess(20000002, "开始读取", new CardInfo());
                    }
                } else {
                    Log.d("----->", "不是身份证");
                    if (cardCallBack != null) {
                        cardCallBack.onFail(-1, "此卡不是身份证");
                    }
                }
                break;
            case 20000002:
                // 返回读卡进度
                Log.d("----->", "进度" + msg.obj.toString());
                if (cardCallBack != null) {
                    cardCallBack.onSuccess(20000002, msg.obj.toString() + "%", new CardInfo());
                }
                break;
            case 0:
                //卡信息读取成功
                Log.d("----->", "成功");
                handleReturnSuccessMsg(msg);
                break;
            case 6:
                //设备未授权
                Log.d("----->", "设备未授权");
                // Reported as -1, not 6, so the listener sees the same code as for a non-card tag.
                if (cardCallBack != null) {
                    cardCallBack.onFail(-1, "设备未授权");
                }
                break;
            case -12:
            case -11:
            case -10:
            case -9:
            case -8:
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
                //异常
                Log.d("----->", "error" + msg.what);
                // The negative code is passed through unchanged, and msg.obj must be non-null to
                // supply the text.
                handleReturnErrorMsg(msg);
                break;
            case GlobalConstants.CardInfo.SERVER_TV:
                // 读卡服务器信息
                Log.d("----->", msg.obj.toString());
                break;
            default:
                break;
        }
    }

    public void handleReturnSuccessMsg(Message msg) {
        // msg.obj must be an IdentityCardZ; its avatar is converted to a Bitmap before the fields
        // are copied in constructor order.
        IdentityCardZ identityCardZ = (IdentityCardZ) msg.obj;
        Bitmap avatarBitmap = IDImageUtil.dealIDImage(identityCardZ.avatar);
        CardInfo cardInfo = new CardInfo(identityCardZ.name, identityCardZ.sex, identityCardZ.ethnicity, identityCardZ.birth, identityCardZ.cardNo, identityCardZ.authority,
                identityCardZ.address, identityCardZ.period, identityCardZ.dn, avatarBitmap
        );
        if (cardCallBack != null) {
            cardCallBack.onSuccess(msg.what, "读取成功", cardInfo);
        }
    }

    public void handleReturnErrorMsg(Message msg) {
        if (cardCallBack != null) {
            cardCallBack.onFail(msg.what, msg.obj.toString());
        }
    }
}
