package com.renrira.revwatch;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfraTest {
    @Test
    public void loadsAppResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.renrira.revwatch", app.getPackageName());
        assertEquals(android.R.attr.colorPrimary != 0, true);
        app.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
    }
}
