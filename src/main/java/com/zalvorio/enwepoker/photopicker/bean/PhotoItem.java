package com.zalvorio.enwepoker.photopicker.bean;

import java.io.Serializable;

/**
 * A picture picked from the device.
 */
public class PhotoItem implements Serializable {

    /**
     * 本地图片路径
     */
    public String path;

    public PhotoItem() {
    }
}
