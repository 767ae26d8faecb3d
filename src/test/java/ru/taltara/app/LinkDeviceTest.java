package ru.taltara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

/** Jobs 1 and 2: the app opens on the link screen; a code from the bot links the device. */
public class LinkDeviceTest extends AppHarness {
    @Test
    public void codeFromTheBotLinksThisDeviceAndShowsTheAccount() {
        MainActivity activity = signedIn();
        waitForText(activity, "VPN");
        assertTrue(screenText(activity), screenText(activity).contains("Тест"));
        assertEquals(View.GONE, activity.ui.signedOut.getVisibility());
    }

    @Test
    public void codeOfAnotherLengthOnlyTellsTheRule() {
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.ui.signedOut.getVisibility());
        activity.ui.input.setText("12345");
        activity.ui.btnLink.performClick();
        // Shown at once, with no request: checked before anything else can run.
        idle();
        assertTrue(screenText(activity), screenText(activity).contains("Код состоит из шести знаков"));
        assertEquals(View.VISIBLE, activity.ui.signedOut.getVisibility());
    }
}
