/*
 * Checks how AppView formats a byte count into the size text and the version into its label, with
 * the view hosted in an empty AppCompatActivity.
 */
package com.miui.global.packageinstaller.widget;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.base.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppViewTest {
    private String shownSize(AppView view, long bytes) {
        // The icon is null and the label and version are fixed; only the byte count changes, and
        // the same view is reused for every call.
        view.setAppInfo(null, "Sample App", "2.5", bytes);
        return ((TextView) view.findViewById(ViewIds.tv_size)).getText().toString();
    }

    @Test
    public void sizeIsShownInTheLargestUnitItExceeds() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppView view = new AppView(activity, null);
        // 1572864 bytes is 1.5 × 1024 × 1024, so it shows as 1.5 MB with one decimal.
        assertEquals("1.5 MB", shownSize(view, 1572864));
        assertEquals("Version 2.5", ((TextView) view.findViewById(ViewIds.tv_version)).getText().toString());
        // Below 1 KB the size still shows in KB; exactly 1 MB and 1 GB stay in the smaller unit.
        assertEquals("0.5 KB", shownSize(view, 512));
        assertEquals("1024.0 KB", shownSize(view, 1024L * 1024));
        assertEquals("1024.0 MB", shownSize(view, 1024L * 1024 * 1024));
        assertEquals("2.0 GB", shownSize(view, 2L * 1024 * 1024 * 1024));
        // A negative size leaves the size text empty.
        assertEquals("", shownSize(view, -1));
    }
}
