/*
 * Handles the account sort reply by logging the response text only; nothing is posted to
 * listeners.
 */
package com.base.am

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

/**
 * @Description  入帐排序
 */
internal object AMpubReqSendAccountSort :
    Function3<Request, Response, Result<String, FuelError>, Unit> {
    override fun invoke(req: Request, res: Response, result: Result<String, FuelError>) {
        val (string, error) = result


        if (error == null) {
            AMpubReq.LOG.d("=====response ok==" + string)

        } else {
            // On failure the result carries only an error, so the logged value is null.
            AMpubReq.LOG.d("=====response fail==" + string)
        }


    }
}
