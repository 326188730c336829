/*
 * Robolectric tests of the key-value store wrapper, run with shadowed native storage and
 * encryption. Before each test, restart() empties both static instance maps and resets the storage
 * shadow. The registry's ready flag is also cleared, so the next first instance registers its
 * control receiver again. The tests check three things: values persisting across a simulated
 * restart, change notification to a bound stub that plays another process, and the trigger-key
 * broadcast receivers that copy values into the shared cache.
 */
package com.ximalaya.ting.android.xmlymmkv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ximalaya.ting.android.xmlymmkv.aidlbean.ValueInfo;
import com.ximalaya.ting.android.xmlymmkv.broadcast.KvBroadcastMessage;
import com.ximalaya.ting.android.xmlymmkv.broadcast.receiver.DeleteBroadCastReceiver;
import com.ximalaya.ting.android.xmlymmkv.broadcast.receiver.SaveBroadCastReceiver;
import com.ximalaya.ting.android.xmlymmkv.broadcast.receiver.UpdateBroadCastReceiver;
import com.ximalaya.ting.android.xmlymmkv.broadcast.trigger.TriggerKeys;
import com.ximalaya.ting.android.xmlymmkv.cache.KvCacheManager;
import com.ximalaya.ting.android.xmlymmkv.component.MmkvComponentManager;
import com.ximalaya.ting.android.xmlymmkv.component.MmkvValueInfoCentreService;
import com.ximalaya.ting.android.xmlymmkv.util.MmkvUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import shadows.ShadowEncryptUtil;
import shadows.ShadowMMKV;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class, ShadowEncryptUtil.class},
        instrumentedPackages = {"com.tencent.mmkv", "com.ximalaya.ting.android.encryptservice"})
public class MmkvUtilTest {

    /** Drops every open store, as a new process would see it; the files stay. */
    static void restart() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(MmkvUtil.class, "instances")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(
                com.ximalaya.ting.android.xmlymmkv.util.MmkvInstanceBase.class, "mmkvInstances")).clear();
        // The shadow is reset after both maps are cleared. The first test reads its values back
        // after this call, so the reset must not drop what was written.
        ShadowMMKV.reset();
    }

    /** Each test runs as a fresh process would start: no open stores, no control receiver yet. */
    @Before
    public void newProcess() {
        // Runs first so an instance cached by an earlier test in the same JVM cannot answer
        // getInstance with stale state.
        restart();
        // With ready false, the registry treats the next instance as the first one, so it
        // registers the receiver that changeOfCaredKeyReachesBoundProcess sends its bind broadcast
        // to.
        MmkvComponentManager.InstanceHolder.getInstance().registry.ready.set(false);
    }

    // Three keys are written and one is removed, then the same store name is reopened after
    // restart, so every read must come from persisted data rather than the dropped instance.
    @Test
    public void valuesSurviveReopenAndRemoveDeletes() {
        Application app = RuntimeEnvironment.getApplication();
        MmkvUtil.initialize(app);
        MmkvUtil kv = MmkvUtil.getInstance("mmkv_test_store");
        kv.putString("name", "value");
        kv.putInt("count", 7);
        kv.putString("gone", "x");
        // The removal comes before restart, so the test proves the delete was persisted and not
        // only cleared from memory.
        kv.remove("gone");

        restart();
        MmkvUtil reopened = MmkvUtil.getInstance("mmkv_test_store");
        assertEquals("value", reopened.getString("name"));
        assertEquals(7, reopened.getInt("count", 0));
        // A removed or never-written key reads back as the empty string, which getString returns
        // by default here.
        assertEquals("", reopened.getString("gone"));
        // another store's keys are its own
        assertEquals("", MmkvUtil.getInstance("mmkv_other_store").getString("name"));
    }

    // A fake remote process is wired into bind results and the bind is triggered by broadcast. The
    // test checks that only the cared key's changes reach the stub, with action type 1 for a put
    // and 2 for a remove.
    @Test
    public void changeOfCaredKeyReachesBoundProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final LinkedBlockingQueue<ValueInfo> notified = new LinkedBlockingQueue<>();
        // Plays the other process: each notification goes into the queue, and "cared" is the one
        // key it declares interest in.
        MmkvValueOperation.Stub otherProcess = new MmkvValueOperation.Stub() {
            @Override
            public void notifyValueChange(ValueInfo info) {
                notified.add(info);
            }

            @Override
            public List<String> getCaredKeys() {
                return Collections.singletonList("cared");
            }
        };
        String serviceName = MmkvValueInfoCentreService.class.getName();
        // Robolectric hands this binder to any bindService aimed at that component, so the
        // library's bind lands on the stub with no real service running.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceName), otherProcess);

        MmkvUtil.initialize(app);
        MmkvUtil kv = MmkvUtil.getInstance("mmkv_sync_store");
        // the control receiver registered by the first instance handles the bind request
        Intent bind = new Intent("mmkv_control_bind_service_" + app.getPackageName());
        bind.setPackage(app.getPackageName());
        // Names the service class the control receiver should bind to.
        bind.putExtra("extra_name_service_clazz_name", serviceName);
        app.sendBroadcast(bind);
        // Idling delivers the broadcast and the connection callback before any put, so the stub is
        // already known when the first change happens.
        shadowOf(Looper.getMainLooper()).idle();

        // "other" is not among the cared keys, so the first queued notification must be for
        // "cared"; a leak of "other" would fail the key check.
        kv.putString("other", "1");
        kv.putString("cared", "2");
        // poll waits up to five seconds and returns null on timeout, which would fail at the next
        // line.
        ValueInfo info = notified.poll(5, TimeUnit.SECONDS);
        assertEquals("cared", info.bundle.getString("value_info_key"));
        assertEquals("mmkv_sync_store", info.bundle.getString("value_info_file_name"));
        assertEquals(1, info.bundle.getInt("value_info_action_type"));

        kv.remove("cared");
        info = notified.poll(5, TimeUnit.SECONDS);
        assertEquals(2, info.bundle.getInt("value_info_action_type"));
        // An empty queue shows that nothing beyond the put and the remove of "cared" was
        // delivered, such as a change of "other".
        assertTrue(notified.isEmpty());
    }

    // Calls the three receivers directly with one serialized message whose key sits in all three
    // trigger lists. Each receiver should copy the value into its own cache map.
    @Test
    public void changeBroadcastOfTriggerKeyCachesItsValue() {
        Application app = RuntimeEnvironment.getApplication();
        KvBroadcastMessage msg = new KvBroadcastMessage(1L);
        msg.key = "trigger";
        msg.value = "v";
        Intent intent = new Intent().putExtra("KV_Serializable", msg);
        // Listing the key in the static trigger sets is what lets each receiver store its value.
        TriggerKeys.localSaveKeys.add("trigger");
        TriggerKeys.localDeleteKeys.add("trigger");
        TriggerKeys.localUpdateKeys.add("trigger");

        // The same intent feeds the save, delete and update receivers, so every map should end up
        // holding "v" under "trigger".
        new SaveBroadCastReceiver().onReceive(app, intent);
        new DeleteBroadCastReceiver().onReceive(app, intent);
        new UpdateBroadCastReceiver().onReceive(app, intent);

        KvCacheManager cache = KvCacheManager.getInstance();
        assertEquals("v", cache.saveValues.get("trigger"));
        assertEquals("v", cache.deleteValues.get("trigger"));
        assertEquals("v", cache.updateValues.get("trigger"));
    }
}
