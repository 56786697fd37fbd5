/*
 * Puts Robolectric's shadow aside for Activity's managed-dialog calls so that each call runs the
 * real framework code on the same activity. Each overridden method forwards its arguments to the
 * matching method of the Framework reflector interface, so the dialog's lifecycle, with its
 * Bundle, runs as it does on a device.
 */
package com.brivatia.sunlogin;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's ShadowActivity shows managed dialogs through onCreateDialog(int) and
 * onPrepareDialog(int, Dialog) only, so Main's onCreateDialog(int, Bundle) never runs. This runs
 * Android's own showDialog, dismissDialog and removeDialog instead.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(Framework.class, activity).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        reflector(Framework.class, activity).dismissDialog(id);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        reflector(Framework.class, activity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface Framework {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
