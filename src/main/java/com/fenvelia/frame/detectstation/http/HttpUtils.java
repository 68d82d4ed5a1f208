/*
 * Builds the server's requests on the Http facade and passes each reply unchanged to the caller's
 * callback. Every path is appended to the API base. Calls made for a user add a token query
 * parameter, taken either from the caller or from the stored user through postWithToken. Login
 * instead sends the account and a hashed password in the body, with no token. Banners, news,
 * warnings and status use GET, and only the first two go without a token; every other call is a
 * POST.
 */
package com.fenvelia.frame.detectstation.http;

import com.fenvelia.frame.detectstation.App;
import com.fenvelia.frame.detectstation.Param;
import com.fenvelia.frame.detectstation.utils.Utils;
import com.fenvelia.http.Http;
import com.fenvelia.http.NormalRequestParams;
import com.fenvelia.http.impl.RequestCallback;

/**
 * The server's requests; each reply reaches the callback as {"code","message","data"} JSON text.
 */
public class HttpUtils {

    /**
     * The token goes in the query string, so it is sent the same way for GET and POST and sits
     * beside any body parameters added later. For example, params("status", t) targets the API
     * base plus "status" with token=t.
     */
    private static NormalRequestParams params(String path, String token) {
        NormalRequestParams params = new NormalRequestParams(Param.Companion.getAPI() + path);
        params.addQueryStringParameter("token", token);
        return params;
    }

    /**
     * The stored user's token goes with the request.
     */
    private static void postWithToken(String path, RequestCallback callback) {
        Http.getInstance().post(params(path, App.getApp().getToken()), callback);
    }

    public static void refreshToken(RequestCallback callback) {
        postWithToken("refreshToken", callback);
    }

    /**
     * The password travels as the MD5 of what was typed.
     */
    public static void login(String account, String pwd, RequestCallback callback) {
        NormalRequestParams params = new NormalRequestParams(Param.Companion.getAPI() + "login");
        params.addBodyParameter("account", account);
        params.addBodyParameter("password", Utils.Companion.mD5Encrypt(pwd));
        Http.getInstance().post(params, callback);
    }

    /**
     * Unlike the postWithToken calls, the token comes from the caller here rather than from the
     * stored user.
     */
    public static void logout(String token, String reason, RequestCallback callback) {
        NormalRequestParams params = params("logout", token);
        params.addBodyParameter("reason", reason);
        Http.getInstance().post(params, callback);
    }

    public static void getBanners(RequestCallback callback) {
        Http.getInstance().get(new NormalRequestParams(Param.Companion.getAPI() + "banners"), callback);
    }

    public static void getMainNews(RequestCallback callback) {
        Http.getInstance().get(new NormalRequestParams(Param.Companion.getAPI() + "news"), callback);
    }

    public static void getWarningInfos(String token, RequestCallback callback) {
        Http.getInstance().get(params("warnings", token), callback);
    }

    public static void getCurrentWorkAndRunStatus(String token, RequestCallback callback) {
        Http.getInstance().get(params("status", token), callback);
    }

    public static void checkInWork(RequestCallback callback) {
        postWithToken("checkIn", callback);
    }

    public static void checkOutWork(RequestCallback callback) {
        postWithToken("checkOut", callback);
    }

    public static void startLocation(RequestCallback callback) {
        postWithToken("startLocation", callback);
    }

    /**
     * The reason goes in the body, while the stored user's token stays in the query string.
     */
    public static void endLocation(String reason, RequestCallback callback) {
        NormalRequestParams params = params("endLocation", App.getApp().getToken());
        params.addBodyParameter("reason", reason);
        Http.getInstance().post(params, callback);
    }

    public static void startWorkAndLocation(RequestCallback callback) {
        postWithToken("startWorkAndLocation", callback);
    }

    public static void stopWorkAndLocation(RequestCallback callback) {
        postWithToken("stopWorkAndLocation", callback);
    }

    /**
     * Reports one location fix of the current run.
     */
    public static void reportLocation(double lat, double lng, RequestCallback callback) {
        // Coordinates are sent as decimal text from String.valueOf, so 30.5 becomes "30.5".
        // WorkService passes a null callback for each fix, so it does not handle the reply.
        NormalRequestParams params = params("location", App.getApp().getToken());
        params.addBodyParameter("lat", String.valueOf(lat));
        params.addBodyParameter("lng", String.valueOf(lng));
        Http.getInstance().post(params, callback);
    }
}
