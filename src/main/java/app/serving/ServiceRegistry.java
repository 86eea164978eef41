/*
 * Maps ids to ServiceGroup objects in a ConcurrentHashMap, using the same empty-id guards as
 * ServiceGroup. Each group stored here in turn holds ServiceEntry objects by id, so a lookup
 * resolves a group first and then an entry. An empty id returns null after logging a warning.
 */
package app.serving;

import android.text.TextUtils;

import app.util.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceRegistry {
    private final Map<String, ServiceGroup> services = new ConcurrentHashMap<>(16);
    private String name;

    public ServiceRegistry() {
    }

    public String getName() {
        return this.name;
    }

    public ServiceGroup getService(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            LogUtil.logWarning("ApplicationBean", "In getServing(String serviceName), the serviceName is Empty or null");
            return null;
        } else {
            return (ServiceGroup)this.services.get(groupId);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimeout(long timeout) {
    }

    /**
     * A second add under the same id replaces the earlier group; an empty id or a null group is
     * dropped without any log.
     */
    public void addService(String groupId, ServiceGroup group) {
        if (!TextUtils.isEmpty(groupId) && group != null) {
            this.services.put(groupId, group);
        }

    }
}
