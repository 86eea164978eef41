/*
 * A mutable holder for a configuration name and a raw, untyped Set of codes. setCodes keeps the
 * caller's Set reference, so later changes to that set show through getCodes.
 */
package app.serving;

import java.util.Set;

public class ServiceConfig {
    private String name;
    private Set codes;

    public Set getCodes() {
        return this.codes;
    }

    public ServiceConfig() {
    }

    public void setTag(String tag) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCodes(Set codes) {
        this.codes = codes;
    }

    public void setRemark(String remark) {
    }

    public String getName() {
        return this.name;
    }
}
