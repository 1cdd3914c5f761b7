/*
 * Event payload with a tag type, a tag name and a custom flag. It has no build method, so each
 * field is set through its own setter.
 */
package com.cytebex.protocol.event;

/**
 * Resource tag filter chosen in the chapter tree.
 */
public class ResourceFilter {

    private String type;
    private String name;
    private boolean isCustom;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }
}
