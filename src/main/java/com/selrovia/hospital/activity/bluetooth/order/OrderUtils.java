/*
 * Holds the Bluetooth LE UUIDs and command tables for each supported device group, and turns
 * commands into bytes written to a UART service. A caller takes a group's service, characteristic
 * and CCCD constants, then hands an int[] table, a byte[] or a hex string to one of the write
 * helpers. Each helper checks the service for null, logs the command, converts it and calls the
 * service's writeRXCharacteristic. The conversion either appends a sum checksum, narrows each int
 * to a byte as is, or parses hex pairs. The other static helpers build XOR-checked frames, parse
 * logged byte lists, give the current time as small ints and render int arrays as hex text.
 */
package com.selrovia.hospital.activity.bluetooth.order;

import android.util.Log;

import com.selrovia.hospital.activity.bluetooth.yukangandjiakang.UartService;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.UartServiceNew;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Every member is static. Several device groups reuse the 0000fff0 service with the fff1 and fff2
 * characteristics and differ only in which of the two is labelled TX or RX.
 */
public class OrderUtils {


    /*******************************yukang设备*******************************/
    public static final String jczs_buffer1 = "55F7010001140D0D0A";

    /**
     * UUIDs of the form 0000xxxx-0000-1000-8000-00805f9b34fb are 16-bit short ids expanded on the
     * Bluetooth base UUID.
     */
    public static final String yukang_RX_SERVICE_UUID = "0000fc00-0000-1000-8000-00805f9b34fb";
    public static final String yukang_TX_CHAR_UUID = "0000fca1-0000-1000-8000-00805f9b34fb";
    public static final String yukang_RX_CHAR_UUID = "0000fca0-0000-1000-8000-00805f9b34fb";
    /**
     * 00002902 is the standard Client Characteristic Configuration Descriptor, written on a
     * characteristic to turn on notifications. Every group below repeats this same value.
     */
    public static final String yukang_CCCD = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * These int tables are sent through the int[] writers. With the checksum overloads, one extra
     * sum byte is appended on the wire.
     */
    public static final int[] yukang_getTheVendorCode = {0x04, 0x55, 0xaa, 0x03}; //获取厂商码
    public static final int[] yukang_SendConnectCord = {0x04, 0xb0, 0xa1, 0x55};  //配对命令
    public static final int[] yukang_StartMeasure = {0x04, 0xb0, 0xa1, 0x55}; //开始测量

    /*******************************jiakang设备*******************************/
    public static final String jiakang_RX_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    /**
     * Here TX is fff2 and RX is fff1, the reverse of the kangtai, youruien, yijianshi, ydsb and
     * dm5279 groups.
     */
    public static final String jiakang_TX_CHAR_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String jiakang_RX_CHAR_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String jiakang_CCCD = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Under convertArray this frame gains a seventh byte: 0xfe+0x81+0+0+0+1 = 384, and 384 & 0xff
     * = 0x80.
     */
    public static final int[] jiakang_buffer = {0xfe, 0x81, 0x00, 0x00, 0x00, 0x01};

    /*******************************康泰设备*******************************/
    public static final String kangtai_RX_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";

    public static final String kangtai_TX_CHAR_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";

    public static final String kangtai_RX_CHAR_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String kangtai_CCCD = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Both kangtai tables have eight entries and differ only in entries 5 and 7.
     */
    public static final int[] kangtai_buffer1 = {0xcc, 0x80, 0x02, 0x03, 0x01, 0x01, 0x00, 0x01};
    public static final int[] kangtai_buffer2 = {0xcc, 0x80, 0x02, 0x03, 0x01, 0x02, 0x00, 0x02};

    /*******************************shtzsgcey设备*******************************/
    public static final String shtzsgcey_RX_SERVICE_UUID = "53480001-534d-4152-542d-455343414c45";
    public static final String shtzsgcey_TX_CHAR_UUID = "53480003-534d-4152-542d-455343414c45";
    public static final String shtzsgcey_RX_CHAR_UUID = "53480002-534d-4152-542d-455343414c45";
    public static final String shtzsgcey_CCCD = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * These hex-text commands are meant for the String writer. Each 18-character string becomes 9
     * bytes and is sent as written, with no byte appended.
     */
    public static final String djljlsj_buffer1 = "55F301000114090D0A";//移动设备连接历史数据命令
    public static final String ydsb_buffer1 = "55F101000000F20D0A";//自测数据命令
    public static final String lssjgejl_buffer1 = "55F201000000F30D0A";//历史数据个数命令
    public static final String bjjl_buffer1 = "55F5010001140B0D0A";//删除记录数据命令
    public static final String rszjl_buffer1 = "55F4010001140A0D0A";//软件自检记录数据命令
    public static final String pqshjl_buffer1 = "55F6010001140C0D0A";//偏欠数值记录数据命令


    /*******************************youruien血压计*******************************/
    public static final String youruien_RX_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String youruien_TX_CHAR_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String youruien_RX_CHAR_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String youruien_CCCD = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * The literals -52 and -128 narrow to the same bytes as 0xcc and 0x80, so these tables share
     * kangtai_buffer1's leading entries. The four tables differ only in entry 5.
     */
    public static final int[] bp88a_connect = {-52, -128, 0x02, 0x03, 0x01, 0x01, 0x00};           //连接血压计
    public static final int[] bp88a_start = {-52, -128, 0x02, 0x03, 0x01, 0x02, 0x00};             //开始测量
    public static final int[] bp88a_stop = {-52, -128, 0x02, 0x03, 0x01, 0x03, 0x00};              //结束测量
    public static final int[] bp88a_close = {-52, -128, 0x02, 0x03, 0x01, 0x04, 0x00};             //关闭血压计

    /*******************************血氧仪设备*******************************/
    public static final String xueyangyi_RX_SERVICE_UUID = "0000ff12-0000-1000-8000-00805f9b34fb";
    public static final String xueyangyi_TX_CHAR_UUID = "0000ff02-0000-1000-8000-00805f9b34fb";
    public static final String xueyangyi_RX_CHAR_UUID = "0000ff01-0000-1000-8000-00805f9b34fb";
    public static final String xueyangyi_CCCD = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Under convertArray, xyy_lj goes out as 9a 1a b4, since 0x9a+0x1a = 180 = 0xb4.
     */
    public static final int[] xyy_lj = {0x9a,0x1a};//连接血氧仪
    public static final int[] xyy_ssxj = {0x9b,0x1,0x1c};//实时血氧仪
    public static final int[] xyy_jsssxj = {0x9b,0x7f,0x1a};//结束实时血氧仪

    /**
     * This second UUID set is not in the 16-bit base form. It has no CCCD of its own;
     * xueyangyi_UUID2 pairs it with the shared 2902 value.
     */
    public static final String xueyangyi_RX_SERVICE_UUID2 = "49535343-fe7d-4ae5-8fa9-9fafd205e455";
    public static final String xueyangyi_TX_CHAR_UUID2 = "49535343-1e4d-4bd9-ba61-23c647249616";
    public static final String xueyangyi_RX_CHAR_UUID2 = "49535343-8841-43f4-a8d4-ecbe34729bb3";

    /*******************************易检视设备*******************************/
    public static final String yijianshi_RX_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String yijianshi_TX_CHAR_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String yijianshi_RX_CHAR_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String yijianshi_CCCD = "00002902-0000-1000-8000-00805f9b34fb";

    /*******************************ydsb设备*******************************/
    public static final String ydsb_RX_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String ydsb_TX_CHAR_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String ydsb_RX_CHAR_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String ydsb_CCCD = "00002902-0000-1000-8000-00805f9b34fb";


    /*******************************乐普血氧仪设备*******************************/
    public static final String lepu_RX_SERVICE_UUID = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String lepu_TX_CHAR_UUID = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String lepu_RX_CHAR_UUID = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String lepu_CCCD = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * CMS50D_buffer2 and CMS50D_buffer3 differ only in their last two entries.
     */
    public static final int[] CMS50D_buffer1 = {0x53, 0x4e, 0x08, 0x00, 0x02, 0x01, 0x53, 0x49, 0x4e, 0x4f, 0x44};
    public static final int[] CMS50D_buffer2 = {0x93, 0x8e, 0x05, 0x00, 0x08, 0x15, 0x01, 0x23};
    public static final int[] CMS50D_buffer3 = {0x93, 0x8e, 0x05, 0x00, 0x08, 0x15, 0x00, 0x22};
    public static final int[] CMS50D_buffer4 = {0x93, 0x8e, 0x04, 0x00, 0x08, 0x16, 0x22};

    /*******************************强盛设备*******************************/
    public static final String qiangsheng_RX_SERVICE_UUID = "00001808-0000-1000-8000-00805f9b34fb";
    public static final String qiangsheng_TX_CHAR_UUID = "00002a18-0000-1000-8000-00805f9b34fb";
    public static final String qiangsheng_RX_CHAR_UUID = "00002a52-0000-1000-8000-00805f9b34fb";
    public static final String qiangsheng_CCCD = "00002902-0000-1000-8000-00805f9b34fb";

    /*******************************泰道设备*******************************/
    public static final String taidoc_RX_SERVICE_UUID = "00001523-1212-EFDE-1523-785FEABCD123";
    /**
     * TX and RX name the same characteristic, so commands and replies share one UUID.
     */
    public static final String taidoc_TX_CHAR_UUID = "00001524-1212-EFDE-1523-785FEABCD123";
    public static final String taidoc_RX_CHAR_UUID = "00001524-1212-EFDE-1523-785FEABCD123";
    public static final String taidoc_CCCD = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * All four taidoc tables have seven entries and differ only in entry 1.
     */
    public static final int[] taidoc_buffer = {0x51, 0x26, 0x0, 0x0, 0x0, 0x0, 0xa3};
    public static final int[] taidoc_buffer_close = {0x51, 0x50, 0x0, 0x0, 0x0, 0x0, 0xa3};
    public static final int[] taidoc_buffer_read_device1 = {0x51, 0x28, 0x0, 0x0, 0x0, 0x0, 0xa3};
    public static final int[] taidoc_buffer_read_device2 = {0x51, 0x27, 0x0, 0x0, 0x0, 0x0, 0xa3};

    /*******************************luoshi设备**********************************/
    public static final String luoshi_RX_SERVICE_UUID = "00001808-0000-1000-8000-00805f9b34fb";
    /**
     * luoshi reuses the qiangsheng service and TX characteristic but takes fff2 as its RX
     * characteristic.
     */
    public static final String luoshi_TX_CHAR_UUID = "00002a18-0000-1000-8000-00805f9b34fb";
    public static final String luoshi_RX_CHAR_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String luoshi_CCCD = "00002902-0000-1000-8000-00805f9b34fb";

    /*******************************DM5279设备**********************************/
    public static final String dm5279_RX_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String dm5279_TX_CHAR_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String dm5279_RX_CHAR_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String dm5279_CCCD = "00002902-0000-1000-8000-00805f9b34fb";

    /*******************************DU2000设备**********************************/
    public static final String du2000_RX_SERVICE_UUID = "00001000-0000-1000-8000-00805f9b34fb";
    public static final String du2000_TX_CHAR_UUID = "00001002-0000-1000-8000-00805f9b34fb";
    public static final String du2000_RX_CHAR_UUID = "00001001-0000-1000-8000-00805f9b34fb";
    public static final String du2000_CCCD = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * These tables share their first two and last two entries; only entries 2 and 3 change between
     * them.
     */
    public static final int[] DU2000_buffer = {0x55, 0x55, 0xF0, 0x55, 0xD, 0xA};//点击电源时
    public static final int[] DU2000_buffer2 = {0x55, 0x55, 0xE1, 0xd2, 0xD, 0xA};//电量命令
    public static final int[] DU2000_buffer3 = {0x55, 0x55, 0xE1, 0x96, 0xD, 0xA};//设备状态命令
    public static final int[] DU2000_buffer4 = {0x55, 0x55, 0xF0, 0xF0, 0xD, 0xA};//点击闹时钟按键


    /*******************************通用设备**********************************/
    public static final String GENERAL_UUID = "00001101-0000-1000-8000-00805F9B34FB";


    /*******************************各设备UUID：CCCD、服务、RX特征、TX特征**********************************/
    public static final String[] taidoc_UUID = {"00002902-0000-1000-8000-00805f9b34fb", "00001523-1212-EFDE-1523-785FEABCD123", "00001524-1212-EFDE-1523-785FEABCD123", "00001524-1212-EFDE-1523-785FEABCD123"};
    /**
     * Each array lists, in order, the CCCD, service, RX characteristic and TX characteristic
     * UUIDs, matching the named constants of the same group. Code that reads them by position
     * depends on this order, and taidoc_UUID is laid out the same way.
     */
    public static final String[] jiakang_UUID = {"00002902-0000-1000-8000-00805f9b34fb", "0000fff0-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb"};
    public static final String[] youruien_UUID = {"00002902-0000-1000-8000-00805f9b34fb", "0000fff0-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"};
    public static final String[] xueyangyi_UUID = {"00002902-0000-1000-8000-00805f9b34fb", "0000ff12-0000-1000-8000-00805f9b34fb", "0000ff01-0000-1000-8000-00805f9b34fb", "0000ff02-0000-1000-8000-00805f9b34fb"};
    public static final String[] du2000_UUID = {"00002902-0000-1000-8000-00805f9b34fb", "00001000-0000-1000-8000-00805f9b34fb", "00001001-0000-1000-8000-00805f9b34fb", "00001002-0000-1000-8000-00805f9b34fb"};
    public static final String[] dm5279_UUID = {"00002902-0000-1000-8000-00805f9b34fb", "0000fff0-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"};
    public static final String[] lepu_UUID = {"00002902-0000-1000-8000-00805f9b34fb", "6e400001-b5a3-f393-e0a9-e50e24dcca9e", "6e400002-b5a3-f393-e0a9-e50e24dcca9e", "6e400003-b5a3-f393-e0a9-e50e24dcca9e"};
    public static final String[] ydsb_UUID = {"00002902-0000-1000-8000-00805f9b34fb", "0000fff0-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"};
    public static final String[] shtzsgcey_UUID = {"00002902-0000-1000-8000-00805f9b34fb", "53480001-534d-4152-542d-455343414c45", "53480002-534d-4152-542d-455343414c45", "53480003-534d-4152-542d-455343414c45"};
    public static final String[] kangtai_UUID = {"00002902-0000-1000-8000-00805f9b34fb", "0000fff0-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb"};
    public static final String[] xueyangyi_UUID2 = {"00002902-0000-1000-8000-00805f9b34fb", "49535343-fe7d-4ae5-8fa9-9fafd205e455", "49535343-8841-43f4-a8d4-ecbe34729bb3", "49535343-1e4d-4bd9-ba61-23c647249616"};


    /**
     * Writes an int[] command to the older UartService with a one-byte sum checksum appended by
     * convertArray. A null service is only logged and nothing is sent. The order argument must be
     * non-null, since both branches read it.
     */
    public static void writeRXCharacteristic(UartService mService, int[] order) {
        if (mService == null) {
            LocalUtils.write("UartService mService==null" + order.toString());
            Log.d("bluetoothConnect", "UartService mService==null" + order.toString());
            return;
        }
        LocalUtils.write("发送过的命令:" + Arrays.toString(order));
        Log.d("bluetoothConnect", Arrays.toString(order));
        mService.writeRXCharacteristic(convertArray(order));
    }

    /**
     * Sends an int[] command to UartServiceNew with no checksum. convertToArray only narrows each
     * int to a byte, so the table must already carry any check byte the device expects.
     */
    public static void writeRXCharacteristicOriginal(UartServiceNew mService, int[] order) {
        if (mService == null) {
            LocalUtils.write("UartServiceNew mService==null" + order.toString());
            Log.d("bluetoothConnect", "UartServiceNew mService==null" + order.toString());
            return;
        }
        LocalUtils.write("发送过的命令:" + Arrays.toString(order));
        Log.d("bluetoothConnect", Arrays.toString(order));
        mService.writeRXCharacteristic(convertToArray(order));
    }

    /**
     * Passes an already built byte[] straight to UartServiceNew, for example a frame assembled
     * with convertArrayXor.
     */
    public static void writeRXCharacteristicOriginal(UartServiceNew mService, byte[] order) {
        if (mService == null) {
            LocalUtils.write("UartServiceNew mService==null" + order.toString());
            Log.d("bluetoothConnect", "UartServiceNew mService==null" + order.toString());
            return;
        }
        LocalUtils.write("发送过的命令:" + Arrays.toString(order));
        Log.d("bluetoothConnect", Arrays.toString(order));
        mService.writeRXCharacteristic(order);
    }

    /**
     * Works like the UartService overload but targets UartServiceNew. convertArray appends the sum
     * checksum, so a 4-entry table goes out as 5 bytes.
     */
    public static void writeRXCharacteristic(UartServiceNew mService, int[] order) {
        if (mService == null) {
            LocalUtils.write("UartServiceNew mService==null" + order.toString());
            Log.d("bluetoothConnect", "UartServiceNew mService==null" + order.toString());
            return;
        }
        LocalUtils.write("发送过的命令:" + Arrays.toString(order));
        Log.d("bluetoothConnect", Arrays.toString(order));
        mService.writeRXCharacteristic(convertArray(order));
    }

    /**
     * Sends a hex-text command, which getByteArray parses two characters per byte, so an
     * 18-character string becomes 9 bytes. No checksum is added.
     */
    public static void writeRXCharacteristic(UartServiceNew mService, String order) {
        if (mService == null) {
            LocalUtils.write("UartServiceNew mService==null" + order.toString());
            Log.d("bluetoothConnect", "UartServiceNew mService==null" + order.toString());
            return;
        }
        LocalUtils.write("发送过的命令:" + order);
        Log.d("bluetoothConnect", order);
        mService.writeRXCharacteristic(getByteArray(order));
    }

    /**
     * int类型命令数组一字节校验位组装成byte类型的命令数组
     */
    private static byte[] convertArray(int[] data) {
        // The output is one entry longer than the input, and the last slot holds the checksum over
        // all input entries. With yukang_getTheVendorCode {0x04,0x55,0xaa,0x03}, the sum is
        // 4+85+170+3 = 262 and 262 & 0xff = 6, so the frame is 04 55 aa 03 06.
        int[] buffer = new int[data.length + 1];
        //循环,把新数组最后一位替换成原数组校验位
        for (int i = 0; i < buffer.length; i++) {
            if (i == buffer.length - 1) {
                buffer[i] = calculateOneByteCheckSum(data);
            } else {
                buffer[i] = data[i];
            }
        }
        byte[] tmp = new byte[buffer.length];
        // The narrowing cast keeps the low 8 bits, so 0xaa becomes -86 in the byte array. The log
        // prints both the int and byte views side by side.
        for (int i = 0; i < tmp.length; i++) tmp[i] = (byte) buffer[i];
        LocalUtils.write("发送的全部命令:" + Arrays.toString(buffer) + "||" + Arrays.toString(tmp));
        Log.d("bluetoothConnect", "发送的全部命令:" + Arrays.toString(buffer) + "||" + Arrays.toString(tmp));
        return tmp;
    }

    /**
     * int类型命令数组追加异或校验位组装成byte类型的命令数组
     */
    public static byte[] convertArrayXor(int[] data) {
        // byteArray is sized one slot past the input, and each entry is cast straight in. The
        // final slot gets the XOR of the entries from index 2 on: {0x01,0x02,0x03,0x05} gives
        // 0x03^0x05 = 0x06, so the frame is 01 02 03 05 06.
        int[] buffer = new int[data.length + 1];
        //循环,把新数组最后一位替换成原数组校验位
        byte[] byteArray = new byte[buffer.length];
        for (int i = 0; i < buffer.length; i++) {
            if (i == buffer.length - 1) {
                byteArray[i] = calculateOneByteCheckXor(data);
            } else {
                byteArray[i] = (byte) data[i];
            }
        }
        return byteArray;
    }

    public static byte[] convertToArray(int[] data) {
        // This is a plain narrowing copy with no bytes added; any value outside 0..255 keeps only
        // its low 8 bits.
        byte[] tmp = new byte[data.length];
        for (int i = 0; i < data.length; i++) tmp[i] = (byte) data[i];
        LogUtil.d("bluetoothConnect", "convertToArray:" + Arrays.toString(tmp));
        return tmp;
    }

    /**
     * 把字符串类型命令转成byte类型数组命令
     */
    private static byte[] getByteArray(String data) {
        // Each byte needs two hex characters, so odd-length text returns null instead of a buffer.
        // For "55F7", "55" parses to 85 and "F7" to 247, which casts to -9. A pair that is not hex
        // makes Integer.parseInt throw NumberFormatException.
        if ((data.length() % 2) != 0) return null;
        byte[] buffer = new byte[data.length() / 2];
        for (int i = 0; i < data.length(); i += 2) {
            String bufferStr = data.substring(i, i + 2);
            buffer[i / 2] = (byte) Integer.parseInt(bufferStr, 16);
        }
        return buffer;
    }

    /**
     * 计算int型的一字节校验位
     */
    private static int calculateOneByteCheckSum(int[] data) {
        // Sums all entries and keeps the low 8 bits; negative entries work because & 0xff takes
        // the two's-complement low byte. For bp88a_connect, -52-128+2+3+1+1+0 = -173 and -173 &
        // 0xff = 83, the same as summing with 0xcc and 0x80 (339 & 0xff = 83).
        int sum = 0;
        for (int j : data) sum += j;
        return (sum & 0xff);
    }

    /**
     * 计算int型的校验位(取低7位)
     */
    private static int calculateTwoByteCheckSum(int[] data) {
        // Uses the same running sum but masks with 0x7F, so the result stays in 0..127; a sum of
        // 200 gives 72.
        int sum = 0;
        for (int j : data) sum += j;
        return (sum & 0x7F);
    }

    /**
     * 从第三位起计算异或校验位
     */
    private static byte calculateOneByteCheckXor(int[] data) {
        // Entries 0 and 1 are left out of the XOR, so an input of fewer than three entries yields
        // 0. The cast to byte keeps the low 8 bits of the running XOR.
        int sum = 0;
        for (int i = 0; i < data.length; i++) {
            if (i != 0 && i != 1) {
                sum = sum ^ data[i];
            }
        }
        return (byte) sum;
    }


    /**
     * 字符串转化成字节数组
     */
    public static byte[] stringToArray(String str) {
        // Accepts the text that Arrays.toString gives for a byte[], such as "[85, -9, 1]", by
        // stripping the brackets and splitting on commas. Each piece must be a signed decimal in
        // -128..127. Anything else, including the single empty piece left by "" or "[]", makes
        // Byte.parseByte throw NumberFormatException.
        str = str.replace("[", "");
        str = str.replace("]", "");
        String[] strArray = str.split(",");
        byte[] byteArr = new byte[strArray.length];
        for (int i = 0; i < byteArr.length; i++) {
            byte b = Byte.parseByte(strArray[i].trim());
            byteArr[i] = b;
        }
        return byteArr;
    }

    /**
     * 获取当前时间的年(两位)、月、日、时、分、秒
     */
    public static int[] getYearMonthDay() {
        // The Calendar uses the device's default time zone, so every value below is local time.
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        calendar.setTime(new Date());
        String yearStr = calendar.get(Calendar.YEAR) + "";
        int year = 0;
        try {
            // Keeps the last two digits of a four-digit year. If the year text were shorter, the
            // exception is caught and year stays 0.
            year = Integer.parseInt(yearStr.substring(2, 4));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Calendar.MONTH counts from 0, hence the +1 to give 1..12. HOUR_OF_DAY runs 0..23.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int shi = calendar.get(Calendar.HOUR_OF_DAY);
        int fen = calendar.get(Calendar.MINUTE);
        int miao = calendar.get(Calendar.SECOND);
        // The result order is two-digit year, month, day, hour, minute, second, each as a plain
        // int that can go straight into a command table.
        return new int[]{year, month, day, shi, fen, miao};
    }

    public static String getHexInt(int[] arr) {
        // Renders each int as lowercase hex and pads a single digit with a leading zero, so {0x55,
        // 0x0a} gives "550a". Values above 0xff give more than two characters and negatives give
        // eight (-52 becomes "ffffffcc"), so only inputs in 0..255 yield exactly two characters
        // each.
        StringBuffer sb = new StringBuffer();
        String s;
        for (int num : arr) {
            s = Integer.toHexString(num);
            if (s.length() < 2) {
                s = "0" + s;
            }
            sb.append(s);
        }
        Log.d("bluetoothConnect", "getHexInt=" + sb.toString() + ";原始：" + Arrays.toString(arr));
        LocalUtils.write("getHexInt=" + sb.toString() + ";原始：" + Arrays.toString(arr));
        return sb.toString();
    }

    /**
     * Holds two version constants with no behavior of their own.
     */
    public enum BluetoothV {
        V3, V4
    }
}
