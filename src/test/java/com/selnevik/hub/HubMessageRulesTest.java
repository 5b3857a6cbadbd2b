/*
 * Feeds k1AnalyzeMsg hand-built zwave replies for one gid and checks the sensor and controller
 * lists in K1ManagerSensor, the open-door list MainApplication.SDDevNodes and the k1RecordsEvent
 * posted on EventBusFactory's bus. The replies are written with single quotes, which reply turns
 * into double quotes. State lives in the application singleton and in static fields, so each test
 * sets the cache gid first and puts back any static flag it changes.
 */
package com.selnevik.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnevik.AppTest;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.database.K1ManagerSensor;
import com.selnevik.database.SelnevikManager;
import com.selnevik.event.k1RecordsEvent;
import com.selnevik.mqttServer.k1AnalyzeMsg;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The hub's list replies as the app takes them in (k1AnalyzeMsg), and the record and group codes the screens read. */
public class HubMessageRulesTest extends AppTest {
    /**
     * Set as the app's current hub; a reply carrying another gid posts no record event.
     */
    private static final String GID = "000299999901";

    /**
     * Registered on the event bus and collects each k1RecordsEvent posted while it is registered.
     */
    public static class Records {
        public final List<k1RecordsEvent> got = new ArrayList<k1RecordsEvent>();

        public void onEvent(k1RecordsEvent e) {
            got.add(e);
        }
    }

    /**
     * Every single quote becomes a double quote, so the values placed in these templates cannot
     * contain a quote of their own.
     */
    private static String reply(String response) {
        return ("{'message':{'subject':'zwave','response':" + response + "}}").replace('\'', '"');
    }

    /**
     * One device with one node; FTCode decides the list it lands in, and an OD node whose Value is
     * "1" counts as an open door.
     */
    private static String device(String id, int ftCode, String funcType, String value, String sos) {
        return "{'DevId':'" + id + "','DevName':'" + id + "','GID':1,'newNick':'0','NodesList':[{'FTCode':" + ftCode
                + ",'UUID':'U" + id + "','FuncType':'" + funcType + "','Value':'" + value + "','DisableSOS':'" + sos
                + "','ModeEnableList':'1','UserName':'" + id + "'}]}";
    }

    /**
     * page_flag "1" marks a first page, which replaces the lists, and "0" marks a later page,
     * which adds to them.
     */
    private static String devices(String pageFlag, String... list) {
        return reply("{'action':'get_all_devices','page_flag':'" + pageFlag + "','DevicesList':[" + String.join(",", list) + "]}");
    }

    @Test
    public void devicesListPagesDeletesAndOpenDoors() {
        MainApplication app = MainApplication.getInstance();
        app.getCache().setH4Gid(GID);
        k1AnalyzeMsg k1 = new k1AnalyzeMsg(app);
        K1ManagerSensor sensors = SelnevikManager.getK1ManagerSensor(app);
        // Of these three, door (FTCode 1) becomes a sensor, remote (73) a controller and plug (50)
        // goes in neither list, so the counts are 1 and 1.
        k1.AnalyzeMsg(GID, devices("1", device("door", 1, "OD", "1", "1"), device("remote", 73, "", "0", "0"),
                device("plug", 50, "", "0", "0")));
        assertEquals(1, sensors.getK1AssocSensorlList().size());
        assertEquals(1, sensors.getK1AssocCtrlList().size());
        assertEquals("Udoor", MainApplication.SDDevNodes.get(0).getUid());

        // A later page adds hall (35) to the sensors, giving 2.
        k1.AnalyzeMsg(GID, devices("0", device("hall", 35, "", "0", "0")));
        assertEquals(2, sensors.getK1AssocSensorlList().size());
        k1.AnalyzeMsg(GID, devices("0", device("door", 1, "OD", "0", "1")));
        assertTrue(MainApplication.SDDevNodes.isEmpty());
        // Del_Device removes the sensor by its DevId, leaving only the door.
        k1.AnalyzeMsg(GID, reply("{'action':'Del_Device','DevId':'hall'}"));
        assertEquals(1, sensors.getK1AssocSensorlList().size());
        assertEquals("door", sensors.getK1AssocSensorlList().get(0).getmDeviceId());

        // While this static flag is set, an empty first page keeps the list; the finally block
        // clears it so later messages and tests are unaffected.
        k1AnalyzeMsg.K1AccessoriesListFragment_flags = true;
        try {
            k1.AnalyzeMsg(GID, devices("1"));
            assertEquals(1, sensors.getK1AssocSensorlList().size());
        } finally {
            k1AnalyzeMsg.K1AccessoriesListFragment_flags = false;
        }
        // With the flag clear, an empty first page empties both lists.
        k1.AnalyzeMsg(GID, devices("1"));
        assertTrue(sensors.getK1AssocSensorlList().isEmpty() && sensors.getK1AssocCtrlList().isEmpty());
    }

    @Test
    public void recordsOnlyForTheOpenHubsQuery() {
        MainApplication app = MainApplication.getInstance();
        app.getCache().setH4Gid(GID);
        k1AnalyzeMsg k1 = new k1AnalyzeMsg(app);
        Records records = new Records();
        EventBusFactory.getInstance().register(records);
        // Only a reply with this QueryId and the cache gid is posted, so of the three below only
        // the first gets through.
        MainApplication.recordsQueryId = 12345;
        String page = "{'action':'LastNRecordsReport','QueryId':%d,'EndFlag':1,'CurrentPage':1,'RecordsList':"
                + "[{'RecordId':'1','timeStamp':'1700000000','alarmType':'64','itemName':'Hall','itemEvent':'1'}]}";
        k1.AnalyzeMsg(GID, reply(String.format(page, 12345)));
        k1.AnalyzeMsg(GID, reply(String.format(page, 777)));
        k1.AnalyzeMsg("000299999902", reply(String.format(page, 12345)));
        EventBusFactory.getInstance().unregister(records);
        assertEquals(1, records.got.size());
        // The event's array holds the one record from the page.
        assertEquals(1, records.got.get(0).getJsonArrayResult().length());

        // the alarm tab keeps every type but mode changes (1), 0 and 32
        assertFalse(SystemUtility.isAlarm("1") || SystemUtility.isAlarm("0") || SystemUtility.isAlarm("32"));
        assertTrue(SystemUtility.isAlarm("64") && SystemUtility.isAlarm("33"));
        // a timed group's days: binary Sun, Sat, Fri, Thu, Wed, Tue, Mon (+1 spare), sent as decimal
        assertEquals("130", StringUtils.setStringToBigInteger("10000010"));
        assertEquals("10000010", StringUtils.setBigIntegerToString("130"));
    }
}
