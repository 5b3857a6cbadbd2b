package com.quavito

import android.content.Context
import android.content.Intent
import com.base.utils.task.TaskDistribution
import com.quavito.activity.ShareActivity

class TaskimpShare:TaskDistribution {
    override fun distribution(context: Context,route: String, vararg objects: Any) {
        // Any route ending in "ShareActivity" opens it; other routes and all objects are ignored.
        if (route.endsWith("ShareActivity")) {
            val intent = Intent(context, ShareActivity::class.java)
            // Activities above an existing ShareActivity in the task are closed.
            intent.flags=Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }
}
