/*
 * Handles the device-list reply: a successful request with a body posts the parsed DeviceListResp
 * on AM_key_get_device_list, and any other outcome posts the HTTP status text on
 * AM_key_get_device_list_status.
 */
package com.base.am

import com.base.livebus.LiveDataBus
import com.base.mvpbase.model.DeviceListResp
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

internal object AMpubReqGetDeviceList :
    Function3<Request, Response, Result<DeviceListResp, FuelError>, Unit> {
    override fun invoke(req: Request, res: Response, result: Result<DeviceListResp, FuelError>) {
        val (bytes, error) = result
        val status = res.statusCode.toString()

        if (error == null) {
            // The elvis branch covers a success whose value is null, so a missing body is reported
            // as a status rather than dropped. The status code is not checked for 200 on this
            // path.
            bytes?.let {
                LiveDataBus.get("AM_key_get_device_list", DeviceListResp::class.java)
                    .post(it)
            } ?: LiveDataBus.get("AM_key_get_device_list_status", String::class.java)
                .post(status)
        } else {
            LiveDataBus.get("AM_key_get_device_list_status", String::class.java).post(status)
        }
    }
}
