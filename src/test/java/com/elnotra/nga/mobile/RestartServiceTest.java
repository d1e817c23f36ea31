/*
 * Drives the restart path under Robolectric. Starting HookService with the foreground flag must
 * produce a service start for RestartService that carries the same flag. RestartService is then
 * started with that intent and binds HookService, whose binder is a DyingBinder registered on the
 * application's shadow. Killing that binder plays the main process dying, and the test checks that
 * MainActivity is relaunched only when the forwarded flag was true. hookBinder must run before
 * restartWith, because die() needs the recipient that RestartService links during its start.
 */
package com.elnotra.nga.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;

import com.elnotra.nga.mobile.mainactivity.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** HookService hands the foreground flag on; RestartService relaunches the app when the main process dies. */
@RunWith(RobolectricTestRunner.class)
public class RestartServiceTest {

    /** The OS's part: the main process's HookService binder, whose death it reports. */
    static class DyingBinder extends Binder {
        /**
         * Set by linkToDeath and null until RestartService links to this binder, so calling die()
         * before that throws NullPointerException.
         */
        DeathRecipient recipient;

        /**
         * Captures the recipient instead of making a real death link, since no process actually
         * dies under Robolectric.
         */
        @Override
        public void linkToDeath(DeathRecipient recipient, int flags) {
            this.recipient = recipient;
        }

        /**
         * Calls the captured recipient directly on the test thread, as the system would on process
         * death.
         */
        void die() {
            recipient.binderDied();
        }
    }

    /**
     * Makes the application's next bind to HookService return this fresh binder, so each
     * RestartService instance links to its own binder.
     */
    private DyingBinder hookBinder(Application app) {
        DyingBinder binder = new DyingBinder();
        Intent hook = new Intent(app, HookService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(hook, hook.getComponent(), binder);
        return binder;
    }

    /**
     * Runs the start path with flags 0 and start id 1. Idling the main looper then delivers the
     * bind callback, so linkToDeath has run by the time this returns.
     */
    private void restartWith(Intent fromHook) {
        Robolectric.buildService(RestartService.class, fromHook).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void relaunchesOnlyIfTheAppWasInTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        // A HookService start with the flag set must yield a started-service intent aimed at
        // RestartService that carries the same flag.
        Robolectric.buildService(HookService.class,
                new Intent().putExtra(RestartService.KEY_IS_IN_FOREGROUND, true)).create().startCommand(0, 1);
        Intent fromHook = shadowOf(app).getNextStartedService();
        assertEquals(RestartService.class.getName(), fromHook.getComponent().getClassName());
        assertTrue(fromHook.getBooleanExtra(RestartService.KEY_IS_IN_FOREGROUND, false));

        // First case: the flag is true, so the death must start MainActivity in a new, cleared
        // task.
        DyingBinder binder = hookBinder(app);
        restartWith(fromHook);
        binder.die();
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                relaunch.getFlags());

        // Second case: a fresh binder and a RestartService started directly with the flag false,
        // so the same death must start no activity.
        binder = hookBinder(app);
        restartWith(new Intent().putExtra(RestartService.KEY_IS_IN_FOREGROUND, false));
        binder.die();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
