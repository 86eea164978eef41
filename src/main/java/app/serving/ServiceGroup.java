/*
 * Keeps a name, a raw list of entries and a concurrent map of ServiceEntry objects keyed by id.
 * addService ignores an empty id or a null entry. getService logs a warning and returns null for
 * an empty id, so the map is never asked about a null key, which ConcurrentHashMap would reject.
 * The entries list is separate from the map and is only replaced wholesale through setEntries.
 */
package app.serving;

import android.text.TextUtils;

import app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceGroup {
    /**
     * ConcurrentHashMap lets adds and lookups run from several threads; adding again under an
     * existing id replaces the earlier entry.
     */
    private final Map<String, ServiceEntry> services = new ConcurrentHashMap<>(16);
    private String name;
    private List entries = new ArrayList(16);

    public List getEntries() {
        return this.entries;
    }

    public ServiceEntry getService(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            LogUtil.logWarning("Service", "In servings.getServing(String groupId), the groupId is Empty or null");
            return null;
        } else {
            return (ServiceEntry)this.services.get(groupId);
        }
    }

    public void addService(String groupId, ServiceEntry entry) {
        if (!TextUtils.isEmpty(groupId) && entry != null) {
            this.services.put(groupId, entry);
        }

    }

    public ServiceGroup() {
    }

    public void setEntries(List entries) {
        this.entries = entries;
    }

    public void setTimeout(String timeout) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
