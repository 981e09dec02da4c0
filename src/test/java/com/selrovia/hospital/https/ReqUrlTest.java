package com.selrovia.hospital.https;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.util.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** The server setting: after it changes, initFields points every address at the new server. */
@RunWith(RobolectricTestRunner.class)
public class ReqUrlTest {

    /** The addresses are static: leave them on the server stand-in for the tests that follow. */
    @After
    public void backToLocalServer() {
        WardTestSupport.pointAtLocalServer(RuntimeEnvironment.getApplication());
    }

    @Test
    public void everyAddressFollowsTheServerSetting() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the addresses are filled from the old setting first
        assertTrue(ReqUrl.ROOT_URL.startsWith("http://"));
        SPUtil.write(context, "LOCATION", "ip", "10.2.2.2");
        SPUtil.write(context, "LOCATION", "port", "3333");
        SPUtil.write(context, "LOCATION", "nginxport", "4444");
        ReqUrl.initFields();

        int urls = 0;
        for (Field f : ReqUrl.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
                String v = (String) f.get(null);
                if (v != null && v.startsWith("http://")) {
                    urls++;
                    assertTrue(f.getName() + " = " + v, v.startsWith("http://10.2.2.2:3333")
                            || v.startsWith("http://10.2.2.2:4444") || v.startsWith("http://10.2.2.2/"));
                }
            }
        }
        assertTrue(urls > 100);
    }
}
