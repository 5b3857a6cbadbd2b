/*
 * Handles the user-registration reply. On a 200 with a parsed UibReturn it posts that object on
 * AM_key_user_reg_data, and in every case it posts the status text on AM_key_user_reg.
 */
package com.base.am

import com.base.livebus.LiveDataBus
import com.base.mvpbase.model.UibReturn
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

internal object AMpubReqOnUserReg : Function3<Request, Response, Result<UibReturn, FuelError>, Unit> {
    override fun invoke(req: Request, res: Response, result: Result<UibReturn, FuelError>) {
        val (ur, error) = result
        val status = res.statusCode.toString()
        if (error == null) {
            if (ur != null && status == "200") {
                AMpubReq.LOG.d("onUserReg ok status: $status/data:" + ur.string)
                LiveDataBus.get("AM_key_user_reg_data", UibReturn::class.java).post(ur)
            } else {
                AMpubReq.LOG.d("onUserReg no data status: $status")
            }
            // The status is posted on success whether or not data came back, so listeners of
            // AM_key_user_reg hear of every reply, including a non-200 reply that carries no
            // error.
            LiveDataBus.get("AM_key_user_reg", String::class.java).post(status)
        } else {
            AMpubReq.LOG.e("onUserReg fail: $status")
            LiveDataBus.get("AM_key_user_reg", String::class.java).post(status)
        }
    }
}
