// Stand-in for the QQ SDK's "get QQ" dialog (the QQ SDK is not on Maven Central), shown when the
// QQ app is absent or too old: tells the user so; url is the page that offers QQ.
package com.tencent.open;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.tencent.connect.auth.QQToken;

public class a_2 extends Dialog {
    public a_2(Context context, String action, String url, QQToken token) {
        super(context);
        TextView text = new TextView(context);
        text.setText("QQ is not installed or too old. " + url);
        setContentView(text);
    }
}
