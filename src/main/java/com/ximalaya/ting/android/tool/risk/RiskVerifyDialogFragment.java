/*
 * Shows a full-screen dialog that loads a verification page in a WebView and reports the outcome
 * through IRiskVerifyDialogCallback. The page URL travels in the arguments Bundle from instance()
 * to onCreate. onCreateView builds the WebView wrapper, and onActivityCreated loads the page after
 * setting cookies taken from the shared RiskVerifyManager config. A success from the WebView, a
 * failure from it, or a tap on the close icon each forwards a result and then dismisses the
 * dialog. onDestroy releases the WebView.
 */
package com.ximalaya.ting.android.tool.risk;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class RiskVerifyDialogFragment extends RickVerifyBaseDialogFragment implements
        View.OnClickListener {
    public static final String TAG = "RiskVerifyDialogFragment";
    /**
     * Arguments key under which instance() stores the page URL and onCreate reads it back.
     */
    public static final String LOAD_URL = "ricky_verify_load_url";
    private RiskVerifyWebView mRiskVerifyWebView;
    private ImageView mIvClose;
    private String mUrl;
    private IRiskVerifyDialogCallback mRiskVerifyDialogCallback;

    public static RiskVerifyDialogFragment instance(String url) {
        AppMethodBeat.i(2910);
        RiskVerifyDialogFragment fragment = new RiskVerifyDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(LOAD_URL, url);
        fragment.setArguments(bundle);
        AppMethodBeat.o(2910);
        return fragment;
    }

    /**
     * Call this before onCreateView runs, because the WebView listener is attached there only when
     * this field is already non-null; the close button reads the field at click time instead.
     */
    public void setRiskVerifyDialogCallback(IRiskVerifyDialogCallback callback) {
        mRiskVerifyDialogCallback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppMethodBeat.i(2911);
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Without arguments mUrl stays null, and loadUrl then loads nothing.
            mUrl = bundle.getString(LOAD_URL);
        }
        AppMethodBeat.o(2911);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        AppMethodBeat.i(2912);
        View view = inflater.inflate(R.layout.risk_verify_fragment_dialog, container, false);
        WebView webView = view.findViewById(R.id.risk_verify_webview);
        mRiskVerifyWebView = new RiskVerifyWebView();
        mRiskVerifyWebView.setupView(webView);
        if (mRiskVerifyDialogCallback != null) {
            mRiskVerifyWebView.setWebVerifyCallback(new RiskVerifyWebView.WebVerifyCallback() {
                @Override
                public void onSuccess(String token) {
                    AppMethodBeat.i(2942);
                    if (mRiskVerifyDialogCallback != null) {
                        mRiskVerifyDialogCallback.onSuccess(token);
                    }
                    // The dialog is dismissed after reporting, whether the page succeeded or
                    // failed.
                    dismiss();
                    AppMethodBeat.o(2942);
                }

                @Override
                public void onFail(String msg) {
                    AppMethodBeat.i(2943);
                    if (mRiskVerifyDialogCallback != null) {
                        // A page failure is reported as code 1, which tells it apart from code 2
                        // used when the user closes the dialog.
                        mRiskVerifyDialogCallback.onFail(1, msg);
                    }
                    dismiss();
                    AppMethodBeat.o(2943);
                }
            });
        }
        AppMethodBeat.o(2912);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        AppMethodBeat.i(2913);
        super.onViewCreated(view, savedInstanceState);
        mIvClose = view.findViewById(R.id.risk_verify_iv_close);
        mIvClose.setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvClose.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int screenHeight = RiskVerifyScreenUtil.getScreenHeight(getContext());
        int screenWidth = RiskVerifyScreenUtil.getScreenWidth(getContext());
        // Places the close icon above a centered square area. In portrait this is half the height
        // left over by a width-sized square, minus dp2px(68). For 1080x1920 with dp2px(68) = 204,
        // that gives (1920-1080)/2 - 204 = 216.
        int marginTop = (screenHeight - screenWidth) / 2 - RiskVerifyScreenUtil.dp2px(getActivity(), 68);
        if (screenWidth > screenHeight) {//横屏的情况
            // In landscape the portrait formula goes negative, so a quarter of the difference is
            // used instead: 1920x1080 gives 420 - 210 = 210.
            marginTop = (screenWidth - screenHeight) / 2 - (screenWidth - screenHeight) / 4;
        }
        layoutParams.topMargin = marginTop;

        mIvClose.setLayoutParams(layoutParams);
        AppMethodBeat.o(2913);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        AppMethodBeat.i(2914);
        super.onActivityCreated(savedInstanceState);
        // 加载Url
        loadUrl();
        AppMethodBeat.o(2914);
    }

    private void loadUrl() {
        AppMethodBeat.i(2915);
        // Nothing is loaded if the view was never created or no URL arrived in the arguments.
        if (mRiskVerifyWebView != null && !TextUtils.isEmpty(mUrl)) {
            RiskVerifyConfig riskVerifyConfig = RiskVerifyManager.getInstance().getRiskVerifyConfig();
            if (riskVerifyConfig != null && riskVerifyConfig.deviceClientProxy != null) {
                // 设置Cookie
                String cookie = riskVerifyConfig.deviceClientProxy.getCookie(mUrl);
                // Every occurrence of a fixed domain fragment is removed from the cookie before it
                // is set. Cookies are skipped when there is no config or no device proxy, but the
                // page still loads.
                cookie = cookie.replace(".platform.example", "");
                mRiskVerifyWebView.setCookies(cookie);
            }
            mRiskVerifyWebView.loadUrl(mUrl);
        }
        AppMethodBeat.o(2915);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AppMethodBeat.i(2916);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog == null) {
            AppMethodBeat.o(2916);
            return null;
        }
        // Outside touches here and back presses (setCancelable below) cannot close the dialog, so
        // the only exits are the close icon and a WebView result.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (null != window) {
            window.setGravity(Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The window is sized to the full screen with a transparent background.
            layoutParams.width = RiskVerifyScreenUtil.getScreenWidth(getContext());
            layoutParams.height = RiskVerifyScreenUtil.getScreenHeight(getContext());
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
            window.setBackgroundDrawableResource(R.color.risk_verify_transparent);
            window.setWindowAnimations(R.style.risk_verify_dialog_push_in_out);
        }
        setCancelable(false);
        AppMethodBeat.o(2916);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        AppMethodBeat.i(2917);
        // A user close reports code 2 and then dismisses.
        if (v.getId() == R.id.risk_verify_iv_close) {
            if (mRiskVerifyDialogCallback != null) {
                mRiskVerifyDialogCallback.onFail(2, "用户取消");
            }
            dismiss();
        }
        AppMethodBeat.o(2917);
    }

    @Override
    public void onDestroy() {
        AppMethodBeat.i(2918);
        // This is null if the view was never created.
        if (mRiskVerifyWebView != null) {
            mRiskVerifyWebView.destroy();
        }
        super.onDestroy();
        AppMethodBeat.o(2918);
    }

    /**
     * Receives either a success with a token, or a failure with a code: 1 for a page failure, 2
     * for a user cancel.
     */
    public interface IRiskVerifyDialogCallback {
        void onSuccess(String token);

        void onFail(int code, String msg);
    }
}
