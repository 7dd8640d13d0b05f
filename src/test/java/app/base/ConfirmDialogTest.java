/*
 * Checks on a Robolectric activity that ConfirmDialog keeps its positive button disabled until the
 * checkbox is ticked, follows the box both ways, and sends a click on that button to the
 * listener's onNegative.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {
    @Test
    public void riskyButtonStaysOffUntilTheBoxIsTicked() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Records callback names in order, so the final assertion checks which callback fired and
        // that it fired exactly once.
        List<String> calls = new ArrayList<>();
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setListener(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onNegative() {
                calls.add("negative");
            }

            @Override
            public void onPositive() {
                calls.add("positive");
            }
        });
        dialog.show();
        // Called after show, because AlertDialog creates its buttons only when it is shown, so the
        // button and box looked up below already exist.
        dialog.initViews();
        // ShadowDialog gives the last dialog Robolectric saw shown; the cast expects the appcompat
        // AlertDialog.
        androidx.appcompat.app.AlertDialog shown = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        Button risky = shown.getButton(DialogInterface.BUTTON_POSITIVE);
        CheckBox box = shown.findViewById(android.R.id.checkbox);
        assertEquals("Open anyway", risky.getText().toString());
        assertFalse(risky.isEnabled());

        // Ticking, unticking and ticking again shows that the enabled state follows the box every
        // time, not only on the first tick.
        box.setChecked(true);
        assertTrue(risky.isEnabled());
        box.setChecked(false);
        assertFalse(risky.isEnabled());

        box.setChecked(true);
        risky.performClick();
        // AlertDialog delivers button clicks through a main-thread handler, so the looper is
        // drained before the calls list is read.
        ShadowLooper.idleMainLooper();
        // The risky button carries the "open anyway" path, which the callback names onNegative.
        assertEquals(List.of("negative"), calls);
    }
}
