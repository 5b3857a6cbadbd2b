/*
 * Delivers a UserEmailInfoBean reply on AM_key_get_psb_info: it posts the whole bean when the
 * request succeeds and its data field is set, and null when the request fails.
 */
package com.base.am

import com.base.am.mode.UserEmailInfoBean
import com.base.livebus.LiveDataBus
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

internal object AMpubReqGetPsbInfo :
    Function3<Request, Response, Result<UserEmailInfoBean, FuelError>, Unit> {
    override fun invoke(
        request: Request,
        response: Response,
        result: Result<UserEmailInfoBean, FuelError>
    ) {
        val (bean, error) = result
        if (error == null) {
            AMpubReq.LOG.e("==data ===== =======" + bean?.data)
            // A success whose bean or data is null posts nothing, so a null on this channel always
            // means a failed request.
            if (bean?.data != null) {
                LiveDataBus.get("AM_key_get_psb_info", UserEmailInfoBean::class.java)
                    .post(bean)
            }
        } else {
            LiveDataBus.get("AM_key_get_psb_info", UserEmailInfoBean::class.java).post(null)
        }
    }
}
