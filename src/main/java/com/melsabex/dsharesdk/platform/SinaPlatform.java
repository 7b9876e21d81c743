/*
 * Shares text and bitmap images through the com.sina.weibo.sdk classes. The constructor needs
 * ShareInfo stored under the platform name and prepares weiboShareApi. share builds a message from
 * the request, then either makes a direct send call or makes a send that also carries authInfo, a
 * stored token string and a callback. Tokens are kept in the com_weibo_sdk_android
 * SharedPreferences file: loadToken reads them before that send, and saveToken writes them when
 * the callback receives a Bundle.
 */
package com.melsabex.dsharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;

/**
 * 新浪微博分享处理
 * */
public class SinaPlatform extends Platform{
    private com.sina.weibo.sdk.api.share.d  weiboShareApi;
    private static final String CLASS_NAME = SinaPlatform.class.getName();

    public SinaPlatform(Context context, String name) throws ShareException {
        super(context, name);

        ShareInfo shareInfo = ShareInfoManager.getInstance().getShareInfo(name);
        if (shareInfo == null) {
            throw ShareException.notConfigured(name);
        } else {
            com.sina.weibo.sdk.d.d.a();
            // The app id comes from the ShareInfo stored under this platform's name.
            weiboShareApi = com.sina.weibo.sdk.api.share.j.a(context, shareInfo.appId);
            weiboShareApi.c();
        }
    }

    @Override
    public boolean share(Activity activity, ShareRequest shareRequest) throws ShareException {
        com.sina.weibo.sdk.api.b_2 weiboMessage = new com.sina.weibo.sdk.api.b_2();
        // TEXT sends text only and IMAGE needs a BITMAP source. TEXT_AND_IMAGE sends both text and
        // bitmap, so it needs a BITMAP source too. WEB and a null type throw -5.
        if (ShareRequest.ShareType.TEXT == shareRequest.type) {
            TextObject textObject = new TextObject();
            textObject.g = shareRequest.text;
            weiboMessage.a = textObject;

        } else if (ShareRequest.ShareType.IMAGE == shareRequest.type) {
            if (ShareRequest.ImageSource.BITMAP != shareRequest.imageSource) {
                throw ShareException.imageTypeUnsupported(shareRequest.imageSource);
            }

            ImageObject imageObject = new ImageObject();
            imageObject.a(shareRequest.bitmap);
            weiboMessage.b = imageObject;

        } else if (ShareRequest.ShareType.TEXT_AND_IMAGE == shareRequest.type) {
            if (ShareRequest.ImageSource.BITMAP != shareRequest.imageSource) {
                throw ShareException.imageTypeUnsupported(shareRequest.imageSource);
            }

            TextObject textObject = new TextObject();
            textObject.g = shareRequest.text;
            weiboMessage.a = textObject;

            ImageObject imageObject = new ImageObject();
            imageObject.a(shareRequest.bitmap);
            weiboMessage.b = imageObject;

        } else {
            throw ShareException.shareTypeUnsupported(shareRequest.type);
        }

        com.sina.weibo.sdk.api.share.f request = new com.sina.weibo.sdk.api.share.f();
        // The current time in milliseconds, as a string, gives each request a distinct value
        // unless two are built in the same millisecond.
        request.a = String.valueOf(System.currentTimeMillis());
        request.c = weiboMessage;

        boolean result;
        // When a() is true and b() is at least 10351, the two-argument call is used; for example,
        // b() returning 10350 falls to the branch below.
        if (weiboShareApi.a() && (weiboShareApi.b() >= 10351)) {
            result = weiboShareApi.a(activity, request);

        } else {
            ShareInfo shareInfo = ShareInfoManager.getInstance().getShareInfo(name);
            // secret and scope come from ShareInfo; the two-argument ShareInfo constructor leaves
            // both null.
            com.sina.weibo.sdk.a.a_2 authInfo = new com.sina.weibo.sdk.a.a_2(context, shareInfo.appId,
                    shareInfo.secret,
                    shareInfo.scope);

            com.sina.weibo.sdk.a.b_2 token = loadToken(context);

            // tokenStr stays empty only when loadToken returns null, which happens only for a null
            // context.
            String tokenStr = "";
            if (token != null) {
                tokenStr = token.b();
            }

            result = weiboShareApi.a(activity, request, authInfo, tokenStr,
                    new com.sina.weibo.sdk.a.c_2() {
                        @Override
                        public void a(Bundle bundle) {
                            // The Bundle is turned into a token and saved, so the next loadToken
                            // reads it.
                            com.sina.weibo.sdk.a.b_2 newToken = com.sina.weibo.sdk.a.b_2.a(bundle);
                            saveToken(context, newToken);
                            Logger.logInfo("onAuthorizeComplete");

                        }

                        @Override
                        public void a() {
                            Logger.logInfo("onAuthorize Cancel");

                        }

                        @Override
                        public void a(com.sina.weibo.sdk.c.b_2 e) {
                            // Errors from this callback are only logged and never reach the
                            // ShareListener.
                            Logger.logException(e);
                        }
                    });

        }

        // result is whichever boolean the chosen weiboShareApi.a call returned.
        return result;
    }

    private static com.sina.weibo.sdk.a.b_2 loadToken(Context context) {
        com.sina.weibo.sdk.a.b_2 token = null;
        if (context != null) {
            // With a non-null context a token is always returned, holding empty strings and 0 for
            // keys never saved.
            token = new com.sina.weibo.sdk.a.b_2();

            SharedPreferences preferences = context.getSharedPreferences("com_weibo_sdk_android",
                    Context.MODE_APPEND);

            // These four keys must match the ones saveToken writes.
            token.a(preferences.getString("uid", ""));
            token.b(preferences.getString("access_token", ""));
            token.c(preferences.getString("refresh_token", ""));
            token.a(preferences.getLong("expires_in", 0));

        }

        return token;
    }

    /**
     * 保存认证信息
     * */
    public static void saveToken(Context context, com.sina.weibo.sdk.a.b_2 token) {
        // Nothing is written when either argument is null.
        if (context == null || token == null) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("com_weibo_sdk_android",
                Context.MODE_APPEND).edit();
        editor.putString("uid", token.a());
        editor.putString("access_token", token.b());
        editor.putString("refresh_token", token.c());
        editor.putLong("expires_in", token.d());
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}
