/*
 * Shows a centred loading indicator with an optional message, which a touch outside the dialog
 * does not close. The public message and showProgress fields must be set before the first show,
 * because onCreate reads them once. With no message, the spinner is shown. With a message, the
 * spinner is shown only when showProgress is true.
 */
package com.ximalaya.ting.android.openplatform.jssdk.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.openplatform.util.AnimationHelper;
import com.ximalaya.ting.android.openplatform.view.SafeDialog;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class LoadingDialog extends SafeDialog {
    private TextView messageView;
    private ProgressBar progressBar;
    public String message;
    public boolean showProgress;

    public LoadingDialog(Context context) {
        super(context, R.style.host_share_dialog);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        AppMethodBeat.i(40072);
        setContentView(R.layout.hybrid_dialog_loading);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);

        setCanceledOnTouchOutside(false);
        messageView = (TextView) findViewById(R.id.tv_progress);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        try {
            // If the custom spinner drawable fails to load, the error is printed and the bar keeps
            // its previous drawable; the loading animation below still starts.
            progressBar.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.framework_loading));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnimationHelper.startLoading(getContext(), progressBar);

        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
            // For example, message "Saving" with showProgress false shows the text alone, with the
            // spinner gone.
            progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        AppMethodBeat.o(40072);
    }
}
