/*
 * Turns the cloud-login reply into a CloudTokenResp for listeners of AM_key_cloud_login. The body
 * arrives as a raw string and is parsed with Gson only when the status is 200. A request error or
 * a non-200 status posts null.
 */
package com.base.am

import com.base.am.mode.CloudTokenResp
import com.base.livebus.LiveDataBus
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.google.gson.Gson

internal object AMpubReqSendCloudLogin :
    Function3<Request, Response, Result<String, FuelError>, Unit> {
    override fun invoke(req: Request, res: Response, result: Result<String, FuelError>) {
        val (bytes, error) = result
        val status = res.statusCode.toString()

        if (error == null) {
            AMpubReq.LOG.e("=====response ok==1111" + status)

            // A blank status skips both posts, which leaves listeners with no event for this
            // reply.
            if (status.isNotBlank()) {
                // Only a 200 reply without an error posts a token. Any other outcome posts null
                // on AM_key_cloud_login, so listeners learn of the failure.
                if (status == "200") {
                    // Gson returns null for an empty body, and that null is then posted just as a
                    // failure would be.
                    val resp = Gson().fromJson(bytes, CloudTokenResp::class.java)
                    LiveDataBus.get("AM_key_cloud_login", CloudTokenResp::class.java).post(resp)
                } else {
                    LiveDataBus.get("AM_key_cloud_login", CloudTokenResp::class.java).post(null)
                }
            }
        } else {
            LiveDataBus.get("AM_key_cloud_login", CloudTokenResp::class.java).post(null)
        }
    }
}
