/*
 * Shows a full-width text input sheet anchored to the bottom of the screen. Its hint, button
 * label, input type, maximum length and initial text come from public fields that must be set
 * before the dialog is first shown, because onCreate reads them once. Submitting passes the
 * current text to listener and then dismisses the dialog. The user submits by tapping the OK
 * button or with a send, done or enter key action.
 */
package com.ximalaya.ting.android.openplatform.jssdk.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.openplatform.view.SafeDialog;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class InputDialog extends SafeDialog {
    private TextView okButton;
    EditText editText;
    /**
     * May be null; submitting then only dismisses the dialog.
     */
    public OnInputListener listener;
    public String hint;
    public String confirmText;
    public String okButtonText;
    /**
     * Only "number" and "password" change the keyboard; any other value keeps the layout's default
     * input type.
     */
    public String inputType;
    /**
     * Zero, the default, means no length limit and no truncation of confirmText.
     */
    public int maxLength;

    public InputDialog(Context context) {
        super(context, R.style.host_share_dialog);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        AppMethodBeat.i(40886);
        setContentView(R.layout.hybrid_dialog_input);

        Window window = getWindow();
        // Clearing the dim keeps the page behind at full brightness while the sheet is open.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // open the soft keyboard together with the dialog
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is set before setAttributes applies it, and together with bottom gravity the
        // sheet spans the screen from edge to edge.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);

        window.setAttributes(params);
        window.setWindowAnimations(R.style.host_popup_window_from_bottom_animation);

        setCanceledOnTouchOutside(true);

        editText = (EditText) findViewById(R.id.edit_input);
        okButton = (TextView) findViewById(R.id.ok_btn);

        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }

        if (!TextUtils.isEmpty(okButtonText)) {
            okButton.setText(okButtonText);
        }

        if (!TextUtils.isEmpty(inputType)) {
            if ("number".equals(inputType)) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if ("password".equals(inputType)) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }

        if (maxLength != 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        if (!TextUtils.isEmpty(confirmText)) {
            // Initial text longer than the limit is cut to fit and written back to confirmText;
            // for example, "hello world" with maxLength 5 becomes "hello". The maxLength > 0 check
            // stops a zero limit from cutting everything.
            if (confirmText.length() > maxLength && maxLength > 0) {
                confirmText = confirmText.substring(0, maxLength);
            }
            editText.setText(confirmText);
            // Places the cursor after the prefilled text so typing continues at its end.
            editText.setSelection(confirmText.length());
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMethodBeat.i(39611);
                if (null != listener) {
                    listener.onInput(editText.getText().toString());
                }
                // dismiss runs only while the dialog is still showing, so a listener that has
                // already closed it does not trigger a second dismiss.
                if (isShowing()) {
                    dismiss();
                }
                AppMethodBeat.o(39611);
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                int enterPressed;
                AppMethodBeat.i(40469);
                // event can be null for actions coming from the soft keyboard. Only a hardware
                // enter key-down counts as enter, so the matching key-up does not submit a second
                // time.
                if (event != null) {
                    enterPressed = (KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                            && event.getAction() == KeyEvent.ACTION_DOWN) ? 1 : 0;
                } else {
                    enterPressed = 0;
                }
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || enterPressed != 0) {
                    if (null != listener) {
                        listener.onInput(editText.getText().toString());
                    }
                    if (isShowing()) {
                        dismiss();
                    }
                    AppMethodBeat.o(40469);
                    // Returning true consumes the action, so the editor does not also apply its
                    // default handling.
                    return true;
                }
                AppMethodBeat.o(40469);
                return false;
            }
        });
        AppMethodBeat.o(40886);
    }

    public interface OnInputListener {
        void onInput(String input);
    }
}
