/*
 * Dialog fragment that refuses repeat showing, and that shows and dismisses without throwing after
 * the host's state is saved. The isAdd flag is set as soon as a show begins, before the fragment
 * manager attaches the fragment. isAddFix ORs it with isAdded, so a second show call in that
 * window is ignored. The show methods set DialogFragment's mDismissed and mShownByMe fields by
 * reflection and then add the fragment with a commit that allows state loss. Dismiss, cancel and
 * destroy clear the flag.
 */
package com.ximalaya.ting.android.tool.risk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.reflect.Field;

public class RickVerifyBaseDialogFragment extends DialogFragment {

    private boolean isAdd = false;
    public void setIsAdd(boolean isAdd){
        this.isAdd = isAdd;
    }

    /**
     * After showAllowingStateLoss commits asynchronously, isAdded stays false until the
     * transaction runs, but isAdd is already true.
     */
    public boolean isAddFix() {
        AppMethodBeat.i(2947);
        boolean added = isAdd || isAdded();
        AppMethodBeat.o(2947);
        return added;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        AppMethodBeat.i(2948);
        mManager = manager;
        if (!isAddFix()) {
            setIsAdd(true);
            showNowAllowingStateLoss(manager, tag);
        }
        AppMethodBeat.o(2948);
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        AppMethodBeat.i(2949);
        mManager = manager;
        if (isAddFix()) {
            AppMethodBeat.o(2949);
            return;
        }
        setIsAdd(true);

        try {
            // The field names must match DialogFragment's private fields; if reflection or the
            // commit throws, the trace is printed, nothing is added and isAdd stays set.
            Field field = DialogFragment.class.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.setBoolean(this, false);

            field = DialogFragment.class.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.setBoolean(this, true);


            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(2949);
    }

    @Override
    public void showNow(FragmentManager manager, String tag) {
        AppMethodBeat.i(2950);
        mManager = manager;
        if (!isAddFix()) {
            setIsAdd(true);
            showNowAllowingStateLoss(manager, tag);
        }
        AppMethodBeat.o(2950);
    }

    public void showNowAllowingStateLoss(FragmentManager manager, String tag) {
        AppMethodBeat.i(2951);
        mManager = manager;
        // Unlike the other show methods this one does not return early when the fragment is
        // already marked; show and showNow make that check before calling it.
        if (!isAddFix()) {
            setIsAdd(true);
        }

        try {
            Field field = DialogFragment.class.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.setBoolean(this, false);

            field = DialogFragment.class.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.setBoolean(this, true);

            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitNowAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(2951);
    }

    @Override
    public void dismiss() {
        AppMethodBeat.i(2952);
        // A fragment not attached is left alone; otherwise dismissal goes through
        // dismissAllowingStateLoss, so it does not throw after state is saved.
        if (isAdded()) {
            if (mManager != null) {
                dismissAllowingStateLoss();
            }
            setIsAdd(false);
        }
        AppMethodBeat.o(2952);
    }

    @Override
    public void dismissAllowingStateLoss() {
        AppMethodBeat.i(2953);
        if (isAdded()) {
            if (mManager != null) {
                super.dismissAllowingStateLoss();
            }
            setIsAdd(false);
        }
        AppMethodBeat.o(2953);
    }

    @Override
    public void onDestroy() {
        AppMethodBeat.i(2954);
        super.onDestroy();
        setIsAdd(false);
        AppMethodBeat.o(2954);
    }


    /**
     * Set by every show method and used only as a non-null check before dismissing.
     */
    private FragmentManager mManager;


    public boolean canUpdateUi() {
        AppMethodBeat.i(2955);
        boolean flag = (isAdded() && !isRemoving() && !isDetached());
        AppMethodBeat.o(2955);
        return flag;

    }


    @Override
    public void onStart() {
        AppMethodBeat.i(2956);
        // super.onStart shows the dialog window; an exception there is printed and the fragment is
        // dismissed instead of crashing.
        try {
            super.onStart();
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
        AppMethodBeat.o(2956);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        AppMethodBeat.i(2957);
        // The request goes to the host activity, so the result arrives in the activity's
        // onActivityResult; with no activity attached nothing starts.
        Activity activity = getActivity();
        if (activity == null) {
            AppMethodBeat.o(2957);
            return;
        }
        activity.startActivityForResult(intent, requestCode);
        AppMethodBeat.o(2957);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        AppMethodBeat.i(2958);
        super.onCancel(dialog);
        // Cancelling by back press or outside touch clears the flag so the dialog can be shown
        // again.
        setIsAdd(false);
        AppMethodBeat.o(2958);
    }
}
