package com.velteno.callernameannouncer.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNewTest {

    @Test
    public void tilesOpenTheirScreens() {
        MainActivityNew activity = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        activity.findViewById(R.id.audio_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Settings.class.getName(), next.getComponent().getClassName());
    }
}
