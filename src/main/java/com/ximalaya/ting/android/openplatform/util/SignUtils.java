/*
 * Computes request signatures with EncryptUtil over a parameter map, in some cases after
 * ParamSigner builds the set of parameters to sign. Each call returns the signature. Calls that
 * sign built parameters also store the signature in the caller's map under "signature", so that
 * map must be mutable.
 */
package com.ximalaya.ting.android.openplatform.util;

import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

/**
 * 加密工具类
 */
public final class SignUtils {

    /**
     * 对参数进行签名
     *
     * @param params 请求参数
     * @return 签名
     */
    public static String sign(Map<String, String> params) {
        // Signs the built parameters with mode 0; the other overload uses mode 5 on both of its
        // paths.
        AppMethodBeat.i(40069);
        Map<String, String> signedParams = ParamSigner.getInstance(OpenPlatform.getApplication())
                .buildSignParams(params);
        OpenPlatform.getApplication();
        EncryptUtil encryptUtil = EncryptUtil.getInstance();
        OpenPlatform.getApplication();
        String signature = encryptUtil.signWithMode(signedParams, 0);
        params.put("signature", signature);
        AppMethodBeat.o(40069);
        return signature;
    }

    /**
     * 对参数进行签名
     *
     * @param params          请求参数
     * @param isParamSphinx14 是否先处理参数并把签名写回参数
     * @return 签名
     */
    public static String sign(Map<String, String> params, boolean isParamSphinx14) {
        AppMethodBeat.i(40070);
        // When true, it builds the parameters, signs them with mode 5 and writes the signature
        // back into params. When false, it signs params as given with mode 5 and leaves the map
        // unchanged.
        if (isParamSphinx14) {
            Map<String, String> signedParams = ParamSigner.getInstance(OpenPlatform.getApplication())
                    .buildSignParams(params);
            OpenPlatform.getApplication();
            EncryptUtil encryptUtil = EncryptUtil.getInstance();
            OpenPlatform.getApplication();
            String signature = encryptUtil.signWithMode(signedParams, 5);
            params.put("signature", signature);
            AppMethodBeat.o(40070);
            return signature;
        } else {
            OpenPlatform.getApplication();
            EncryptUtil encryptUtil = EncryptUtil.getInstance();
            OpenPlatform.getApplication();
            String signature = encryptUtil.signWithMode(params, 5);
            AppMethodBeat.o(40070);
            return signature;
        }
    }


}
