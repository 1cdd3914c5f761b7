/*
 * Public fields with no accessors; mandatoryInd is a string, not a boolean.
 */
package com.cytebex.protocol.mode.common;

public class LatestVer {

    public String appDownloadUrl;
    public String description;
    public String mandatoryInd;
    public String plateForm;
    public String version;
}
