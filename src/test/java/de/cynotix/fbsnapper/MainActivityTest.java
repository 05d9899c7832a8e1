/*
 * Drives MainActivity through the first-start dialog. Accepting stores the flag, makes the app
 * active and opens ShareActivity, while refusing or cancelling leaves all of this unset. A start
 * after acceptance shows no dialog and goes straight on. The dialog text is checked in the default
 * and in the German locale.
 */
package de.cynotix.fbsnapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start through the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AlertDialog firstStart() {
        // Each call builds a fresh activity. With no stored acceptance its onCreate shows the
        // dialog, which this then returns.
        Robolectric.buildActivity(MainActivity.class).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstStartShowsInfoAndOkMakesActiveAndOpensShareScreen() {
        AlertDialog dialog = firstStart();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Welcome!\n"));
        assertEquals("Snapper", shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before the stored state is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(StartDialog.accepted(Fixtures.app()));
        assertTrue(Utils.getActive(Fixtures.app()));
        Intent next = Fixtures.nextStarted();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        // Starting ShareActivity from the recorded intent shows that it stays open now that the
        // app is active.
        assertFalse(Fixtures.start(ShareActivity.class, next).isFinishing());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void germanLocaleShowsTheGermanInfo() {
        assertTrue(shadowOf(firstStart()).getMessage().toString().contains("\u00fcber dem Foto"));
    }

    @Test
    public void refuseAndCancelStoreNothing() {
        // Two separate launches, one refused and one cancelled, so both ways out are covered.
        firstStart().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        firstStart().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(StartDialog.accepted(Fixtures.app()));
        assertFalse(Utils.getActive(Fixtures.app()));
        assertNull(Fixtures.nextStarted());
    }

    @Test
    public void onceAcceptedLaterStartsSkipTheDialog() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calling onExitTo(true) does what accepting the dialog does, storing the acceptance flag.
        first.onExitTo(true);
        // Drains the ShareActivity start from the first launch, so the assertion below reads the
        // later launch's start.
        Fixtures.nextStarted();
        // Clears the first launch's dialog, so the null check below concerns only the later
        // launch.
        ShadowAlertDialog.reset();

        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(later.isFinishing());
        assertEquals(ShareActivity.class.getName(), Fixtures.nextStarted().getComponent().getClassName());
    }
}
