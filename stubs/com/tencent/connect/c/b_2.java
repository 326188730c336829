// Stand-in for the QQ SDK's share to Qzone (the QQ SDK is not on Maven Central), holding what the
// caller's checks set: a the share kind ("1" news, "2" image, "4" app), b a target URL is needed,
// c title and summary are cleared, j_3 a title is needed, k an image is needed; e_3 the app's
// token; l the join point of the "get QQ" dialog's show(); a(path) the address of that page.
package com.tencent.connect.c;

import com.tencent.connect.auth.QQToken;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class b_2 {
    public static final JoinPoint.StaticPart l;

    static {
        Factory factory = new Factory("QzoneShare.java", b_2.class);
        l = factory.makeSJP("method-call", factory.makeMethodSig("1", "show", "com.tencent.open.a_2", "", "", "", "void"), 0);
    }

    public String a;
    public boolean b;
    public boolean c;
    public boolean j_3;
    public boolean k;
    public final QQToken e_3;

    public b_2(QQToken token) {
        this.e_3 = token;
    }

    public String a(String path) {
        return path + "?appid=" + e_3.a;
    }
}
