/*
 * Checks that each of the two service connections gives up the binder it received exactly once.
 * onServiceConnected stores the binder, and the first take returns that same instance. A second
 * take throws IllegalStateException.
 */
package com.xiaomi.utils.internal.gaid;

import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GaidConnectionTest {
    @Test
    public void connectedBinderIsHandedOverOnceThenASecondTakeThrows() throws Exception {
        GaidBinderConnection connection = new GaidBinderConnection();
        IBinder binder = new Binder();
        // No component name is needed; null is passed and the binder is still stored.
        connection.onServiceConnected(null, binder);
        assertSame(binder, connection.takeBinder());
        try {
            connection.takeBinder();
            // This line runs only if the second take does not throw, and then the test fails.
            throw new AssertionError("expected IllegalStateException");
        } catch (IllegalStateException expected) {
        }

        // The other connection class follows the same one-time rule through getConnectedBinder.
        GooglePlayServiceConnection older = new GooglePlayServiceConnection();
        older.onServiceConnected(null, binder);
        assertSame(binder, older.getConnectedBinder());
        try {
            older.getConnectedBinder();
            throw new AssertionError("expected IllegalStateException");
        } catch (IllegalStateException expected) {
        }
    }
}
