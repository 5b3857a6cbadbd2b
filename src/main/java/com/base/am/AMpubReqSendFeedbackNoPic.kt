/*
 * Reports the no-picture feedback reply by posting its HTTP status text on AM_key_feedback, the
 * same key AMpubReqSendFeedBack uses, so one listener serves both. Errors and the parsed body are
 * not examined.
 */
package com.base.am

import com.base.livebus.LiveDataBus
import com.base.mvpbase.model.UserInfoResp
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

internal object AMpubReqSendFeedbackNoPic :
    Function3<Request, Response, Result<UserInfoResp, FuelError>, Unit> {
    override fun invoke(req: Request, res: Response, result: Result<UserInfoResp, FuelError>) {
        val (bytes, error) = result
        val status = res.statusCode.toString()
        LiveDataBus.get("AM_key_feedback", String::class.java).post(status)
    }
}
