/*
 * Rebuilds the H4s account list from a device-list response on a background thread. Each listed
 * device that passes appConfig.isCheckDevice gets an Account from H4sCtrl's account manager,
 * reused or newly created. That Account is filled from the response entry, registered with the
 * native layer and asked to connect to its server. The finished list and map then replace the
 * manager's contents, and the cached AW1 gid is reconciled. Finally the list is posted on
 * LiveDataBus under AM_key_device_list_process_success.
 */
package com.h4s.dataProcess

import android.content.Context

import com.base.jninative.NativeAgent
import com.base.jninative.NativeSendMsg
import com.base.livebus.LiveDataBus
import com.base.mvpbase.model.DeviceListResp
import com.base.utils.Account
import com.base.utils.CGI
import com.base.utils.LogCtrl
import com.base.utils.appConfig
import com.h4s.H4sCtrl
import com.module.h4s.R

import kotlin.concurrent.thread

object deviceListDataProcess {
    private val LOG = LogCtrl.getLog()


    fun dataProcess(data: DeviceListResp, ctx: Context) {
        // Runs off the caller's thread, so the caller gets no result back; completion can be
        // observed only through the LiveDataBus post at the end.
        thread {
            val mAcList = ArrayList<Account>()
            val mAcMap = HashMap<String, Account>()
            // Ends as the gid of the last H4s device in list order, or stays null when none is
            // listed.
            var defaultGid: String? = null;
            // A null list at either level skips the loop, and the empty collections still replace
            // the manager's contents.
            data.list?.list?.forEach {
                val gid = it.deviceID
                var nickname = it.deviceAlias
                // Devices failing the check are dropped, so they disappear from the manager once
                // setAccountList runs.
                if (!appConfig.isCheckDevice(gid, ctx)) {
                } else {
                    if (CGI.isH4sDevice(gid)) {
                        LOG.e("----deviceListDataProcess---isH4sDevice---" + gid)
                        // Only a null or empty alias gets the per-type default name; devices of
                        // other types keep whatever alias was sent.
                        if (nickname.isNullOrEmpty()) nickname =
                            ctx.getString(R.string.h4s_name)
                        defaultGid = gid
                    } else if (CGI.isIP116Device(gid)) {
                        if (nickname.isNullOrEmpty()) nickname = ctx.getString(R.string.ip116s_name)
                    } else if (CGI.isWDB70Device(gid)) {
                        if (nickname.isNullOrEmpty()) nickname = ctx.getString(R.string.db70_name)
                    } else if (CGI.isWDB80Device(gid)) {
                        if (nickname.isNullOrEmpty()) nickname = ctx.getString(R.string.db80_name)
                    }

                    // Reusing the existing Account keeps fields not set here, such as online state
                    // and client id, across refreshes.
                    var account = H4sCtrl.getAcMger().getAccount(gid)
                    if (account == null) {
                        account = Account(gid)
                        account!!.setOnline(3)
                        account!!.setGid(gid)
                    }

                    if (account!!.getClientId() == null) {
                        // Gives a random id in the range 0 to 999999; for example, 0.4237 ×
                        // 1_000_000 gives android_423700. Later passes see a non-null id, so each
                        // Account gets one only once.
                        account!!.setClientId("android_" + (Math.random() * 1_000_000).toInt())
                    }

                    // An auth value matching none of the three constants leaves the previous auth
                    // level untouched.
                    if (it.auth == CGI.AM_AUTH_ADMIN)
                        account!!.setAuth(0)

                    if (it.auth == CGI.AM_AUTH_ADVANCE)
                        account!!.setAuth(1)

                    if (it.auth == CGI.AM_AUTH_GENERAL)
                        account!!.setAuth(2)

                    account!!.setProductID(it.productID)

                    account!!.setModel(it.enu_modelid)
                    account!!.setNickName(nickname)

                    it!!.deviceOrder?.let { order ->
                        if (!order.isBlank())
                            // Text that is not a number, such as "a1", makes toInt throw, which
                            // ends the thread before the list is published.
                            account!!.setPosition(order.toInt())
                    }

                    account!!.setCmdIP(it.cmdIP)
                    account!!.setCmdDomain(it.cmdDomain)


                    account!!.setmPeriod(it.period)
                    account!!.setmTime(it.time)
                    account!!.setmDay(it.day)

                    account!!.timezone = it.timezone

                    mAcList.add(account)
                    // A duplicate gid adds the same Account to the list twice, while the map keeps
                    // one entry.
                    mAcMap[gid] = account

                    NativeAgent.getInstance().avAddLocalDevice(gid)

                    NativeSendMsg.getInstance()
                        .onDeviceConnectServer(gid, account!!.getCmdIP())
                }

            }

            H4sCtrl.getAcMger().setAccountList(mAcList)
            H4sCtrl.getAcMger().setAccountMap(mAcMap)
            H4sCtrl.getAcMger().sortAccountList()

            // Keep the cached AW1 device while it is still listed, otherwise fall back to the last H4s device
            if (defaultGid.isNullOrEmpty()) {
                H4sCtrl.getCache().setAW1Gid(null)
            } else {
                val aw1Gid = H4sCtrl.getCache().getAW1Gid()
                // getAccountMap returns the map installed just above, so a cached gid missing from
                // this response is replaced by defaultGid.
                if (H4sCtrl.getAcMger().getAccountMap().get(aw1Gid) == null)
                    H4sCtrl.getCache().setAW1Gid(defaultGid)
            }

            // Subscribers of this key receive the ArrayList built in this pass.
            LiveDataBus.get("AM_key_device_list_process_success", ArrayList::class.java)
                .post(mAcList)

        }
    }
}
