/*
 * Rebuilds the WDB70 module's account list from a device-list response on a background thread.
 * Each entry is filtered with appConfig.isCheckDevice, then given an Account from wdb70Ctrl's
 * manager, reused or newly created. The Account gets the entry's fields, is registered natively
 * and is asked to connect to its server. Afterwards the manager's list and map are replaced and
 * sorted, and the manager's list is posted on LiveDataBus.
 */
package com.prisaTec.dataProcess

import android.content.Context

import com.base.jninative.NativeAgent
import com.base.jninative.NativeSendMsg
import com.base.livebus.LiveDataBus
import com.base.mvpbase.model.DeviceListResp
import com.base.utils.Account
import com.base.utils.CGI
import com.base.utils.LogCtrl
import com.base.utils.appConfig
import com.module.qWdb70.R
import com.prisaTec.wdb70Ctrl

import kotlin.concurrent.thread

object deviceWdb70ListDataProcess {
    private val LOG = LogCtrl.getLog()


    fun dataProcess(data: DeviceListResp, ctx: Context) {
        thread {
            val mAcList = ArrayList<Account>()
            val mAcMap = HashMap<String, Account>()
            this.let {
                // The !! applies to the whole safe-call chain, so a null at either level throws
                // and ends the thread before any accounts are replaced or posted.
                data.list?.list!!.forEach {
                    val gid = it.deviceID
                    var nickname = it.deviceAlias
                    LOG.d("dataProcess deviceId ：$gid")
                    if (!appConfig.isCheckDevice(gid, ctx)) { } else {
                        // Only WDB70 gids get a default name; other accepted devices keep their
                        // alias, even when it is empty.
                        if (CGI.isWDB70Device(gid)) {
                            if (nickname.isNullOrEmpty()) nickname = ctx.getString(R.string.db70_name)
                        }

                        var account = wdb70Ctrl.getAcMger().getAccount(gid)
                        if (account == null) {
                            account = Account(gid)
                            account!!.setOnline(3)
                            account!!.setGid(gid)
                        }

                        if (account!!.getClientId() == null) {
                            // Generated once per Account, as a value from android_0 to
                            // android_999999.
                            account!!.setClientId("android_" + (Math.random() * 1_000_000).toInt())
                        }

                        // The auth constants map to levels 0, 1 and 2; any other value keeps the
                        // previous level.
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
                                // A blank order leaves the position unchanged, while text that is
                                // not a number throws and aborts the thread.
                                account!!.setPosition(order.toInt())
                        }

                        account!!.setCmdIP(it.cmdIP)
                        account!!.setCmdDomain(it.cmdDomain)

                        account!!.setmPeriod(it.period)
                        account!!.setmTime(it.time)
                        account!!.setmDay(it.day)

                        account!!.timezone = it.timezone


                        mAcList.add(account)
                        mAcMap[gid] = account

                        NativeAgent.getInstance().avAddLocalDevice(gid)

                        // The connection request uses the cmdIP copied from the entry just above.
                        NativeSendMsg.getInstance().onDeviceConnectServer(gid, account!!.getCmdIP())
                    }
                }
            }

            wdb70Ctrl.getAcMger().setAccountList(mAcList)
            wdb70Ctrl.getAcMger().setAccountMap(mAcMap)
            wdb70Ctrl.getAcMger().sortAccountList()

            // Unlike the H4s processor, this posts the manager's list, read back after sorting,
            // rather than the local mAcList.
            LiveDataBus.get("AM_key_device_list_process_success", ArrayList::class.java).post(
                wdb70Ctrl.getAcMger().getAccountList<Account?>())
        }
    }
}
