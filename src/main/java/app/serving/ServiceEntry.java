/*
 * A mutable holder that pairs a name with a raw, untyped Map of parameters. setParams stores the
 * given map reference, so getParams returns that same object.
 */
package app.serving;

import java.util.Map;

public class ServiceEntry {
    private String name;
    private Map params;

    public ServiceEntry() {
    }

    public Map getParams() {
        return this.params;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public String getName() {
        return this.name;
    }
}
