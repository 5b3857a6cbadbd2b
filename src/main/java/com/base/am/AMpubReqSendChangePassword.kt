/*
 * Reports the change-password reply by posting the HTTP status code as text on AM_key_change_pwd,
 * whatever the outcome. The parsed UserInfoResp is not forwarded.
 */
package com.base.am

import com.base.livebus.LiveDataBus
import com.base.mvpbase.model.UserInfoResp
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

internal object AMpubReqSendChangePassword :
    Function3<Request, Response, Result<UserInfoResp, FuelError>, Unit> {
    override fun invoke(req: Request, res: Response, result: Result<UserInfoResp, FuelError>) {
        val (bytes, error) = result
        val status = res.statusCode.toString()

        if (error == null) {
            if (status == "200") {
            }
        }
        // This post sits outside the error check, so a success and a failure share the channel and
        // differ only by their status.
        LiveDataBus.get("AM_key_change_pwd", String::class.java).post(status)
    }
}
