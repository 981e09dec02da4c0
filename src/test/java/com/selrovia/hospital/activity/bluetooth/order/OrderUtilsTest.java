package com.selrovia.hospital.activity.bluetooth.order;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.UartServiceNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The command bytes the meter screens send. */
@RunWith(RobolectricTestRunner.class)
public class OrderUtilsTest {

    /** Keeps what would go to the meter. */
    private static class Sent extends UartServiceNew {
        byte[] bytes;

        Sent() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void writeRXCharacteristic(byte[] value) {
            bytes = value;
        }
    }

    @Test
    public void commandsGetTheirCheckByte() {
        Sent sent = new Sent();
        OrderUtils.writeRXCharacteristic(sent, OrderUtils.yukang_StartMeasure);
        // sum 0x04 + 0xb0 + 0xa1 + 0x55 = 0x1aa, low byte 0xaa
        assertArrayEquals(new byte[]{0x04, (byte) 0xb0, (byte) 0xa1, 0x55, (byte) 0xaa}, sent.bytes);
        // the cuff's check byte XORs all but the two header bytes
        assertArrayEquals(new byte[]{(byte) 0xcc, (byte) 0x80, 2, 3, 1, 2, 0, 2}, OrderUtils.convertArrayXor(OrderUtils.bp88a_start));
    }

    @Test
    public void hexTextAndBytesConvertBothWays() {
        Sent sent = new Sent();
        OrderUtils.writeRXCharacteristic(sent, OrderUtils.ydsb_buffer1);
        assertArrayEquals(new byte[]{0x55, (byte) 0xf1, 1, 0, 0, 0, (byte) 0xf2, 0x0d, 0x0a}, sent.bytes);
        // the meter echoes the clock it was sent as two hex digits per field
        assertEquals("18030109050a", OrderUtils.getHexInt(new int[]{24, 3, 1, 9, 5, 10}));
    }
}
