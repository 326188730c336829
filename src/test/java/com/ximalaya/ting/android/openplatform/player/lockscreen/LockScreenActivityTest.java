package com.ximalaya.ting.android.openplatform.player.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    @Test
    public void theLockScreenOpensWithItsClockAndPlayControls() throws Exception {
        // OpenPlatform.initialize keeps the application
        Field field = OpenPlatform.class.getDeclaredField("application");
        field.setAccessible(true);
        field.set(null, RuntimeEnvironment.getApplication());
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();

        TextView time = activity.findViewById(R.id.host_lock_screen_time);
        assertNotNull(time);
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.host_lock_screen_play_or_pause).getVisibility());
        assertNotNull(activity.findViewById(R.id.host_lock_screen_play_next));
    }
}
