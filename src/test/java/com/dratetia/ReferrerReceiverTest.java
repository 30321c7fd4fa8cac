/*
 * Checks what the install-referrer fetch delivers in three setups: a store whose service answers,
 * no store at all, and a store whose service cannot be bound. Each test runs the fetch on a
 * Robolectric activity and compares the collected log messages. An entry under the Unity tag is
 * one that reached UnitySendMessage.
 */
package com.dratetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Fetches as Unity does; gives what the Unity stand-in received and the receiver's warnings.
     */
    private List<String> fetch() {
        ReferrerReceiver.fetchReferrer(this.activity);
        // Runs any work the fetch queued on the main looper before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        // && binds tighter than ||, so every Unity entry is kept, but the receiver's own entries
        // only when their level is not DEBUG.
        return ShadowLog.getLogs().stream()
                .filter(log -> log.tag.equals("Unity") || log.tag.equals("DratetiaReferrer") && log.type != android.util.Log.DEBUG)
                .map(log -> log.msg)
                .collect(Collectors.toList());
    }

    @Test
    public void sendsTheReferrerToUnity() {
        UnityHostExample.installPlayStore(this.activity.getApplication(), "utm_source=test&utm_medium=cpc");
        assertEquals(List.of("UnitySendMessage(DeepLinkManager, OnReferrerReceived, utm_source=test&utm_medium=cpc)"), fetch());
        // One unbound connection shows that the service binding was released after the answer came
        // back.
        assertEquals(1, shadowOf(this.activity.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void withoutPlayStoreSendsNothing() {
        assertEquals(List.of("Referrer API not supported"), fetch());
    }

    @Test
    public void unbindableServiceSendsNothing() {
        UnityHostExample.installPlayStore(this.activity.getApplication(), "utm_source=test");
        // Marking the component unbindable makes bindService fail even though the store package is
        // installed.
        shadowOf(this.activity.getApplication()).declareComponentUnbindable(UnityHostExample.REFERRER_SERVICE);
        assertEquals(List.of("Referrer API unavailable"), fetch());
    }
}
