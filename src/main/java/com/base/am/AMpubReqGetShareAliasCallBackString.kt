/*
 * Reports the share-alias reply on the single AM_key_share_alias channel: the response text on
 * success, and the HTTP status code as text on failure.
 */
package com.base.am

import com.base.livebus.LiveDataBus
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

internal object AMpubReqGetShareAliasCallBackString :
    Function3<Request, Response, Result<String, FuelError>, Unit> {
    override fun invoke(req: Request, res: Response, result: Result<String, FuelError>) {
        val (string, error) = result
        val status = res.statusCode.toString()
        if (error == null) {
            LiveDataBus.get("AM_key_share_alias", String::class.java)
                .post(string)
        } else {
            AMpubReq.LOG.e("=====response fail==" + string)
            // Both outcomes share one String channel, so a listener has to tell a body from a
            // status code by its content.
            LiveDataBus.get("AM_key_share_alias", String::class.java).post(status)
        }


    }
}
