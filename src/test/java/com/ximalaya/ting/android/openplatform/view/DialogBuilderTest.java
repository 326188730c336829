/*
 * Tests two of the app's dialogs on a resumed activity. The confirm test configures a
 * DialogBuilder the way a server "confirm" alert does, shows it, and only then sets up its buttons
 * and separators; it checks the texts and that OK runs its callback once and closes the dialog.
 * The loading test checks that a cancel listener set before show runs once when the dialog is
 * cancelled.
 */
package com.ximalaya.ting.android.openplatform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ximalaya.ting.android.openplatform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogBuilderTest {

    /** The server-alert dialog as CommonRequestM.requestErrorDoSomething builds a "confirm". */
    @Test
    public void confirmAlertShowsTextsAndOkRunsItsCallbackAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element arrays serve as counters the anonymous callback and the lambda below can
        // change.
        final int[] okCalls = {0};
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitleVisible(true);
        builder.setTitle("Notice");
        builder.setMessage("Service busy");
        builder.setOkBtn("Retry", new DialogBuilder.DialogCallback() {
            @Override
            public void onExecute() {
                okCalls[0]++;
            }
        });
        builder.setCancelText("Later");
        builder.setBackCancelListener(null);
        builder.show();
        // Button setup follows show(), which is the order this test gives the builder.
        builder.setupOkButton();
        builder.setupCancelButton(true);
        builder.hideNeutralButton();
        builder.setButtonSeparators(1);
        shadowOf(Looper.getMainLooper()).idle();

        View content = builder.contentView;
        assertTrue(builder.getDialog().isShowing());
        assertEquals("Notice", ((TextView) content.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("Service busy", ((TextView) content.findViewById(R.id.msg_tv)).getText().toString());
        assertEquals("Later", ((Button) content.findViewById(R.id.cancel_btn)).getText().toString());
        assertEquals(View.GONE, content.findViewById(R.id.neutral_btn).getVisibility());

        Button ok = content.findViewById(R.id.ok_btn);
        assertEquals("Retry", ok.getText().toString());
        // performClick runs the OK handler; idling the looper then lets any posted dismiss take
        // effect before the checks.
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, okCalls[0]);
        assertFalse(builder.getDialog().isShowing());
    }

    /** The loading dialog keeps the cancel listener its caller set before show. */
    @Test
    public void loadingDialogRunsTheCallersCancelListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] cancels = {0};
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setOnCancelListener(d -> cancels[0]++);
        dialog.show();
        // cancel() must dismiss the dialog and call the listener set before show exactly once.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(1, cancels[0]);
    }
}
