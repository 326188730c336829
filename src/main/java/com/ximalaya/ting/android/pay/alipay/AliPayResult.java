/*
 * Parses the raw answer once in the constructor, where valueOf pulls out each of the three keys. A
 * null input leaves all fields null.
 */
package com.ximalaya.ting.android.pay.alipay;

/**
 * The answer of PayTask.pay, "key={value}" parts joined by ';'
 * (resultStatus={6001};memo={...};result={...}), split into its three values. A value runs to the
 * next "};" or to the last '}', so it may hold ';' itself. A missing part stays null.
 */
public class AliPayResult {
    public String resultStatus;
    public String result;
    public String memo;

    public AliPayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
        memo = valueOf(rawResult, "memo");
    }

    private static String valueOf(String raw, String key) {
        String prefix = key + "={";
        // A key counts only at the very start or right after ';', so text such as "xresult={"
        // inside another part is not taken for it.
        int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
        if (start < 0) {
            return null;
        }
        start = raw.indexOf(prefix, start) + prefix.length();
        // Trace for "resultStatus={9000};memo={};result={a;b}": memo's value starts on its '}',
        // "};" is found right there, and memo is "". Result has no "};" after it, so it ends at
        // the last '}' and is "a;b".
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        // With no closing '}' past the start, the rest of the string is the value.
        return end < start ? raw.substring(start) : raw.substring(start, end);
    }
}
