/*
 * Reports card reads: onSuccess for start, progress and card data, and onFail for errors.
 */
package com.obnomex.hc_sr_scan.utils;

import com.obnomex.hc_sr_scan.models.CardInfo;

public interface CardCallBack {
    public void onSuccess(int resultCode, String msg, CardInfo cardInfo);

    public void onFail(int errorCode, String msg);
}
