/*
 * Shares to QQ or Qzone through the com.tencent.tauth classes and also handles token replies.
 * share reads the type_key extra to pick QQ or Qzone, fills the request Bundle with the keys that
 * path needs and hands it to tencent together with uiListener, whose callbacks become
 * notifyResult, notifyError or notifySuccess. The class is itself a com.tencent.tauth.b_2: its
 * a(Object) reads a JSON token reply, passes the token and openid to tencent, then builds a
 * com.tencent.connect.a_2 with a listener that copies profile fields into a UserInfo and reports
 * it through notifyResult.
 */
package com.melsabex.dsharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ分享及回复处理
 * */
public class QqPlatform extends Platform implements com.tencent.tauth.b_2 {
    /**
     * Callers put shareToQq (1) or shareToQzone (2) under this key with putIntExtra; any other
     * value makes share throw.
     */
    public static String typeKey        = "type_key";
    public static int shareToQq         = 1;
    public static int shareToQzone      = 2;
    private com.tencent.tauth.c_2 tencent;

    private com.tencent.tauth.b_2 uiListener = new com.tencent.tauth.b_2() {

        @Override
        public void a(Object o) {
            // Any response object, even null, is reported as result 1 with the platform name and
            // no user info.
            QqPlatform.this.notifyResult(1, name+"分享成功", null);
        }

        @Override
        public void a(com.tencent.tauth.d e) {
            // The three fields of the error object are copied unchanged into the ShareError.
            QqPlatform.this.notifyError(new ShareError(e.a, e.b, e.c));
        }

        @Override
        public void a() {
            QqPlatform.this.notifySuccess();
        }
    };

    @Override
    public void notifySuccess() {
        super.notifySuccess();
    }



    public QqPlatform(Context context, String name) throws ShareException {
        super(context, name);

        // Settings must be stored under this platform's name beforehand; otherwise construction
        // fails with code -3 and PlatformManager caches nothing.
        ShareInfo shareInfo = ShareInfoManager.getInstance().getShareInfo(name);
        if (shareInfo == null) {
            throw ShareException.notConfigured(name);
        }

        tencent = com.tencent.tauth.c_2.a(shareInfo.appId, context);
    }


    @Override
    public boolean share(Activity activity, ShareRequest shareRequest) throws ShareException {
        // This is the request's own Bundle, so the keys written below stay in the ShareRequest
        // after the call.
        Bundle extras = shareRequest.extras;

        if (extras == null) {
            throw ShareException.missingExtra(name);
        }

        // getInt returns 0 when type_key is absent, which matches neither branch and reaches the
        // final throw.
        int shareType = extras.getInt(typeKey);
        ShareRequest.ShareType type = shareRequest.type;
        // On the QQ path IMAGE maps to req_type 5 and every other type, including WEB and null,
        // maps to 1.
        if (shareToQq == shareType) {
            if (ShareRequest.ShareType.TEXT_AND_IMAGE == type
                    || ShareRequest.ShareType.TEXT == type) {
                extras.putInt("req_type", 1);
            } else if(ShareRequest.ShareType.IMAGE == type) {
                extras.putInt("req_type", 5);
            } else {
                extras.putInt("req_type", 1);
            }

            ShareRequest.ImageSource imageSrc = shareRequest.imageSource;
            // The image source picks imageLocalUrl or imageUrl; with a BITMAP or null source only
            // IMAGE and TEXT_AND_IMAGE fail with -6, while TEXT and WEB continue without an image.
            if (ShareRequest.ImageSource.LOCAL_URL == imageSrc) {
                extras.putString("imageLocalUrl", shareRequest.imagePath);
            } else if(ShareRequest.ImageSource.NET_URL == imageSrc) {
                extras.putString("imageUrl", shareRequest.imagePath);
            } else if(ShareRequest.ShareType.IMAGE == type
                    || ShareRequest.ShareType.TEXT_AND_IMAGE == type){
                throw ShareException.imageTypeUnsupported(imageSrc);
            }

            extras.putString("title", shareRequest.title);
            extras.putString("summary", shareRequest.text);
            extras.putString("targetUrl", shareRequest.targetUrl);
            // appName is sent only on the QQ path; the Qzone path leaves it out.
            extras.putString("appName", shareRequest.appName);

            // uiListener, not this object, receives the callbacks for this call.
            tencent.a(activity, extras, uiListener);

        } else if (shareToQzone == shareType) {
            // Same req_type mapping as the QQ path.
            if (ShareRequest.ShareType.TEXT_AND_IMAGE == type
                    || ShareRequest.ShareType.TEXT == type) {
                extras.putInt("req_type", 1);
            } else if(ShareRequest.ShareType.IMAGE == type) {
                extras.putInt("req_type", 5);
            } else {
                extras.putInt("req_type", 1);
            }


            extras.putString("title", shareRequest.title);
            extras.putString("summary", shareRequest.text);
            extras.putString("targetUrl", shareRequest.targetUrl);

            // Qzone takes images as a list under imageUrl, and imageSource is not checked here; an
            // empty or null imagePath gives an empty list rather than a null entry.
            ArrayList<String> imgLst = new ArrayList<String>();
            if(!TextUtils.isEmpty(shareRequest.imagePath)){
                imgLst.add(shareRequest.imagePath);
            }
            extras.putStringArrayList("imageUrl",imgLst);

            // The Qzone path calls tencent.b with the same uiListener.
            tencent.b(activity, extras, uiListener);

        } else {
            throw new ShareException("Share type is not support.[only support QQ or QQZONE]");

        }


        // true only means the request was handed over; the outcome arrives later through the
        // listener.
        return true;
    }

    @Override
    public void a(Object o) {
        // A null or empty JSON reply is reported as result -1 and stops before any token handling.
        if (o == null) {
            notifyResult(-1, name + " 返回为null，登录失败", null);
            return;
        }

        // The response must be a JSONObject; any other type makes this cast throw
        // ClassCastException.
        JSONObject jsonResp = (JSONObject) o;
        if (jsonResp != null && jsonResp.length() == 0) {
            notifyResult(-1, name + " 返回为空,登录失败", null);
            return;
        }

        UserInfo userInfo = new UserInfo();

        // The openid is set on userInfo here, and fetchUserInfo later fills the profile fields of
        // the same object.
        handleTokenResponse(jsonResp, userInfo);

        fetchUserInfo(userInfo);
    }

    @Override
    public void a(com.tencent.tauth.d e) {

        notifyError(new ShareError(e.a, e.b, e.c));
    }


    @Override
    public void a() {
        notifySuccess();
    }

    private void fetchUserInfo(final UserInfo userInfo) {
        // When tencent is null or tencent.a() returns false, nothing more happens and the listener
        // gets no result for this reply.
        if (tencent != null && tencent.a()) {
            com.tencent.tauth.b_2 userInfoListener = new com.tencent.tauth.b_2() {

                @Override
                public void a(Object response) {
                    if (userInfo != null) {
                        JSONObject jsonObj = (JSONObject) response;
                        // getString throws JSONException for any missing key, which is only
                        // logged, so one absent field means no result is reported at all.
                        try {

                            userInfo.setNickname(jsonObj.getString("nickname"));
                            userInfo.setFigureUrlQq2(jsonObj.getString("figureurl_qq_2"));
                            userInfo.setFigureUrlQq1(jsonObj.getString("figureurl_qq_1"));
                            userInfo.setCity(jsonObj.getString("city"));
                            userInfo.setProvince(jsonObj.getString("province"));
                            userInfo.setGender(jsonObj.getString("gender"));
                            notifyResult(1, name+" 登录成功", userInfo);

                        } catch (JSONException e) {
                            Logger.logException(e);
                        }
                    }
                }

                @Override
                public void a(com.tencent.tauth.d e) {
                    if (userInfo != null) {
                        // Even when the profile step fails, the result code stays 1 and the user
                        // info is null.
                        notifyResult(1, name+" 登录成功,获取用户信息失败", null);
                    }

                }

                @Override
                public void a() {
                    if (userInfo != null) {
                        notifyResult(1, name+" 登录成功,获取用户信息失败", null);
                    }

                }
            };



            com.tencent.connect.a_2 info = new com.tencent.connect.a_2(context,tencent.c());
            // userInfoListener is passed to info.a, and its methods above report the outcome.
            info.a(userInfoListener);
        }
    }

    /**
     * 处理登录返回的token
     * @param jsonResp 返回的信息
     * @param userInfo 用户信息
     * */
    private void handleTokenResponse(JSONObject jsonResp, UserInfo userInfo){
        // Any missing key or JSON error is caught and only logged; in that case openid is never
        // set on userInfo.
        try {
            String expires_in = jsonResp.getString("expires_in");
            String openid = jsonResp.getString("openid");
            String access_token = jsonResp.getString("access_token");
            // The token goes to tencent only when all three values are non-empty, but openid is
            // copied into userInfo even when it is empty.
            if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in)
                    && !TextUtils.isEmpty(openid)){
                tencent.a(access_token, expires_in);
                tencent.a(openid);
            }
            userInfo.setOpenId(openid);

        } catch(Exception e) {
           Logger.logException(e);
        }
    }
}
