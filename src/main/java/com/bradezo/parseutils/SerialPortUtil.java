/*
 * Talks to a glucose meter over a serial device. open() starts a background reader, and each chunk
 * it reads is added to a rolling buffer that is normalised and scanned for status keywords. Each
 * keyword found becomes a text message for the listener, and most branches clear the buffer so the
 * same keyword is not reported twice. A few fields (isStartM, resualt, isZhiKongCome,
 * switchZhiKongOk) carry progress from one chunk to the next. When QC switching is on, SendQcNew
 * pulses the key line through ShellExeUtil, and a Handler resends the pulse every 500 ms until a
 * reply containing QC sets switchZhiKongOk.
 */
package com.bradezo.parseutils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bradezo.androidserialport.ByteUtil;
import com.bradezo.androidserialport.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;

public class SerialPortUtil {
    public String TAG = "bluetoothConnect";
    public boolean threadStatusStop = false;
    private StringBuffer stringBuffer = new StringBuffer();
    /**
     * Set by setZhiKongCome. While true, parserData answers WAIT_BLOOD, AC or PC replies by
     * pulsing the key again.
     */
    private boolean isZhiKongCome = false;
    /**
     * Full-width colon placed between the result label and the value in listener messages.
     */
    public static String split = "：";
    /**
     * HI and LOW are the values stored in resualt for readings out of range, so the reporting step
     * can show Hi or Low. Any computed value that formats to exactly 33.4 or 0.4 is also reported
     * as Hi or Low.
     */
    public static final String HI = "33.4";
    public static final String LOW = "0.4";
    /**
     * The what code of the delayed retry message that mHandler handles.
     */
    private int XTMS_QC = 2;
    /**
     * True from a GLU_I reply until WAIT_BLOOD. While it is true, temperature replies do not reset
     * the buffer or report strip insertion.
     */
    boolean isStartM = false;
    /**
     * Set when a QC reply arrives while isZhiKongCome is on. It stops the retry loop in mHandler.
     */
    boolean switchZhiKongOk = false;
    /**
     * Last reported reading. While it is non-null, later GLU= text is ignored until a GLU_I reply
     * resets it.
     */
    String resualt = null;
    int resumeN = 0;
    /**
     * Log tag used by the parser and the handler, separate from TAG.
     */
    String tag = "1111111111";

    public SerialPort serialPort = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;

    /**
     * Bound to the Looper of the thread that builds this object. Each XTMS_QC message resends the
     * key pulse unless QC mode is confirmed, and SendQcNew queues the next check, which forms a
     * 500 ms retry loop.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == XTMS_QC) {
                Log.i(tag, "switchZhiKongOk=" + switchZhiKongOk);
                if (!switchZhiKongOk) {
                    SendQcNew();
                }
            }
        }
    };

    private OnParseDataListener onParseDataListener;

    /**
     * The listener is called without a null check from the reader thread, so it must not be null,
     * and its callbacks run on that background thread.
     */
    public SerialPortUtil(OnParseDataListener onParseDataListener) {
        this.onParseDataListener = onParseDataListener;
    }

    /**
     * Opens the device at 9600 baud with flags 0, then starts the reader. Returns false if opening
     * or getting the streams throws IOException.
     */
    public synchronized boolean open() {
        try {
            Log.d(TAG, "打开串口1,inputStream="+inputStream+";outputStream="+outputStream);
            serialPort = new SerialPort(new File("/dev/ttyMT1"), 9600, 0);
            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();
            // Must be cleared before receive(), or a reader started after an earlier close() would
            // exit at once.
            threadStatusStop = false;
            receive();
            Log.d(TAG, "打开串口2,inputStream="+inputStream+";outputStream="+outputStream);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Cancels pending retry messages first, so no key pulse follows the close. Then it sets the
     * flag the reader polls and closes both streams. Returns false if closing throws.
     */
    public boolean close() {
        mHandler.removeCallbacksAndMessages(null);
        boolean isSuccess = true;
        try {
            threadStatusStop = true;
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (serialPort != null) {
                serialPort = null;
            }
            Log.d(TAG, "关闭串口,inputStream="+inputStream+";outputStream="+outputStream);
        } catch (Exception e) {
            Log.e(TAG, "关闭报错");
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * ByteUtil turns the hex text into bytes before the write. Nothing is sent when the port is
     * not open.
     */
    public void sendString(String msg) {
        if (null == outputStream) {
            return;
        }
        try {
            outputStream.write(ByteUtil.hexStringToBytes(msg));
            outputStream.flush();
            Log.e(TAG, "sendSerialData:" + msg);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "发送指令出现异常");
        }
    }

    /**
     * The reader thread passes itself to readData so the loop can interrupt it when it stops.
     */
    private void receive() {
        new Thread() {
            @Override
            public void run() {

                readData(this);
            }
        }.start();

    }

    /**
     * Polls available() and reads up to 64 bytes at a time. Each chunk is decoded with the
     * platform charset and passed to sendMessage. The loop ends when threadStatusStop is set, the
     * stream becomes null, or an exception occurs. Because the method is synchronized, it holds
     * this object's lock for the whole loop.
     */
    private synchronized void readData(Thread myThread) {
        int size = 0;
        try {
            while (!threadStatusStop && !myThread.isInterrupted()) {
                if (inputStream == null) {
                    myThread.interrupt();
                    return;
                }
                size = inputStream != null ? inputStream.available() : 0;
                // With nothing buffered, the loop goes straight to the next check.
                if (size == 0) {
                    continue;
                }
                byte[] readBytes = new byte[64];
                // read may return fewer than 64 bytes, so only the first size bytes become the
                // message.
                size = inputStream.read(readBytes);
                if (size > 0) {
                    String message = new String(readBytes, 0, size);
                    Log.i(TAG, "数据:" + message);
                    if (inputStream == null) {
                        myThread.interrupt();
                    }
                    sendMessage(message);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "receive()方法出错了");
            e.printStackTrace();
            myThread.interrupt();
            return;
        }
    }

    /**
     * 发送获取血糖值的命令
     */
    public void sendGetBloodSurgerOrder() {
        // Writes a fixed six-byte command. When the port is not open it only logs.
        if (null == outputStream) {
            Log.e(TAG, "outputStream=NULL");
            return;
        }
        try {
            byte[] msgs = new byte[]{0x55, 0x55, (byte) 0xf0, 0x55, 0x0d, 0x0a};
            outputStream.write(msgs);
            outputStream.flush();
            Log.e(TAG, "发送了命令：" + Arrays.toString(msgs));
        } catch (IOException e) {
            Log.e(TAG, "发送命令出错了");
            e.printStackTrace();
        }
    }

    /**
     * 轮询解析收到的数据
     *
     * @param receiveStr
     */
    private synchronized void sendMessage(String receiveStr) {
        // Keeps at most the last 100 characters before appending, so a keyword split across two
        // reads is joined again. For example, 130 buffered characters lose the first 30. The whole
        // buffer is parsed every time, which is why parserData clears it after reporting.
        if (stringBuffer.length() > 100) {
            stringBuffer.delete(0, stringBuffer.length() - 100);
        }
        stringBuffer.append(receiveStr);

        String result = formStr(stringBuffer.toString());
        try {
            parserData(result);
        } catch (RuntimeException e) {
            Log.e(TAG, "解析数据出错");
            e.printStackTrace();
            stringBuffer.delete(0, stringBuffer.length());
        }
    }

    /**
     * Drops CR, turns LF into # and upper-cases the rest, so "code=12\r\n" becomes "CODE=12#".
     * Line ends thus become the # marks the parser looks for.
     */
    private String formStr(String str) {
        return str.replace("\r", "").replace("\n", "#").toUpperCase();
    }

    /**
     * 解析血糖仪返回的状态数据，并通过监听器通知当前状态：
     * 测量开始、Code、试纸插入、等待滴血、QC模式、测量结果、错误码及拔出等
     */
    private synchronized void parserData(String orderResponse) {
        Log.i(tag, orderResponse);
        if (!isStartM) {
            // A GLU_I reply starts a new measurement and clears the last reading, so GLU= can be
            // parsed again.
            if (orderResponse.contains("GLU_I")) {
                isStartM = true;
                resualt = null;
                resumeN = 0;
                onParseDataListener.onParseData("正在测量");
                Log.i(tag, "正在测量");
            }
        }
        // Needs digits followed by # after CODE=. The digits of the last CODE= are reported, and
        // the buffer is replaced by that tail without CODE=. For example, "X#CODE=17#" reports
        // Code:17 and leaves "17#".
        if (orderResponse.contains("CODE=") && orderResponse.contains("#") && orderResponse.matches(".*CODE=\\d+#+.*")) {
            String temp = orderResponse.substring(orderResponse.lastIndexOf("CODE="), orderResponse.length());
            String temps = temp.substring(0, temp.indexOf("#")).replace("CODE=", "");
            onParseDataListener.onParseData("Code:" + temps);
            Log.i(tag, "Code:" + temps);
            orderResponse = temp.replace("CODE=", "");
            stringBuffer.delete(0, stringBuffer.length());
            stringBuffer.append(orderResponse);
        }

        // For "#25.3C", '#' is at 0 and the first 'C' after the '.' at 5, so "25.3" is logged; with
        // no '#', index is -1 and the text before 'C' is taken.
        if (orderResponse.contains(".") && orderResponse.indexOf("C", orderResponse.indexOf(".")) >= 0) {
            int index = orderResponse.indexOf("#");
            int cIndex = orderResponse.indexOf("C", orderResponse.indexOf("."));
            String wendu_temperature_data = null;
            if (cIndex < index) {//在第一个#之前，取开头到C
                wendu_temperature_data = orderResponse.substring(0, cIndex);
            } else {
                wendu_temperature_data = orderResponse.substring(index + 1, cIndex);
            }
            Log.i(tag, "温度：" + wendu_temperature_data + "C");
            // Later checks see only the text from the C onward.
            orderResponse = orderResponse.substring(cIndex, orderResponse.length());
            // Outside a measurement, a temperature reply means a strip was inserted. Cutting the
            // buffer to the tail stops the next chunk from reporting it again.
            if (!isStartM) {
                stringBuffer.delete(0, stringBuffer.length());
                stringBuffer.append(orderResponse);
                onParseDataListener.onParseData("已插入试纸");
            }
        }
        // Ends the GLU_I phase. The QC block below still sees this same orderResponse.
        if (orderResponse.contains("WAIT_BLOOD")) {
            isStartM = false;
            onParseDataListener.onParseData("等待滴入血液");
            Log.i(tag, "等待滴入血液");
            stringBuffer.delete(0, stringBuffer.length());
        }

        // In QC switching mode, any reply that names a mode other than QC pulses the key again.
        // This steps through the modes until QC appears.
        if (isZhiKongCome) {
            if (orderResponse.contains("WAIT_BLOOD") || orderResponse.contains("AC") || orderResponse.contains("PC") || orderResponse.contains("QC")) {
                if (orderResponse.contains("WAIT_BLOOD")) {
                    switchZhiKongOk = false;
                }
                if (orderResponse.contains("QC")) {
                    switchZhiKongOk = true;
                    // Cancels the pending retry so no further pulse is sent.
                    mHandler.removeMessages(XTMS_QC);
                    onParseDataListener.onParseData("QC模式");
                } else {
                    SendQcNew();
                }
                stringBuffer.delete(0, stringBuffer.length());
            }
        }

        // HI and LO are checked before the numeric MG/DL form.
        if (resualt == null && orderResponse.contains("GLU=")) {
            if (orderResponse.contains("HI")) {
                resualt = HI;
            } else if (orderResponse.contains("LO")) {
                resualt = LOW;
            } else if (orderResponse.contains("MG/DL")) {
                // Takes the number between the last GLU= and the last MG/DL, divides by 18 and
                // cuts to one decimal: "GLU=100MG/DL" gives 5.555… and reports 5.5. Text that does
                // not parse throws out to sendMessage, which logs it and clears the buffer.
                String GLU = orderResponse.substring(orderResponse.lastIndexOf("GLU="), orderResponse.lastIndexOf("MG/DL"));
                GLU = GLU.replace("GLU=", "");
                double result = Double.parseDouble(GLU);//mg/dl
                result = result / 18.0;//mmol/l
                resualt = changeNumberTypeFLOOR(result, 1);
                Log.i(tag, "测量结果：" + resualt + "mmol/L");
            }
            // A GLU= reply without HI, LO or MG/DL leaves resualt null. Nothing is reported, and
            // the buffer is kept for the next chunk.
            if (resualt != null) {
                stringBuffer.delete(0, stringBuffer.length());
                if (resualt.equals(HI)) {
                    onParseDataListener.onParseData("测量结果" + split + "Hi");
                } else if (resualt.equals(LOW)) {
                    onParseDataListener.onParseData("测量结果" + split + "Low");
                } else {
                    onParseDataListener.onParseData("测量结果" + split + resualt);
                }
            }
        }


        //命令处理
        if (orderResponse.contains("E-B")) {
            onParseDataListener.onParseData("电池电量不足，请更换电池");
            Log.i(tag, "电池电量不足，请更换电池");
            stringBuffer.delete(0, stringBuffer.length());
        } else if (orderResponse.contains("E-U")) {
            onParseDataListener.onParseData("试纸已使用过，请更换试纸");
            Log.i(tag, "试纸已使用过，请更换试纸");
            stringBuffer.delete(0, stringBuffer.length());
        } else if (orderResponse.contains("E-T")) {
            onParseDataListener.onParseData("温度超出范围");
            Log.i(tag, "温度超出范围");
            stringBuffer.delete(0, stringBuffer.length());
        } else if (orderResponse.contains("E-C")) {
            onParseDataListener.onParseData("密码卡错误");
            Log.i(tag, "密码卡错误");
            stringBuffer.delete(0, stringBuffer.length());
        } else if (orderResponse.contains("E-8")) {
            onParseDataListener.onParseData("血样不足");
            Log.i(tag, "血样不足");
            stringBuffer.delete(0, stringBuffer.length());
        } else if (orderResponse.contains("MB_END")) {
            // Stops any pending QC retry once the strip is out.
            mHandler.removeCallbacksAndMessages(null);
            onParseDataListener.onParseData("试纸已拔出");
            Log.i(tag, "试纸已拔出");
            stringBuffer.delete(0, stringBuffer.length());
        } else if (orderResponse.contains("CODE_END")) {
            onParseDataListener.onParseData("Code已拔出");
            Log.i(tag, "Code已拔出");
            stringBuffer.delete(0, stringBuffer.length());
        } else if (orderResponse.contains("END")) {
            mHandler.removeCallbacksAndMessages(null);
            Log.i(tag, isStartM + "||" + resualt);
            stringBuffer.delete(0, stringBuffer.length());
        }
    }


    /**
     * double值按FLOOR方式截取到设置的小数位数后转化成String
     *
     * @param value
     * @param length 需要保留的小数点后位数
     * @return
     */
    public static String changeNumberTypeFLOOR(double value, int length) {
        // BigDecimal.valueOf uses the shortest decimal form of the double, so FLOOR keeps 2.3 as
        // "2.3".
        BigDecimal decimal = BigDecimal.valueOf(value);
        // FLOOR rounds toward negative infinity, so 5.55 becomes 5.5 and -1.25 becomes -1.3.
        decimal = decimal.setScale(length, RoundingMode.FLOOR);
        // Builds one "0" per decimal place so exactly length decimals are printed. For example,
        // length 1 gives "##0.0" and 2 prints as "2.0", while length 0 uses "##0".
        String zero = "";
        for (int i = 0; i < length; i++) {
            zero += "0";
        }
        DecimalFormat decimalFormat;
        if (zero.length() > 0) {
            decimalFormat = new DecimalFormat("##0." + zero);
        } else {
            decimalFormat = new DecimalFormat("##0");
        }
        return decimalFormat.format(decimal);
    }

    /**
     * Only affects replies parsed after the call. It does not send a pulse itself.
     */
    public void setZhiKongCome(boolean isZhiKongCome) {
        this.isZhiKongCome = isZhiKongCome;
    }

    /**
     * 先拉低KEY1，80ms后再拉高，模拟一次按键
     */
    public void SendQc() {
        // Runs on a new thread because each step starts a cat process and the 80 ms sleep must not
        // block the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ShellExeUtil.KeyLow();
                    Thread.sleep(80);
                    ShellExeUtil.KeyHigh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends one pulse and schedules a single XTMS_QC check 500 ms later. Removing the earlier
     * message first keeps only one retry pending, so repeated calls do not pile up retries.
     */
    public void SendQcNew() {
        SendQc();
        mHandler.removeMessages(XTMS_QC);
        Message msg = mHandler.obtainMessage();
        msg.what = XTMS_QC;
        mHandler.sendMessageDelayed(msg, 500);
    }
}
