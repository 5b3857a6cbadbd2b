/*
 * Routes navigation requests: a route ending in LoginActivity opens the login screen, and any
 * other route is ignored.
 */
package com.h4s

import android.content.Context
import android.content.Intent

import com.base.utils.task.TaskDistribution
import com.selnevik.activity.LoginActivity

class TaskimpH4s : TaskDistribution {

    override fun distribution(context: Context, route: String, vararg objects: Any?) {
        if (route.endsWith("LoginActivity")) {
            val intent = Intent(context, LoginActivity::class.java)
            // CLEAR_TOP reuses an existing login activity in the task and finishes the activities
            // stacked above it.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }

}
