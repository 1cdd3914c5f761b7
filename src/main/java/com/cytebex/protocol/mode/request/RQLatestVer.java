/*
 * Holds plateForm and curVer in public fields that the factory assigns directly; there are no
 * getters or setters.
 */
package com.cytebex.protocol.mode.request;

public class RQLatestVer {

    public String plateForm;
    public String curVer;

    public static RQLatestVer build(String plateForm,String curVer){
        RQLatestVer rqLatestVer = new RQLatestVer();
        rqLatestVer.plateForm = plateForm;
        rqLatestVer.curVer = curVer;
        return rqLatestVer;
    }
}
