/*
 * Builds and sends asynchronous HTTP requests through Fuel for account login and registration,
 * user profile, device binding and sharing, push and e-mail notification settings, cloud alarm
 * history, feedback and WeChat binding. Each request method checks its inputs, then either passes
 * its parameters to an APIURL builder for a GET query or assembles an org.json body for a POST. It
 * fires the request and hands the response, raw or deserialized into a model type, to a handler
 * value named after the method. No response data is returned to the caller. The object keeps no
 * mutable state between calls apart from the shared logger, so the calls need no fixed order,
 * although tokens and e-mail passed in are expected to come from an earlier login. Two small
 * helpers turn byte arrays into bitmaps and escape slashes for URL path use.
 */
package com.base.am

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64

import com.base.am.mode.AMShareDeviceListResp
import com.base.am.mode.AccessoriesInfoBean
import com.base.am.mode.HistoryCloudBean
import com.base.am.mode.UserEmailInfoBean
import com.base.am.mode.WxQrCodeBean
import com.base.mvpbase.model.DeviceListResp
import com.base.mvpbase.model.UibReturn
import com.base.mvpbase.model.UserInfoResp
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.login.mvpBase.mode.LoginResp

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URLEncoder
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A singleton, so every caller shares the same logger and handler values. The request methods all
 * return Unit, and their outcome is visible only through the handler attached to each request.
 */
object AMpubReq {
    private const val RF_CHIP = "rfFW"
    private const val MAIN_CHIP = "mcuFW"
    /**
     * The logger is fetched once when the object is first initialised and reused by every log call
     * below.
     */
    private val LOG = LogAm.getLog()

    /**
     * 将字节数组解析成图片，数组为空时返回 null
     */
    fun Bytes2Bimap(b: ByteArray): Bitmap? {
        // An empty array skips decoding and yields null. A non-empty array that BitmapFactory
        // cannot decode also yields null, so callers must handle null in both cases.
        return if (b.isNotEmpty()) {
            BitmapFactory.decodeByteArray(b, 0, b.size)
        } else null
    }

    /**
     * 将字符串中的 "/" 转义为 "%2F"
     */
    fun getCheckType(type: String?): String {
        // The pattern matches a single literal slash. For example, "door/window" becomes
        // "door%2Fwindow", while null or "" becomes "". No other character is escaped.
        val regex = "\\/".toRegex()
        return regex.replace(type ?: "", "%2F")
    }

    fun onUserReg(searchURL: String?, email: String?, localIp: String?) {
        // Sends without a serverUrl check. The reply is deserialized into UibReturn before it
        // reaches onUserRegHandler.
        APIURL.AM_userReg_URL(searchURL, email, localIp).httpGet()
            .responseObject(UibReturn.Deserializer(), onUserRegHandler)
    }


    fun startLogin(
        uacIp: String?,
        mUserEmail: String?,
        appVer: String?,
        localIp: String?,
        loginToken: String?,
        appType: String?,
        language: String?,
        appName: String?,
        mUserPwd: String?
    ) {
        // The log runs before the guard, so it also records calls that end up sending nothing.
        LOG.d("AM_userLogin_URL UacIp  : $uacIp")
        // Both the server address and the e-mail are required. If either is null or empty, no
        // request is made and startLoginHandler is never invoked.
        if (!uacIp.isNullOrEmpty() && !mUserEmail.isNullOrEmpty()) {
            // The password is form-URL-encoded, for example "a b&c" becomes "a+b%26c". It travels
            // in the "dcsn" header rather than in the logged URL.
            val pwdStr = URLEncoder.encode(mUserPwd, "UTF-8")
            val amUserLoginURL =
                APIURL.AM_userLogin_URL(uacIp, mUserEmail, appVer, localIp, loginToken, appType, language, appName)
            LOG.d("AM_userLogin_URL url : $amUserLoginURL")

            // Fuel runs the request asynchronously, so this method returns before the login reply
            // arrives.
            amUserLoginURL.httpGet().header(mapOf("dcsn" to pwdStr))
                .responseObject(LoginResp.Deserializer(), startLoginHandler)
        }
    }

    fun startLoginCheckUser(
        uacIp: String?,
        mUserEmail: String?,
        appVer: String?,
        localIp: String?,
        loginToken: String?,
        appType: String?,
        language: String?,
        appName: String?,
        mUserPwd: String?
    ) {
        // Builds exactly the same login request as startLogin, with the same guard, encoding and
        // header. Only the handler differs: the reply goes to startLoginCheckUserHandler, so
        // callers choose the method by how they want the result processed.
        LOG.d("AM_userLogin_URL UacIp  : $uacIp")
        if (!uacIp.isNullOrEmpty() && !mUserEmail.isNullOrEmpty()) {
            val pwdStr = URLEncoder.encode(mUserPwd, "UTF-8")
            val amUserLoginURL =
                APIURL.AM_userLogin_URL(uacIp, mUserEmail, appVer, localIp, loginToken, appType, language, appName)
            LOG.d("AM_userLogin_URL url : $amUserLoginURL")
            amUserLoginURL.httpGet().header(mapOf("dcsn" to pwdStr)).responseObject(
                LoginResp.Deserializer(), startLoginCheckUserHandler
            )
        }
    }

    /**
     * 登录云端账户
     */
    fun sendCloudLogin(mUserEmail: String?, mUserPwd: String?) {
        // Stops early when there is no e-mail. The two pairs are given to httpPost as parameters,
        // which Fuel sends as a form-encoded body. The raw response text goes to
        // sendCloudLoginHandler.
        if (mUserEmail.isNullOrEmpty()) {
            return
        }

        APIURL.cloud_login_URL.httpPost(
            listOf(
                "email" to mUserEmail,
                "password" to mUserPwd
            )
        ).responseString(handler = sendCloudLoginHandler)
    }

    /**
     * 订阅消息推送服务
     */
    fun psbUserListSub(
        serverUrl: String?,
        email: String?,
        udid: String?,
        androidToken: String?,
        version: String?,
        language: String?,
        packageName: String?,
        gidList: ArrayList<String>?,
        nameList: ArrayList<String>?,
        appType: String?
    ) {
        // Without a server URL nothing is subscribed.
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // The device's current zone id, for example "Europe/Berlin", is sent so that the server
        // knows the user's local time zone.
        val timeZone = TimeZone.getDefault()
        val jsonParams = JSONObject()
        // org.json drops a key whose value is null, so any null argument in this and the other
        // JSON builders simply leaves that field out of the body.
        jsonParams.put("userEmail", email)
        jsonParams.put("udid", udid)
        jsonParams.put("token", androidToken)
        jsonParams.put("os", "android")
        jsonParams.put("lang", language)
        jsonParams.put("appID", packageName)
        jsonParams.put("appVer", version)
        jsonParams.put("timeZone", timeZone.id)

        val devices = JSONArray()
        // Each gid becomes one device entry. When nameList is non-empty it is read at the same
        // index, so it must be at least as long as gidList. An empty or null gidList still sends
        // an empty "devices" array.
        if (!gidList.isNullOrEmpty()) {
            val size = gidList.size
            for (i in 0 until size) {
                val gid = gidList[i]
                val objectDevice = JSONObject()
                objectDevice.put("deviceID", gid)
                if (!nameList.isNullOrEmpty()) {
                    objectDevice.put("deviceAlias", nameList[i])
                }
                // The push interval is always the string "30", and every device entry gets the
                // same appType.
                objectDevice.put("pushInterval", "30")
                objectDevice.put("type", appType)
                devices.put(objectDevice)
            }
        }
        jsonParams.put("devices", devices)

        APIURL.PSB_setDcInfo_URL(serverUrl).httpPost()
            .jsonBody(jsonParams.toString(), Charsets.UTF_8)
            .responseString(handler = psbUserListSubHandler)
    }

    /**
     * 获取用户信息
     */
    fun sendGetUserInfo(serverUrl: String?, uacToken: String?, email: String?, mUserPwd: String?) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // As with login, the encoded password goes in the "dcsn" header while token and e-mail are
        // placed in the URL.
        val pwdStr = URLEncoder.encode(mUserPwd, "UTF-8")
        val amGetUserInfoURL = APIURL.AM_getUserInfo_URL(serverUrl, uacToken, email)
        amGetUserInfoURL.httpGet().header(mapOf("dcsn" to pwdStr))
            .responseObject(UserInfoResp.Deserializer(), sendGetUserInfoHandler)
    }

    /**
     * 获取用户头像
     */
    fun sendGetUserPhoto(serverUrl: String?, uacToken: String, email: String) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // The handler is produced by calling sendGetUserPhotoHandler with the e-mail, so each
        // request gets a handler built from that address.
        APIURL.AM_getUserPhoto_URL(serverUrl, uacToken, email).httpGet().header()
            .responseObject(UserInfoResp.Deserializer(), sendGetUserPhotoHandler(email))
    }

    /**
     * 获取丢手机验证码
     */
    fun getLostPhoneCode(serverUrl: String?) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // The request carries no parameters beyond the server URL, and the reply text is passed on
        // unparsed.
        APIURL.AM_getLostPhoneCode_URL(serverUrl).httpGet().responseString(handler = getLostPhoneCodeHandler)
    }

    /**
     * 发送丢手机
     */
    fun sendLostPhone(serverUrl: String?, email: String?, pwd: String?, code: String?,appType: String?, language: String?) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // The password is URL-encoded and then embedded in the JSON body. A password "p&q" is
        // therefore sent as the JSON string "p%26q".
        val pwdStr = URLEncoder.encode(pwd, "UTF-8")
        val jsonParams = JSONObject()
        jsonParams.put("user", email)
        jsonParams.put("pwd", pwdStr)
        jsonParams.put("code", code)
        jsonParams.put("type", appType)
        jsonParams.put("lang", language)


        APIURL.AM_sendLostPhone_URL(serverUrl).httpPost().jsonBody(jsonParams.toString(), Charsets.UTF_8)
            .responseString(handler = sendLostPhoneHandler)
    }

    /**
     * 创建新账户
     */
    fun sendCreateAcc(serverUrl: String?, email: String?, code: String?, loginToken: String?, locatIp: String) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // Account creation needs the verification code and login token already obtained. All
        // values travel as query parameters built by APIURL.
        APIURL.AM_sendCreateAcc_URL(serverUrl, email, code, loginToken, locatIp).httpGet()
            .responseString(handler = sendCreateAccHandler)
    }

    /**
     * 检测验证码与邮箱是否匹配
     */
    fun sendCheckVerifyCode(serverUrl: String?, email: String?, code: String?, loginToken: String?) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // This only checks the code and does not create the account.
        APIURL.AM_sendCheckVerifyCode_URL(serverUrl, email, code, loginToken).httpGet()
            .responseString(handler = sendCheckVerifyCodeHandler)
    }

    /**
     * 重新发送激活链接
     */
    fun sendResendAct(serverUrl: String?, loginToken: String?, email: String?, appType: String?, language: String?) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        APIURL.AM_sendResendAct_URL(serverUrl, loginToken, email, appType, language).httpGet()
            .responseString(handler = sendResendActHandler)
    }

    /**
     * 重置密码
     */
    fun sendResetPw(serverUrl: String?, loginToken: String?, email: String?, appType: String?, language: String?) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        APIURL.AM_sendResetPw_URL(serverUrl, loginToken, email, appType, language).httpGet()
            .responseString(handler = sendResetPwHandler)
    }

    /**
     * 设置隐私政策
     */
    fun sendSetPrivacy(serverUrl: String?, uacToken: String?, email: String?, appName: String?) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // The call to header() passes no entries, so the request goes out with the URL parameters
        // only.
        APIURL.AM_setPrivacy_URL(serverUrl, uacToken, email, appName).httpGet()
            .header()
            .responseString(handler = sendSetPrivacyHandler)
    }

    /**
     * 设置头像+更新基本信息
     */
    fun signUpUserPhoto(
        serverUrl: String?,
        uacToken: String?,
        email: String?,
        pwd: String?,
        userName: String?,
        language: String?,
        contxt: Activity,
        uri: Uri?
    ) {

        // The method returns before touching the image when there is no server URL.
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        val pwdStr = URLEncoder.encode(pwd, "UTF-8")
        // Slashes in the user name are escaped to "%2F" before the name is placed in the URL. For
        // example, "Ann/Bob" becomes "Ann%2FBob".
        val type = getCheckType(userName)
        val baos = ByteArrayOutputStream()
        // The full-size image is loaded through the activity's content resolver.
        // MediaStore.getBitmap throws if the uri cannot be opened.
        val map = MediaStore.Images.Media.getBitmap(contxt.contentResolver, uri)
        // JPEG quality 20 trades image quality for a much smaller upload.
        map.compress(Bitmap.CompressFormat.JPEG, 20, baos)
        val appicon = baos.toByteArray()// 转为byte数组
        baos.close()
        // Base64.DEFAULT wraps the output with line breaks, which org.json then escapes as "\n"
        // inside the "userPhoto" string.
        val photo = Base64.encodeToString(appicon, Base64.DEFAULT)  //字节数组转成base64
        val jsonParams = JSONObject()
        jsonParams.put("userPhoto", photo)

        // A POST that combines URL parameters, the "dcsn" password header and the JSON photo body.
        // The reply is parsed as UserInfoResp.
        APIURL.AM_setUserPhoto_URL(serverUrl, uacToken, email, type, language)
            .httpPost()
            .header(mapOf("dcsn" to pwdStr))
            .jsonBody(jsonParams.toString(), Charsets.UTF_8)
            .responseObject(UserInfoResp.Deserializer(), signUpUserPhotoHandler)
    }

    /**
     * 设置密码
     */
    fun sendSetPassword(serverUrl: String?, uacToken: String?, email: String?, pwd: String?, loginToken: String?) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // Unlike the login calls, here the encoded password is handed to the URL builder as a
        // parameter rather than sent in a header.
        val pwdStr = URLEncoder.encode(pwd, "UTF-8")
        APIURL.AM_sendSetPassword_URL(serverUrl, email, pwdStr, loginToken).httpGet()
            .responseString(handler = sendSetPasswordHandler)
    }

    /**
     * 更新用户状态信息
     */
    fun sendUserStatusInfo(
        serverUrl: String?,
        email: String,
        pwd: String,
        userName: String,
        loginToken: String,
        language: String
    ) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        val pwdStr = URLEncoder.encode(pwd, "UTF-8")
        // The request is built from email, userName, loginToken and language, and the raw reply
        // goes to sendUserStatusInfoHandler.
        APIURL.AM_sendUserStatusInfo_URL(serverUrl, email, userName, loginToken, language).httpGet()
            .responseString(handler = sendUserStatusInfoHandler)
    }

    /**
     * 获取设备列表
     */
    fun getDeviceList(serverUrl: String?, uacToken: String?, email: String?) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // The reply is deserialized into DeviceListResp before reaching getDeviceListHandler.
        APIURL.AM_listDevice_URL(serverUrl, uacToken, email).httpGet().header()
            .responseObject(DeviceListResp.Deserializer(), getDeviceListHandler)
    }

    /**
     * 获取最新固件
     */
    fun sendGetLateFw(serverUrl: String?, deviceID: String?, version: String?) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // The handler is built from deviceID and version, so the firmware reply is processed
        // together with the device and version it was requested for.
        APIURL.AM_getNewfwInfo(serverUrl, deviceID, version).httpGet()
            .responseString(handler = sendGetLateFwHandler(deviceID, version))
    }

    /**
     * 发送邮箱验证码
     */
    fun sendPushEmailCode(
        serverUrl: String?,
        uacToken: String?,
        userEmail: String?,
        pushEmail: String?,
        deviceID: String?,
        appType: String?
    ) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // Asks the server to send a code to pushEmail. The code is later supplied to
        // sendAddPushEmail as emailCode.
        APIURL.AM_SendPushEmailCode(serverUrl, uacToken, userEmail, pushEmail, deviceID, appType).httpGet()
            .responseString(handler = sendPushEmailCodeHandler)
    }

    /**
     * 绑定邮箱
     */
    fun sendAddPushEmail(
        serverUrl: String?,
        uacToken: String?,
        userEmail: String?,
        pushEmail: String?,
        deviceID: String?,
        emailCode: String?
    ) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        APIURL.AM_SendAddPushEmail(serverUrl, uacToken, userEmail, pushEmail, deviceID, emailCode).httpGet()
            .responseString(handler = sendAddPushEmailHandler)
    }

    /**
     * 发送到服务器页面反馈
     */
    fun sendFeedbackNoPic(searchURL: String?, useremail: String?, deviceType: String?, msg: String?) {
        // The feedback body carries only e-mail, device type and message, and no attachments.
        if (searchURL.isNullOrEmpty()) {
            return
        }
        val jsonObject = JSONObject()
        jsonObject.put("userEmail", useremail)
        jsonObject.put("deviceType", deviceType)
        jsonObject.put("msg", msg)


        APIURL.AM_sendFeedBack_URL(searchURL).httpPost()
            .jsonBody(jsonObject.toString(), Charsets.UTF_8)
            .responseObject(UserInfoResp.Deserializer(), sendFeedbackNoPicHandler)
    }


    /**
     * 设置设备推送信息
     */
    fun sendPushEmailInfo(
        serverUrl: String?,
        userEmail: String?,
        amToken: String?,
        appID: String?,
        notifyEn: String?,
        smsEn: String?,
        deviceID: String?,
        tone: String?,
        emailEn: String?,
        pushEmail: String?,
        wxEn: String?
    ) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        val jsonObject = JSONObject()
        jsonObject.put("userEmail", userEmail)
        jsonObject.put("amToken", amToken)
        jsonObject.put("appID", appID)
        // The timestamp is in whole seconds: integer division turns 1700000000123 ms into
        // 1700000000.
        jsonObject.put("timeStamp", System.currentTimeMillis() / 1000)

        val jsonDev = JSONObject()
        jsonDev.put("deviceID", deviceID)
        jsonDev.put("tone", tone)
        jsonDev.put("pushEmail", pushEmail)
        jsonDev.put("notifyEn", notifyEn)
        // "pushEn" is always "1". The other per-device flags are copied from the arguments, and
        // the "devices" array holds exactly one entry.
        jsonDev.put("pushEn", "1")
        jsonDev.put("emailEn", emailEn)
        jsonDev.put("smsEn", smsEn)
        jsonDev.put("wxEn", wxEn)
        val array = JSONArray()
        array.put(jsonDev)
        jsonObject.put("devices", array)

        APIURL.AM_SetPsbInfo(serverUrl).httpPost()
            .jsonBody(jsonObject.toString(), Charsets.UTF_8)
            .responseString(handler = sendPushEmailInfoHandler)
    }

    /**
     * 绑定设备
     */
    fun addDevice(
        serverUrl: String?,
        token: String?,
        email: String?,
        gid: String?,
        authCode: String?,
        auth: String?,
        date: String?,
        timeSlot: String?,
        week: String?,
        shareName: String?
    ) {

        if (serverUrl.isNullOrEmpty()) {
            return
        }

        // shareName is not part of the URL. It is passed only to addDeviceHandler, together with
        // every URL parameter.
        APIURL.AM_addDevice_URL(serverUrl, token, email, gid, authCode, auth, date, timeSlot, week).httpGet()
            .responseString(
                handler = addDeviceHandler(
                    serverUrl,
                    token,
                    email,
                    gid,
                    authCode,
                    auth,
                    date,
                    timeSlot,
                    week,
                    shareName
                )
            )

    }

    /**
     * 删除账户
     */
    fun delAccount(serverUrl: String?, uacToken: String?, email: String?, mUserPwd: String?,appType: String?, language: String?) {
        // Logged before the guard, so an attempt with an empty server URL is still recorded.
        LOG.e("----->>>>>DELaCCOUNT ")
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        val pwdStr = URLEncoder.encode(mUserPwd, "UTF-8")
        // The account to delete is authenticated by the URL-encoded password in the "dcsn" header.
        APIURL.AM_deleteAccount_URL(serverUrl, uacToken, email, appType,language).httpGet().header(mapOf("dcsn" to pwdStr))
            .responseString(handler = delAccountHandler)
    }

    /**
     * 设置设备昵称
     */
    fun setDeviceNikeName(serverUrl: String?, email: String?, gid: String?, nikeName: String?) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // Posts to the same AM_SetDevInfo endpoint as sendShareDevice and sendAccountSort. Here
        // the single device entry carries only an id and an alias.
        val jsonObject = JSONObject()
        jsonObject.put("userEmail", email)
        val array = JSONArray()
        val jsonDev = JSONObject()
        jsonDev.put("deviceID", gid)
        jsonDev.put("deviceAlias", nikeName)
        array.put(jsonDev)
        jsonObject.put("devices", array)
        APIURL.AM_SetDevInfo(serverUrl).httpPost()
            .jsonBody(jsonObject.toString(), Charsets.UTF_8)
            .responseString(handler = setDeviceNikeNameHandler)
    }

    /**
     * 获取该设备推送列表
     */
    fun getPsbInfo(serverUrl: String?, uacToken: String?, email: String?, deviceID: String?) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // The deviceID variant of AM_sendPsbInfo_URL is used here, while sendGetAllPsbInfo uses
        // the overload without it. Both replies are parsed as UserEmailInfoBean.
        APIURL.AM_sendPsbInfo_URL(serverUrl, uacToken, email, deviceID).httpGet()
            .responseObject(UserEmailInfoBean.Deserializer(), getPsbInfoHandler)
    }

    /**
     * 获取可选配件
     */
    fun getOptionalAccess(serverUrl: String?, region: String?, lang: String?, appID: String?) {

        if (serverUrl.isNullOrEmpty()) {
            return
        }

        // The reply is parsed as AccessoriesInfoBean.
        APIURL.AM_optionalAccess_URL(serverUrl, region, lang, appID).httpGet()
            .responseObject(AccessoriesInfoBean.Deserializer(), getOptionalAccessHandler)
    }

    /**
     * 批量获取设备的推送列表
     */
    fun sendGetAllPsbInfo(serverUrl: String?, uacToken: String?, email: String?) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // Leaving out deviceID selects the list for all of the user's devices.
        APIURL.AM_sendPsbInfo_URL(serverUrl, uacToken, email).httpGet()
            .responseObject(UserEmailInfoBean.Deserializer(), sendGetAllPsbInfoHandler)
    }

    /**
     * 批量设置邮箱接收通知
     */
    fun sendPushEmailSelect(
        serverUrl: String?,
        uacToken: String?,
        userEmail: String?,
        deviceID: String?,
        appID: String?,
        pushEmailList: List<String>,
        enbleList: List<String>,
        size: Int
    ) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        val jsonObject = JSONObject()
        jsonObject.put("userEmail", userEmail)
        jsonObject.put("deviceID", deviceID)
        jsonObject.put("amToken", uacToken)
        jsonObject.put("appID", appID)

        // An empty e-mail list returns here, after the header fields are built, and nothing is
        // sent.
        if (pushEmailList.isEmpty()) {
            return
        }
        val jsonObjectList = JSONArray()
        // The loop runs to size, not to the list lengths. An index with an empty e-mail is skipped
        // entirely, and an index beyond both lists adds an empty object. For example, emails
        // ["a@x",""], flags ["","0"] and size 3 yield [{"email":"a@x","enable":"1"},{}].
        for (i in 0 until size) {
            val jsonDev = JSONObject()
            if (pushEmailList.size > i) {
                val pushEmail = pushEmailList[i]
                if (pushEmail.isEmpty()) continue
                jsonDev.put("email", pushEmail)
            }
            if (enbleList.size > i) {
                var isEnable = enbleList[i]
                // An empty enable flag defaults to "1".
                if (isEnable.isEmpty()) isEnable = "1"
                jsonDev.put("enable", isEnable)
            }
            jsonObjectList.put(jsonDev)
        }

        jsonObject.put("emails", jsonObjectList)
        APIURL.AM_SetEmailSelect(serverUrl).httpPost()
            .jsonBody(jsonObject.toString(), Charsets.UTF_8)
            .responseString(handler = sendPushEmailSelectHandler)
    }

    /**
     * 删除指定推送对象
     */
    fun sendEmailDelete(
        serverUrl: String?,
        uacToken: String?,
        userEmail: String?,
        deviceID: String?,
        pushEmail: String?
    ) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // Removes one pushEmail from the given device. All values are sent as URL parameters.
        APIURL.AM_delPushEmail(serverUrl, uacToken, userEmail, deviceID, pushEmail).httpGet()
            .responseString(handler = sendEmailDeleteHandler)
    }

    /**
     * 删除用户推送消息服务
     */
    fun sendPsbUserRemoveSub(serverUrl: String?, deviceID: String?, appType: String?, s1: String?, s2: String?) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // s1 and s2 are passed to the URL builder as they are, after deviceID and appType.
        APIURL.AM_psbRemoveSub(serverUrl, deviceID, appType, s1, s2).httpGet()
            .responseString(handler = sendPsbUserRemoveSubHandler)
    }

    /**
     * 删除设备
     */
    fun onDelDevice(serverUrl: String?, uacToken: String?, email: String?, gid: String?) {
        // Unlike most methods here, there is no serverUrl check, and the request is built from
        // whatever AM_delDevice returns.
        APIURL.AM_delDevice(serverUrl, uacToken, email, gid).httpGet().responseString(handler = onDelDeviceHandler)
    }

    /**
     * 检测设备是否添加成功
     */
    fun onCheckAddDevice(serverUrl: String?, email: String?, gid: String?) {
        // The logged URL is assembled inline for display only. The request itself uses the address
        // from AM_checkAddDevice.
        LOG.e("---------onCheckAddDevice---url--" + "$serverUrl/uac/bindDeviceResult?userEmail=$email&deviceID=$gid")
        APIURL.AM_checkAddDevice(serverUrl, email, gid).httpGet()
            .responseString(handler = onCheckAddDeviceHandler)
    }

    /**
     * 分享用户激活
     */
    fun sendShareUserActivation(serverUrl: String?, uacToken: String?, email: String?) {
        // Sends with no serverUrl check.
        APIURL.AM_UserActivation(serverUrl, uacToken, email).httpGet()
            .responseString(handler = sendShareUserActivationHandler)
    }

    /**
     * 分享邀请
     */
    fun sendShareUserInvite(
        serverUrl: String?,
        uacToken: String?,
        appID: String?,
        shareEmail: String?,
        nickName: String?,
        userEmail: String?,
        appType: String?,
        language: String?,
        appName: String?
    ) {
        // Sent without a serverUrl check. Null arguments leave their keys out of the invite body.
        val jsonObject = JSONObject()
        jsonObject.put("appID", appID)
        jsonObject.put("inviteEmail", shareEmail)
        jsonObject.put("nick", nickName)
        jsonObject.put("userEmail", userEmail)
        jsonObject.put("token", uacToken)
        jsonObject.put("type", appType)
        jsonObject.put("lang", language)
        // "appname" is added for every value except exactly "awplus_agl". A null appName passes
        // this test, but org.json then drops the key.
        if (appName != "awplus_agl") {
            jsonObject.put("appname", appName)
        }
        APIURL.AM_UserInvite(serverUrl).httpPost()
            .jsonBody(jsonObject.toString(), Charsets.UTF_8)
            .responseString(handler = sendShareUserInviteHandler)
    }

    /**
     * 设置分享设备的别名
     */
    fun sendShareDeviceAlias(serverUrl: String?, uacToken: String?, email: String?, gid: String?, alias: String?) {
        // Sends with no serverUrl check. All five values go in the URL.
        APIURL.AM_Share_SetShareUserName_URL(serverUrl, uacToken, email, gid, alias).httpGet()
            .responseString(handler = sendShareDeviceAliasHandler)
    }

    /**
     * 分享设备
     */
    fun sendShareDevice(
        serverUrl: String?,
        shareEmail: String?,
        deviceID: String?,
        auth: String?,
        shareAlias: String?,
        period: String?,
        time: String?,
        day: String?,
        timezone: String?,
        deviceAlias: String?
    ) {
        // The share is described by one device entry posted to AM_SetDevInfo, carrying access
        // rights, schedule (period, time, day) and timezone strings as given.
        val jsonObject = JSONObject()
        val array = JSONArray()
        val jsonDev = JSONObject()
        jsonDev.put("userEmail", shareEmail)
        jsonDev.put("deviceID", deviceID)
        jsonDev.put("auth", auth)
        jsonDev.put("shareAlias", shareAlias)
        jsonDev.put("period", period)
        jsonDev.put("time", time)
        jsonDev.put("day", day)
        jsonDev.put("timezone", timezone)
        jsonDev.put("deviceAlias", deviceAlias)
        array.put(jsonDev)
        jsonObject.put("devices", array)
        APIURL.AM_SetDevInfo(serverUrl).httpPost()
            .jsonBody(jsonObject.toString(), Charsets.UTF_8)
            .responseString(handler = sendShareDeviceHandler)
    }


    /**
     * 云端设备排序
     */
    fun sendAccountSort(serverUrl: String?, mEmail: String?, packageName: String?, deviceList: ArrayList<String>) {
        // An empty list sends nothing. There is no serverUrl check.
        if (deviceList.size == 0) return

        val jsonParams = JSONObject()
        // dcID and customerID are fixed values sent with every sort request.
        jsonParams.put("dcID", "00s")
        jsonParams.put("customerID", "01")
        jsonParams.put("appID", packageName)
        jsonParams.put("userEmail", mEmail)
        jsonParams.put("timeStamp", System.currentTimeMillis() / 1000)


        val array = JSONArray()
        for (i in deviceList.indices) {
            val s = deviceList[i]
            val jsonDev = JSONObject()
            jsonDev.put("deviceID", s)
            // Order is 1-based and follows list position. For example, ["g1","g2"] yields
            // deviceOrder 1 for g1 and 2 for g2.
            jsonDev.put("deviceOrder", i + 1)
            array.put(jsonDev)
        }
        jsonParams.put("devices", array)

        APIURL.AM_SetDevInfo(serverUrl).httpPost()
            .jsonBody(jsonParams.toString(), Charsets.UTF_8)
            .responseString(handler = sendAccountSortHandler)
    }

    /**
     * 获取分享设备别名
     */
    fun getShareAlias(serverUrl: String?, uacToken: String?, email: String?) {
        // Uses the same URL as getShareAlias_callBack_string. This variant parses the reply into
        // AMShareDeviceListResp.
        APIURL.AM_Share_GetShareAlias_URL(serverUrl, uacToken, email).httpGet()
            .responseObject(AMShareDeviceListResp.Deserializer(), getShareAliasHandler)
    }

    /**
     * 获取分享设备别名，以字符串形式返回结果
     */
    fun getShareAlias_callBack_string(serverUrl: String?, uacToken: String?, email: String?) {
        // This variant hands the unparsed reply text to its handler.
        APIURL.AM_Share_GetShareAlias_URL(serverUrl, uacToken, email).httpGet()
            .responseString(handler = getShareAliasCallBackStringHandler)
    }

    /**
     * 用户注销
     */
    fun userLogOut(serverUrl: String?, email: String?, loginToken: String?, localIp: String?) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // The login token and local IP are sent with the e-mail so the server can end that
        // session.
        APIURL.AM_userLogOut_URL(serverUrl, email, loginToken, localIp).httpGet()
            .responseString(handler = userLogOutHandler)
    }

    /**
     * 修改密码
     */
    fun sendChangePassword(serverUrl: String?, mUserEmail: String?, oldPwd: String?, newPwd: String?) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // Both passwords are URL-encoded before they go into the JSON body. For example, "a+b" is
        // sent as "a%2Bb".
        val oldPw = URLEncoder.encode(oldPwd, "UTF-8")
        val newPw = URLEncoder.encode(newPwd, "UTF-8")
        val jsonParams = JSONObject()
        jsonParams.put("userEmail", mUserEmail)
        jsonParams.put("oldPw", oldPw)
        jsonParams.put("newPw", newPw)
        APIURL.AM_sendChangePassword_URL(serverUrl).httpPost().jsonBody(jsonParams.toString(), Charsets.UTF_8)
            .responseObject(UserInfoResp.Deserializer(), sendChangePasswordHandler)
    }


    /**
     * 云端历史  token
     */
    fun sendGetHistroyString(
        token: String?,
        cur_time: Long,
        startTime: Long,
        endTime: Long,
        gid: String,
        isCheckTime: Boolean
    ) {
        // Requests one page of at most 50 alarm events, newest id first, starting from the
        // cur_time cursor. sendGetHistroyBean and sendGetHistroyCallBackBean build the same body
        // but parse the reply as HistoryCloudBean, each with its own handler.
        val jsonParams = JSONObject()
        val jsonParams1 = JSONObject()

        jsonParams.put("token", token)
        jsonParams.put("cursor", cur_time)
        jsonParams.put("size", 50)
        jsonParams.put("sortName", "id")
        jsonParams.put("sortOrder", "desc")

        // The time filter is added only when isCheckTime is true. It limits the "timeStamp" field
        // to the range from startTime to endTime. Otherwise both values are ignored.
        if (isCheckTime) {
            val jsonParams2 = JSONObject()
            jsonParams2.put("key", "timeStamp")
            jsonParams2.put("begin", startTime)
            jsonParams2.put("end", endTime)
            jsonParams.put("range", jsonParams2)
        }

        // The device id is nested under "values" rather than sent at the top level.
        jsonParams1.put("device_id", gid)
        jsonParams.put("values", jsonParams1)

        APIURL.cloud_alermEventList_URL.httpPost()
            .jsonBody(jsonParams.toString(), Charsets.UTF_8)
            .responseString(handler = sendGetHistroyStringHandler)
    }

    /**
     * 云端历史  token
     */
    fun sendGetHistroyBean(
        token: String?,
        cur_time: Long,
        startTime: Long,
        endTime: Long,
        gid: String,
        isCheckTime: Boolean
    ) {
        // Same body as sendGetHistroyString. The reply is parsed as HistoryCloudBean for
        // sendGetHistroyBeanHandler.
        val jsonParams = JSONObject()
        val jsonParams1 = JSONObject()

        jsonParams.put("token", token)
        jsonParams.put("cursor", cur_time)
        jsonParams.put("size", 50)
        jsonParams.put("sortName", "id")
        jsonParams.put("sortOrder", "desc")

        if (isCheckTime) {
            val jsonParams2 = JSONObject()
            jsonParams2.put("key", "timeStamp")
            jsonParams2.put("begin", startTime)
            jsonParams2.put("end", endTime)
            jsonParams.put("range", jsonParams2)
        }

        jsonParams1.put("device_id", gid)
        jsonParams.put("values", jsonParams1)

        APIURL.cloud_alermEventList_URL.httpPost()
            .jsonBody(jsonParams.toString(), Charsets.UTF_8)
            .responseObject(HistoryCloudBean.Deserializer(), sendGetHistroyBeanHandler)
    }

    /**
     * 云端历史  token
     */
    @Throws(JSONException::class)
    fun sendGetHistroyCallBackBean(
        token: String?,
        cur_time: Long,
        startTime: Long,
        endTime: Long,
        gid: String?,
        isCheckTime: Boolean
    ) {
        // Same body again. gid may be null here, in which case "device_id" is left out of
        // "values".
        val jsonParams = JSONObject()
        val jsonParams1 = JSONObject()

        jsonParams.put("token", token)
        jsonParams.put("cursor", cur_time)
        jsonParams.put("size", 50)
        jsonParams.put("sortName", "id")
        jsonParams.put("sortOrder", "desc")

        if (isCheckTime) {
            val jsonParams2 = JSONObject()
            jsonParams2.put("key", "timeStamp")
            jsonParams2.put("begin", startTime)
            jsonParams2.put("end", endTime)
            jsonParams.put("range", jsonParams2)
        }

        jsonParams1.put("device_id", gid)
        jsonParams.put("values", jsonParams1)

        APIURL.cloud_alermEventList_URL.httpPost()
            .jsonBody(jsonParams.toString(), Charsets.UTF_8)
            .responseObject(HistoryCloudBean.Deserializer(), sendGetHistroyCallBackBeanHandler)
    }

    /**
     * A fixed cursor of 0 and a size of 3, with no time range, ask for the three newest events by
     * id.
     */
    fun sendGetHistroyThree(token: String?, gid: String?) {
        val jsonParams = JSONObject()
        val jsonParams1 = JSONObject()

        jsonParams.put("token", token)
        jsonParams.put("cursor", 0)
        jsonParams.put("size", 3)
        jsonParams.put("sortName", "id")
        jsonParams.put("sortOrder", "desc")

        jsonParams1.put("device_id", gid)
        jsonParams.put("values", jsonParams1)

        APIURL.cloud_alermEventList_URL.httpPost()
            .jsonBody(jsonParams.toString(), Charsets.UTF_8)
            .responseString(handler = sendGetHistroyThreeHandler)
    }

    /**
     * Posts the token, device, event and timestamp to the cloud set-info endpoint. The timestamp
     * is sent as a string, not a number.
     */
    fun setReadCloudAlarm(token: String?, device: String?, itemEvent: String?, time_stamp: String?) {
        val jsonParams = JSONObject()
        jsonParams.put("token", token)
        jsonParams.put("device_id", device)
        jsonParams.put("itemEvent", itemEvent)
        jsonParams.put("timeStamp", time_stamp)


        APIURL.cloud_alermSetInfo_URL.httpPost().jsonBody(jsonParams.toString(), Charsets.UTF_8)
            .responseString(handler = setReadCloudAlarmHandler)
    }

    /**
     * Every id in the list goes into "alarm_ids". An empty list still posts an empty array.
     */
    fun delCloudAlarm(token: String?, alarmList: ArrayList<Int>) {
        val jsonParams = JSONObject()
        val array = JSONArray()
        jsonParams.put("token", token)

        for (i in alarmList.indices) array.put(alarmList[i])
        jsonParams.put("alarm_ids", array)


        APIURL.cloud_alermDel_URL.httpPost().jsonBody(jsonParams.toString(), Charsets.UTF_8)
            .responseString(handler = delCloudAlarmHandler)
    }

    /**
     * The single-id overload wraps the id in a one-element array and reports to its own handler.
     */
    fun delCloudAlarm(token: String?, alarmID: Int) {
        val jsonParams = JSONObject()
        val array = JSONArray()
        jsonParams.put("token", token)
        array.put(alarmID)
        jsonParams.put("alarm_ids", array)


        APIURL.cloud_alermDel_URL.httpPost().jsonBody(jsonParams.toString(), Charsets.UTF_8)
            .responseString(handler = delCloudAlarmByIdHandler)
    }

    /**
     * 发送到服务器页面反馈
     */
    fun sendFeedBack(
        searchURL: String?,
        mUserEmail: String?,
        title: String?,
        content: String?,
        about: String?,
        isHavepic1: Boolean,
        isHavepic2: Boolean,
        isHavepic3: Boolean,
        bmp1: Bitmap?,
        bmp2: Bitmap?,
        bmp3: Bitmap?
    ) {

        // There is no searchURL check. The "app" field is fixed, and title is sent as
        // "deviceType".
        val jsonObject = JSONObject()
        jsonObject.put("userEmail", mUserEmail)
        jsonObject.put("deviceType", title)
        jsonObject.put("msg", content)
        jsonObject.put("app", "WDB80")
        jsonObject.put("about", about)

        val fileContents = JSONArray()

        // Each picture is attached only when its flag is set, named pic1.jpg to pic3.jpg. For
        // example, flags false, true, true attach only pic2.jpg and pic3.jpg. A set flag with a
        // null bitmap still adds an entry holding the encoding of zero bytes.
        if (isHavepic1) {
            val baos1 = ByteArrayOutputStream()
            bmp1?.compress(Bitmap.CompressFormat.JPEG, 20, baos1)
            val appicon1 = baos1.toByteArray()// 转为byte数组
            try {
                // Closing a ByteArrayOutputStream has no effect. The catch exists only because
                // close declares IOException.
                baos1.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val photo1 = Base64.encodeToString(appicon1, Base64.DEFAULT)  //字节数组转成base64
            val filename1 = JSONObject()
            filename1.put("filename", "pic1.jpg")
            filename1.put("content", photo1)
            fileContents.put(filename1);
        }

        if (isHavepic2) {
            val baos2 = ByteArrayOutputStream()
            bmp2?.compress(Bitmap.CompressFormat.JPEG, 20, baos2)
            val appicon2 = baos2.toByteArray()// 转为byte数组
            try {
                baos2.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val photo2 = Base64.encodeToString(appicon2, Base64.DEFAULT)  //字节数组转成base64
            val filename2 = JSONObject()
            filename2.put("filename", "pic2.jpg")
            filename2.put("content", photo2)
            fileContents.put(filename2);
        }

        if (isHavepic3) {
            val baos3 = ByteArrayOutputStream()
            bmp3?.compress(Bitmap.CompressFormat.JPEG, 20, baos3)
            val appicon3 = baos3.toByteArray()// 转为byte数组
            try {
                baos3.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val photo3 = Base64.encodeToString(appicon3, Base64.DEFAULT)  //字节数组转成base64
            val filename3 = JSONObject()
            filename3.put("filename", "pic3.jpg")
            filename3.put("content", photo3)
            fileContents.put(filename3)
        }
        jsonObject.put("attachPhotos", fileContents)

        APIURL.AM_sendFeedBack_URL(searchURL).httpPost()
            .jsonBody(jsonObject.toString(), Charsets.UTF_8)
            .responseObject(
                UserInfoResp.Deserializer(),
                sendFeedBackHandler
            )
    }

    /**
     * 设置报警记录为已读状态
     */
    fun getHistroySetAlarmInfoUrl(
        serverUrl: String?,
        uacToken: String?,
        gid: String?,
        itemEvent: String?,
        timestamp: String?
    ) {
        // Despite the get prefix, this posts a "set_rd" command for the gid with one parameter
        // object. The short keys "e" and "t" carry the event and timestamp. There is no serverUrl
        // check.
        val jsonObject = JSONObject()
        jsonObject.put("amToken", uacToken)
        jsonObject.put("cmd", "set_rd")
        jsonObject.put("id", gid)
        val array = JSONArray()
        val jsonDev = JSONObject()
        jsonDev.put("e", itemEvent)
        jsonDev.put("t", timestamp)

        array.put(jsonDev)
        jsonObject.put("param", array)

        APIURL.AM_HistroySetAlarmInfoUrl(serverUrl).httpPost()
            .jsonBody(jsonObject.toString(), Charsets.UTF_8)
            .responseString(
                handler = getHistroySetAlarmInfoUrlHandler
            )
    }

    fun getCloudVideo(alarm_URL: String?, filePath: String?, fileName: String?) {
        if (alarm_URL.isNullOrEmpty()) {
            return
        }
        // response() delivers the raw bytes. The handler is built from filePath and fileName,
        // which say where the downloaded video goes.
        alarm_URL.httpGet().response(getCloudVideoHandler(filePath, fileName))
    }

    fun getUidAddDevice(serverUrl: String?, uacToken: String?, userEmail: String?, gid: String?) {
        if (serverUrl.isNullOrEmpty()) {
            return
        }
        // The device is bound by posting its id with the user's e-mail and token as JSON.
        val jsonObject = JSONObject()
        jsonObject.put("deviceID", gid)
        jsonObject.put("userEmail", userEmail)
        jsonObject.put("token", uacToken)
        APIURL.AM_UIDaddDevice(serverUrl).httpPost()
            .jsonBody(jsonObject.toString(), Charsets.UTF_8)
            .responseString(handler = getUidAddDeviceHandler)

    }

    /**
     * 获取微信绑定二维码
     */
    fun sendGetQRCode(serverUrl: String?, appID: String?, deviceID: String?, userEmail: String?) {
        // All four WeChat calls post to AM_WeChat, and the "op" value selects the action. This one
        // requests a binding QR code and is the only one whose reply is parsed, here into
        // WxQrCodeBean.
        if (serverUrl.isNullOrEmpty()) return
        val jsonObject = JSONObject()
        jsonObject.put("appID", appID)
        jsonObject.put("op", "qrcode")
        jsonObject.put("deviceID", deviceID)
        jsonObject.put("userEmail", userEmail)
        APIURL.AM_WeChat(serverUrl).httpPost().jsonBody(jsonObject.toString(), Charsets.UTF_8)
            .responseObject(
                WxQrCodeBean.Deserializer(), sendGetQRCodeHandler
            )
    }

    /**
     * "bindlist" asks for the current WeChat bindings of the device. The reply text goes to the
     * handler unparsed.
     */
    fun sendBindList(serverUrl: String?, appID: String?, deviceID: String?, userEmail: String?) {
        if (serverUrl.isNullOrEmpty()) return
        val jsonObject = JSONObject()
        jsonObject.put("appID", appID)
        jsonObject.put("op", "bindlist")
        jsonObject.put("deviceID", deviceID)
        jsonObject.put("userEmail", userEmail)
        APIURL.AM_WeChat(serverUrl).httpPost().jsonBody(jsonObject.toString(), Charsets.UTF_8)
            .responseString(
                handler = sendBindListHandler
            )
    }

    fun sendPushWXEnable(
        serverUrl: String?,
        appID: String?,
        deviceID: String?,
        userEmail: String?,
        openid: String?,
        en: String?
    ) {
        // "pushen" turns WeChat push on or off for one openid, using the en string as given.
        if (serverUrl.isNullOrEmpty()) return
        val jsonObject = JSONObject()
        jsonObject.put("appID", appID)
        jsonObject.put("op", "pushen")
        jsonObject.put("deviceID", deviceID)
        jsonObject.put("userEmail", userEmail)
        jsonObject.put("openid", openid)
        jsonObject.put("enable", en)
        APIURL.AM_WeChat(serverUrl).httpPost().jsonBody(jsonObject.toString(), Charsets.UTF_8)
            .responseString(
                handler = sendPushWXEnableHandler
            )
    }

    /**
     * "rm" removes the binding for the given openid from the device.
     */
    fun sendDelBind(serverUrl: String?, appID: String?, deviceID: String?, userEmail: String?, openid: String?) {
        if (serverUrl.isNullOrEmpty()) return
        val jsonObject = JSONObject()
        jsonObject.put("appID", appID);
        jsonObject.put("op", "rm");
        jsonObject.put("deviceID", deviceID);
        jsonObject.put("userEmail", userEmail);
        jsonObject.put("openid", openid);
        APIURL.AM_WeChat(serverUrl).httpPost().jsonBody(jsonObject.toString(), Charsets.UTF_8)
            .responseString(
                handler = sendDelBindHandler
            )
    }

}
