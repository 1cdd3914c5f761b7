/*
 * Organization name held by User; it is Serializable so that a User can be serialized with it.
 */
package com.cytebex.protocol.mode.common;

import java.io.Serializable;

public class Org implements Serializable {

    private String orgName;

    public String getOrgName() {
        return orgName;
    }
}
