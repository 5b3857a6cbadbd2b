/*
 * Opens a screen by route. turn2Acitivity picks a handler class from the start of the route,
 * creates it by reflection, and passes it the context, route and params. init must run first,
 * because the lookup reads class names from the map that init fills. The chosen handler is kept in
 * shared static state and replaced on every call.
 */
package com.base.utils.task;

import android.content.Context;

import java.util.HashMap;

public class StartModuleActivity {

  private static HashMap<String, String> hashMap = new HashMap<>();
  private static TaskDistribution taskDistribution = null;

  public static void init() {
    hashMap.put("app", "com.app.TaskimpApp");
    hashMap.put("aw1s", "com.aw1s.TaskimpAw1s");
    hashMap.put("h4s", "com.h4s.TaskimpH4s");
    hashMap.put("awv", "com.awv.TaskimpAwv");
    hashMap.put("ox", "com.ox.TaskimpOx");
    hashMap.put("ov2", "com.ov2.TaskimpOv2");
    hashMap.put("ip116s", "com.qIP116s.TaskimpQip116s");
    hashMap.put("wdb70", "com.prisaTec.TaskimpPrisatec");
    hashMap.put("wdb80", "com.qWdb80.TaskimpQwdb80");
    hashMap.put("share", "com.quavito.TaskimpShare");
    hashMap.put("cloud", "com.cloud.TaskimpCloud");
  }

  /**
   * The field is reset first, so an unmatched or failed lookup cannot reuse the previous route's
   * handler. The "app" test stands apart from the else-if chain, but no later prefix begins with
   * "app", so that class is kept. For example, "module_h4s/LoginActivity" gives key "h4s" and then
   * "com.h4s.TaskimpH4s". Note that "awv", "ox" and "ov2" are matched without a module_ prefix.
   */
  private static void getTaskDistribution(String moduleName) {
    Class<?> aClass = null;
    taskDistribution = null;
    try {
      if (moduleName!=null&&moduleName.startsWith("app")) {
        aClass = Class.forName(hashMap.get("app"));
      }
      if (moduleName!=null&&moduleName.startsWith("module_aw1s")) {
        aClass = Class.forName(hashMap.get("aw1s"));
      } else if (moduleName!=null&&moduleName.startsWith("module_ip116s")) {
        aClass = Class.forName(hashMap.get("ip116s"));
      } else if (moduleName!=null&&moduleName.startsWith("module_prisaTec")) {
        aClass = Class.forName(hashMap.get("wdb70"));
      } else if (moduleName!=null&&moduleName.startsWith("module_qWdb80")) {
        aClass = Class.forName(hashMap.get("wdb80"));
      } else if (moduleName!=null&&moduleName.startsWith("module_h4s")){
        aClass = Class.forName(hashMap.get("h4s"));
      }else if (moduleName!=null&&moduleName.startsWith("awv")){
        aClass = Class.forName(hashMap.get("awv"));
      }else if (moduleName!=null&&moduleName.startsWith("ox")){
        aClass = Class.forName(hashMap.get("ox"));
      }else if (moduleName!=null&&moduleName.startsWith("ov2")){
        aClass = Class.forName(hashMap.get("ov2"));
      }else if (moduleName!=null&&moduleName.startsWith("module_quaviTo")){
        aClass = Class.forName(hashMap.get("share"));
      }else if (moduleName!=null&&moduleName.startsWith("module_qCloud")){
        aClass = Class.forName(hashMap.get("cloud"));
      }

      // unknown routes leave no distribution instead of crashing
      taskDistribution = aClass == null ? null : (TaskDistribution) aClass.newInstance();
    } catch (ClassNotFoundException e) {
      // A reflection failure is only printed; taskDistribution stays null and turn2Acitivity does
      // nothing.
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    }
  }


  public static void turn2Acitivity(Context context, String path, Object... params) {

    getTaskDistribution(path);

    if (taskDistribution != null) {

      // The handler gets the full path, not just the prefix, so it also receives the activity
      // name.
      taskDistribution.distribution(context, path, params);

    }
  }


}
