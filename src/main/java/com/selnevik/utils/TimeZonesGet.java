package com.selnevik.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The time zones offered in the time-zone list: one name per region/city zone of the system's
 * zone database, such as "(GMT+08:00) Asia/Shanghai", ordered by offset and then by id.
 */
public class TimeZonesGet {

    private final Map<String, String> mNameToId = new LinkedHashMap<String, String>();

    public TimeZonesGet() {
        String[] ids = TimeZone.getAvailableIDs();
        List<TimeZone> zones = new ArrayList<TimeZone>();
        for (String id : ids) {
            // Region/City ids only; "Etc/..." and "SystemV/..." are aliases.
            if (id.indexOf('/') > 0 && !id.startsWith("Etc/") && !id.startsWith("SystemV/")) {
                zones.add(TimeZone.getTimeZone(id));
            }
        }
        TimeZone[] sorted = zones.toArray(new TimeZone[zones.size()]);
        Arrays.sort(sorted, new Comparator<TimeZone>() {
            @Override
            public int compare(TimeZone a, TimeZone b) {
                if (a.getRawOffset() != b.getRawOffset()) {
                    return a.getRawOffset() < b.getRawOffset() ? -1 : 1;
                }
                return a.getID().compareTo(b.getID());
            }
        });
        for (TimeZone zone : sorted) {
            mNameToId.put(name(zone), zone.getID());
        }
    }

    private static String name(TimeZone zone) {
        int minutes = zone.getRawOffset() / 60000;
        char sign = minutes < 0 ? '-' : '+';
        minutes = Math.abs(minutes);
        return String.format(Locale.US, "(GMT%c%02d:%02d) %s", sign, minutes / 60, minutes % 60, zone.getID());
    }

    /** The names of the list, in order. */
    public List<String> getTimeZone() {
        return new ArrayList<String>(mNameToId.keySet());
    }

    /**
     * The zone id of a name of the list, or of a zone id typed as it is; null when it is neither.
     */
    public String getTimeZoneID(String name) {
        String id = mNameToId.get(name);
        if (id == null && mNameToId.containsValue(name)) {
            id = name;
        }
        return id;
    }
}
