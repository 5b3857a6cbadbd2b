/*
 * Builds request URLs for the account, push, firmware and device services by joining a
 * caller-supplied base address with fixed path pieces and the caller's arguments, mostly as
 * slash-separated path segments rather than query parameters. The mutable properties
 * AM_DCID_CUSTOMERID, AM_PACKAGE_NAME and AM_PRODUCTID_MODELID_NEW are shared state read at the
 * moment each URL is built, so they must be assigned before any builder that embeds them is
 * called. Many builders add the current Unix time in whole seconds as a path segment. Only
 * AM_checkAddDevice encodes its values; everywhere else each argument is inserted as given, and a
 * null argument becomes the text null.
 */
package com.base.am

import android.os.Build
import java.net.URLEncoder

// Builds the request URLs of the account, device and push services.
object APIURL {
    /**
     * Complete endpoint addresses that, unlike the builder functions, need no base URL and take no
     * arguments.
     */
    val Cloud_login_URL = "https://cloud.example/login"
    val Cloud_alermEventList_URL = "https://cloud.example/alerm/event/list"
    val Cloud_alermDel_URL = "https://cloud.example/alerm/del"
    val Cloud_alermSetInfo_URL = "https://cloud.example/alerm/set/info"

    /**
     * Package segment embedded in most account-service paths; because it is read on every call, a
     * new value applies to each URL built afterwards but not to strings already returned.
     */
    var AM_PACKAGE_NAME = "com.dreamcatcher.selnevik"
        get() = field
        set(str) {
            field = str
        }
    /**
     * The value contains a slash, so once inserted into a path it fills two segments; every
     * builder that embeds it reads it at call time.
     */
    var AM_DCID_CUSTOMERID = "00s/01"
        get() = field
        set(str) {
            field = str
        }
    /**
     * Also holds a slash and so spans two segments; it appears only in the add-device and
     * firmware-info paths.
     */
    var AM_PRODUCTID_MODELID_NEW = "x/300"
        get() = field
        set(str) {
            field = str
        }

    fun AM_userReg_URL(
        searchURL: String?,
        segment1: String?,
        localIp: String?
    ): String {
        // Integer division truncates to whole seconds, e.g. 5999 ms gives 5; the same step recurs
        // in the other builders.
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        return searchURL.toString() + "/uib/GET/userReg/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/android/" + segment1.toString() + "/" + localIp.toString() + "/" + currentTimeSeconds
    }

    fun AM_userLogin_URL(
        baseUrl: String?,
        mUserEmail: String?,
        appVersion: String?,
        segment2: String?,
        token: String?,
        appType: String?,
        language: String?,
        appName: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // The "//" after the email leaves an empty path segment, and here the timestamp sits
        // mid-path, followed by appType, language and appName; the position of each segment fixes
        // which value it carries, so reordering shifts every later one.
        return baseUrl.toString() + "/uac/SET/userLogin/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + mUserEmail.toString() + "//" + appVersion.toString() + "/" + segment2.toString() + "/" + token.toString() + "/" + currentTimeSeconds + "/" + appType.toString() + "/" + language.toString() + "/" + appName.toString()
    }

    fun AM_listDevice_URL(
        baseUrl: String?,
        token: String?,
        email: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // Path order after the package is email, then token, then the seconds.
        return baseUrl.toString() + "/uac/GET/listDevice/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "/" + token.toString() + "/" + currentTimeSeconds
    }

    fun PSB_setDcInfo_URL(baseUrl: String?): String {
        FakeX509TrustManager.allowAllSSL()
        // Returns only the base plus a fixed path with a trailing slash, so any data for this
        // endpoint has to travel outside the URL.
        return baseUrl.toString() + "/psb/setDcInfo/"
    }

    fun AM_getUserPhoto_URL(
        baseUrl: String?,
        token: String?,
        email: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // A literal admin segment sits between the email and the token.
        return baseUrl.toString() + "/uac/GET/getUserPhoto/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "/admin/" + token.toString() + "/" + currentTimeSeconds
    }

    fun AM_getUserInfo_URL(
        baseUrl: String?,
        token: String?,
        email: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // As in the login URL, an empty segment follows the email.
        return baseUrl.toString() + "/uac/GET/getUserInfo/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "//" + token.toString() + "/" + currentTimeSeconds
    }

    fun AM_setPrivacy_URL(
        baseUrl: String?,
        token: String?,
        email: String?,
        appName: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        // Unlike the GET/SET builders, this path carries no customer, package or timestamp
        // segments; order is email, appName, token.
        return baseUrl.toString() + "/uac/setPrivacy/" + email.toString() + "/" + appName.toString() + "/" + token.toString()
    }

    fun AM_sendResendAct_URL(
        baseUrl: String?,
        token: String?,
        email: String?,
        appType: String?,
        language: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // Same shape as AM_sendResetPw_URL below, differing only in the action segment, with
        // appType and language placed after the timestamp.
        return baseUrl.toString() + "/uac/SET/uResendAct/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "/" + token.toString() + "/" + currentTimeSeconds + "/" + appType.toString() + "/" + language.toString()
    }

    fun AM_sendResetPw_URL(
        baseUrl: String?,
        token: String?,
        email: String?,
        appType: String?,
        language: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // Only the action segment resetPw separates this from the resend URL above.
        return baseUrl.toString() + "/uac/SET/resetPw/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "/" + token.toString() + "/" + currentTimeSeconds + "/" + appType.toString() + "/" + language.toString()
    }

    fun AM_sendCreateAcc_URL(
        baseUrl: String?,
        email: String?,
        code: String?,
        token: String?,
        segment2: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // segment2 comes before the code here, whereas the check-code URL below has no segment2
        // position at all.
        return baseUrl.toString() + "/uac/SET/uCreateAcc/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "/" + segment2.toString() + "/" + code.toString() + "/" + token.toString() + "/" + currentTimeSeconds
    }

    fun AM_sendCheckVerifyCode_URL(
        baseUrl: String?,
        email: String?,
        code: String?,
        token: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // Order is email, code, token, then the seconds.
        return baseUrl.toString() + "/uac/SET/checkVerifyCode/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "/" + code.toString() + "/" + token.toString() + "/" + currentTimeSeconds
    }

    fun AM_sendSetPassword_URL(
        baseUrl: String?,
        email: String?,
        pwd: String?,
        token: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // The password is placed in the path exactly as given, so a password containing '/' adds
        // extra segments and shifts the token and timestamp.
        return baseUrl.toString() + "/uac/SET/setPw/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "/" + pwd.toString() + "/" + token.toString() + "/" + currentTimeSeconds
    }

    fun AM_sendUserStatusInfo_URL(
        baseUrl: String?,
        email: String?,
        userName: String?,
        token: String?,
        language: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // After the user name come two fixed literals, the platform segment android, the SDK level
        // from Build.VERSION.SDK, the language, Build.MODEL, and the text null produced by
        // concatenating a null reference, then token and seconds.
        return baseUrl.toString() + "/uac/SET/userStatusInfo/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "//" + userName.toString() + "/" + "1234567890" + "/" + "a123456" + "/android/" + Build.VERSION.SDK + "/" + language.toString() + "/" + Build.MODEL + "/" + null + "/" + token.toString() + "/" + currentTimeSeconds
    }

    fun AM_setUserPhoto_URL(
        baseUrl: String?,
        token: String?,
        email: String?,
        userName: String?,
        language: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // Identical to AM_sendUserStatusInfo_URL except that the device-model position holds the
        // literal note instead of Build.MODEL.
        return baseUrl.toString() + "/uac/SET/userStatusInfo/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "//" + userName.toString() + "/" + "1234567890" + "/" + "a123456" + "/android/" + Build.VERSION.SDK + "/" + language.toString() + "/" + "note" + "/" + null + "/" + token.toString() + "/" + currentTimeSeconds
    }

    fun AM_userLogOut_URL(
        baseUrl: String?,
        email: String?,
        token: String?,
        segment2: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // Order is email, segment2, token, then the seconds.
        return baseUrl.toString() + "/uac/SET/logout/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "/" + segment2.toString() + "/" + token.toString() + "/" + currentTimeSeconds
    }

    fun AM_sendPsbInfo_URL(
        baseUrl: String?,
        token: String?,
        email: String?,
        deviceID: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // Overload carrying a device ID; this service path has no customer segment, and the device
        // ID sits between the email and the token.
        return baseUrl.toString() + "/psb/getPsbInfo/" + AM_PACKAGE_NAME + "/android/" + email.toString() + "/" + deviceID.toString() + "/" + token.toString() + "/" + currentTimeSeconds
    }

    fun AM_optionalAccess_URL(
        baseUrl: String?,
        region: String?,
        lang: String?,
        appId: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        // Arguments go into the query string unencoded, so a value containing & or = would split
        // into or add parameters.
        return baseUrl.toString() + "/v1/product/brochure/list/?region=" + region.toString() + "&lang=" + lang.toString() + "&appid=" + appId.toString()
    }

    fun AM_sendPsbInfo_URL(
        baseUrl: String?,
        token: String?,
        email: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // Same as the overload above minus the device ID segment; Kotlin picks between them by
        // argument count.
        return baseUrl.toString() + "/psb/getPsbInfo/" + AM_PACKAGE_NAME + "/android/" + email.toString() + "/" + token.toString() + "/" + currentTimeSeconds
    }

    fun AM_getLostPhoneCode_URL(baseUrl: String?): String {
        FakeX509TrustManager.allowAllSSL()
        // The string template renders a null baseUrl as null, matching the toString() behaviour of
        // the other builders.
        return "$baseUrl/uac/lostcode"
    }

    fun AM_sendLostPhone_URL(baseUrl: String?): String {
        FakeX509TrustManager.allowAllSSL()
        return "$baseUrl/uac/lostphone"
    }

    fun AM_setUserName_URL(
        baseUrl: String?,
        token: String?,
        email: String?,
        pwd: String?,
        userName: String?,
        language: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // Produces the same string as AM_setUserPhoto_URL for the same token, email, userName and
        // language.
        return baseUrl.toString() + "/uac/SET/userStatusInfo/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "//" + userName.toString() + "/" + "1234567890" + "/" + "a123456" + "/android/" + Build.VERSION.SDK + "/" + language.toString() + "/" + "note" + "/" + null + "/" + token.toString() + "/" + currentTimeSeconds
    }

    fun AM_sendChangePassword_URL(baseUrl: String?): String {
        FakeX509TrustManager.allowAllSSL()
        // Unlike the lostcode and lostphone paths, this one ends with a trailing slash.
        return "$baseUrl/uac/changePw/"
    }

    fun AM_sendFeedBack_URL(searchURL: String?): String {
        FakeX509TrustManager.allowAllSSL()
        return "$searchURL/uac/feedback"
    }

    fun AM_deleteAccount_URL(
        baseUrl: String?,
        token: String?,
        email: String?,
        appType: String?,
        language: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // An empty segment sits between email and token, and appType and language follow the
        // timestamp.
        return baseUrl.toString() + "/uac/SET/delAcc/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "//" + token.toString() + "/" + currentTimeSeconds + "/" + appType.toString() + "/" + language.toString()
    }

    fun AM_addDevice_URL(
        baseUrl: String?,
        token: String?,
        email: String?,
        gid: String?,
        segment2: String?,
        auth: String?,
        date: String?,
        time: String?,
        week: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // The shared product segment precedes the device fields gid, auth, date, time and week;
        // segment2 sits just before the token.
        return baseUrl.toString() + "/uac/SET/addDevice/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "/" + AM_PRODUCTID_MODELID_NEW + "/" + gid.toString() + "/" + auth.toString() + "/" + date.toString() + "/" + time.toString() + "/" + week.toString() + "/" + segment2.toString() + "/" + token.toString() + "/" + currentTimeSeconds
    }

    fun AM_SendPushEmailCode(
        baseUrl: String?,
        token: String?,
        userEmail: String?,
        pushEmail: String?,
        deviceID: String?,
        appType: String?
    ): String {
        // The time is computed inline at the end, and this push path embeds neither the customer
        // nor the package segment.
        return baseUrl.toString() + "/psb/pushEmailCode/android/" + userEmail.toString() + "/" + deviceID.toString() + "/" + pushEmail.toString() + "/" + token.toString() + "/" + appType.toString() + "/" + System.currentTimeMillis() / 1000
    }

    fun AM_SendAddPushEmail(
        baseUrl: String?,
        token: String?,
        userEmail: String?,
        pushEmail: String?,
        deviceID: String?,
        emailCode: String?
    ): String {
        // The path ends at the token with no timestamp; the email code follows the push email.
        return baseUrl.toString() + "/psb/pushEmailAdd/android/" + userEmail.toString() + "/" + deviceID.toString() + "/" + pushEmail.toString() + "/" + emailCode.toString() + "/" + token.toString()
    }

    fun AM_Share_GetShareAlias_URL(
        baseUrl: String?,
        token: String?,
        email: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // Order is email, token, then the seconds.
        return baseUrl.toString() + "/uac/GET/shareList/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "/" + token.toString() + "/" + currentTimeSeconds
    }

    fun AM_Share_SetShareUserName_URL(
        baseUrl: String?,
        token: String?,
        email: String?,
        gid: String?,
        alias: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // The alias goes into the path unencoded, so a slash in it adds a segment.
        return baseUrl.toString() + "/uac/SET/setShareAlias/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "/" + gid.toString() + "/" + alias.toString() + "/" + token.toString() + "/" + currentTimeSeconds
    }

    fun AM_Share_SetShareAddDevice_URL(
        baseUrl: String?,
        token: String?,
        email: String?,
        gid: String?,
        auth: String?,
        date: String?,
        time: String?,
        week: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // Differs from AM_addDevice_URL only in leaving the segment2 position empty, which is why
        // "//" precedes the token.
        return baseUrl.toString() + "/uac/SET/addDevice/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "/" + AM_PRODUCTID_MODELID_NEW + "/" + gid.toString() + "/" + auth.toString() + "/" + date.toString() + "/" + time.toString() + "/" + week.toString() + "//" + token.toString() + "/" + currentTimeSeconds
    }

    /**
     * This builder and the next three return fixed paths on the base address with a trailing
     * slash, so their request data cannot travel in the URL.
     */
    fun AM_SetDevInfo(baseUrl: String?): String {
        return baseUrl.toString() + "/uac/setDevInfo/"
    }

    fun AM_UserInvite(baseUrl: String?): String {
        return baseUrl.toString() + "/uac/invite/"
    }

    fun AM_SetPsbInfo(baseUrl: String?): String {
        return baseUrl.toString() + "/psb/setPsbInfo/"
    }

    fun AM_SetEmailSelect(baseUrl: String?): String {
        return baseUrl.toString() + "/psb/setEmailSelect/"
    }

    fun AM_getNewfwInfo(
        baseUrl: String?,
        deviceID: String?,
        version: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // The firmware lookup uses the product segment instead of the package name, with version
        // before device ID and the platform segment before the seconds.
        return baseUrl.toString() + "/ota/GET/fwInfo/" + AM_DCID_CUSTOMERID + "/" + AM_PRODUCTID_MODELID_NEW + "/" + version.toString() + "/" + deviceID.toString() + "/android/" + currentTimeSeconds
    }

    fun AM_delPushEmail(
        baseUrl: String?,
        token: String?,
        userEmail: String?,
        deviceID: String?,
        pushEmail: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // The path ends at the token; order is user email, device ID, then push email.
        return baseUrl.toString() + "/psb/pushEmailDel/android/" + userEmail.toString() + "/" + deviceID.toString() + "/" + pushEmail.toString() + "/" + token.toString()
    }

    fun AM_delDevice(
        baseUrl: String?,
        token: String?,
        email: String?,
        gid: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // Order is email, gid, token, then the seconds.
        return baseUrl.toString() + "/uac/SET/delDevice/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "/" + gid.toString() + "/" + token.toString() + "/" + currentTimeSeconds
    }

    fun AM_checkAddDevice(
        baseUrl: String?,
        email: String?,
        gid: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        return baseUrl.toString() + "/uac/bindDeviceResult?userEmail=" + URLEncoder.encode(email.toString(), "UTF-8") + "&deviceID=" + URLEncoder.encode(gid.toString(), "UTF-8")
    }

    fun AM_psbRemoveSub(
        baseUrl: String?,
        deviceID: String?,
        appType: String?,
        packageName: String?,
        udid: String?
    ): String {
        FakeX509TrustManager.allowAllSSL()
        // The package name comes from the argument rather than AM_PACKAGE_NAME, and the inline
        // timestamp is followed by two fixed trailing segments.
        return baseUrl.toString() + "/psb/POST/removeSub/" + deviceID.toString() + "/" + packageName.toString() + "/" + udid.toString() + "/" + appType.toString() + "/android/" + System.currentTimeMillis() / 1000 + "/30/0"
    }

    fun AM_UserActivation(
        baseUrl: String?,
        token: String?,
        email: String?
    ): String {
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000
        // Order is email, token, then the seconds.
        return baseUrl.toString() + "/uac/GET/userActivation/" + AM_DCID_CUSTOMERID + "/" + AM_PACKAGE_NAME + "/" + email.toString() + "/" + token.toString() + "/" + currentTimeSeconds
    }

    fun AM_HistroySetAlarmInfoUrl(baseUrl: String?): String {
        // Fixed path with trailing slash; no values are embedded.
        return baseUrl.toString() + "/psb/setAlarminfo/"
    }

    fun AM_UIDaddDevice(baseUrl: String?): String {
        return baseUrl.toString() + "/uac/addDevice/"
    }

    fun AM_WeChat(psbIp: String?): String {
        // psbIp serves as the whole base address, joined directly to the fixed path.
        return psbIp.toString() + "/psb/wechat/"
    }
}
