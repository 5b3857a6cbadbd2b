/*
 * Handles the reply to an add-device request: it logs the rebuilt request URL and the HTTP status,
 * then reports the outcome on LiveDataBus channels. A 200 reply without an error first sends a
 * share alias when shareName is non-empty, then posts the device gid. Other outcomes post the
 * status text instead, and a failed request with status 600 also posts gid on a separate channel.
 */
package com.base.am

import com.base.livebus.LiveDataBus
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

/**
 * The constructor values only rebuild the URL for the log line and feed the alias request, and
 * none of them are checked here.
 */
internal class AMpubReqAddDevice(
     private val uacIp: String,private val uacToken: String,private val email: String,private val gid: String, private val timeZoneId: String, private val auth: String,private val date: String,private val time: String,private val week: String,private val shareName: String?
) :
    Function3<Request, Response, Result<String, FuelError>, Unit> {
    override fun invoke(req: Request, res: Response, result: Result<String, FuelError>) {
        AMpubReq.LOG.e("--addDevice-----url--"+APIURL.AM_addDevice_URL(uacIp,uacToken,email,gid,timeZoneId,auth,date,time,week))
        val (bytes, error) = result
        val status = res.statusCode.toString()
        AMpubReq.LOG.e("---addDevice----status "+status)
        if (error == null) {
            if (status == "200") {
                shareName?.let {
                    if (it.isNotEmpty()) {
                        AMpubReq.sendShareDeviceAlias(uacIp,uacToken,email,gid,it)
                    }
                }
                LiveDataBus.get("AM_key_add_device_status_deviceid", String::class.java).post(gid)


            } else {
                LiveDataBus.get("AM_key_add_device_status", String::class.java).post(status)
            }
        } else {
            // The 600 post comes before the general status post, so listeners of both keys hear of
            // the same failure.
            if (status=="600"){
                LiveDataBus.get("AM_key_add_device_status_over", String::class.java).post(gid)
            }
            LiveDataBus.get("AM_key_add_device_status", String::class.java).post(status)
        }
    }
}
