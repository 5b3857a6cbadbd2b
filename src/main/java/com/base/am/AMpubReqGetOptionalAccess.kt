/*
 * Delivers the accessories info reply to listeners of AM_key_get_ac_optional: the parsed bean on
 * success, or null when the request fails.
 */
package com.base.am

import com.base.am.mode.AccessoriesInfoBean
import com.base.livebus.LiveDataBus
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

internal object AMpubReqGetOptionalAccess :
    Function3<Request, Response, Result<AccessoriesInfoBean, FuelError>, Unit> {
    override fun invoke(
        request: Request,
        response: Response,
        result: Result<AccessoriesInfoBean, FuelError>
    ) {
        val (bean, error) = result
        if (error == null) {
            AMpubReq.LOG.e("==data ===== =======" + bean)
            // A success with no bean posts nothing, so listeners hear only of a value or a
            // failure, and a null post marks the failure.
            if (bean != null) {
                LiveDataBus.get("AM_key_get_ac_optional", AccessoriesInfoBean::class.java)
                    .post(bean)
            }
        } else {
            LiveDataBus.get("AM_key_get_ac_optional", AccessoriesInfoBean::class.java).post(null)
        }
    }
}
