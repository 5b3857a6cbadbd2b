/*
 * Route strings of the form "prefix/ActivityName". StartModuleActivity matches the part before the
 * slash to choose the handler class, so a new route must begin with a prefix it checks.
 * appConfig.getLoginActivity returns the two login routes.
 */
package com.base.utils.task;

public interface MODULE {

  String AW1S_LoginActivity = "module_aw1s/LoginActivity";
  String H4_LoginActivity = "module_h4s/LoginActivity";

  String IP116S_IP116sNetConfActivity ="module_ip116s/IP116sNetConfActivity";

  String IP116S_IP116sMainActivity = "module_ip116s/IP116sMainActivity";


  String WDB80_AddDeviceActivity = "module_qWdb80/AddDeviceActivity";
  String WDB80_CallActivity = "module_qWdb80/CallActivity";
  String WDB80_WDB80MainActivity = "module_qWdb80/WDB80MainActivity";
  /**
   * The prefix module_prisaTec maps to the "wdb70" handler key.
   */
  String WDB70_DB20CallActivity = "module_prisaTec/DB20CallActivity";
  String WDB70_DB20MainActivity = "module_prisaTec/DB20MainActivity";
  String WDB70_DB20APWifiActivity = "module_prisaTec/DB20APWifiActivity";

  String SHARE_ShareActivity = "module_quaviTo/ShareActivity";

  String CLOUD_CloudActivity = "module_qCloud/CloudActivity";
  String CLOUD_MyOrderActivity = "module_qCloud/MyOrderActivity";

}
