/*
 * Read-only key point with an id, a name, the mandatory and passed flags, and its Resource list.
 * Knowledge carries the same fields, with setters.
 */
package com.cytebex.protocol.mode.common;

import java.util.ArrayList;

public class KeyPoint {

    private String keyPointId;
    private String keyPointName;
    private boolean mandatory;
    private boolean passed;
    private ArrayList<Resource> resourceList;

    public String getKeyPointId() {
        return keyPointId;
    }

    public String getKeyPointName() {
        return keyPointName;
    }

    public boolean getMandatory() {
        return mandatory;
    }

    public boolean getPassed() {
        return passed;
    }

    public ArrayList<Resource> getResourceList() {
        return resourceList;
    }
}
