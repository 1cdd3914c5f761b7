/*
 * Request model for an image upload: build() records the user name and the target directory name
 * on a new instance.
 */
package com.cytebex.protocol.mode.request;

public class RQUploadImage {

    private String userName;
    /**
     * dirName is stored as given, and no path checking or joining happens here.
     */
    private String dirName;

    public static RQUploadImage build(String userName, String dirName) {
        RQUploadImage rqUploadImage = new RQUploadImage();
        rqUploadImage.setUserName(userName);
        rqUploadImage.setDirName(dirName);
        return rqUploadImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }
}
