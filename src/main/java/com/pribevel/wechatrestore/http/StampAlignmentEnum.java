package com.pribevel.wechatrestore.http;

/**
 * Where the watermark text goes on each page. The name is sent to the server as the alignment;
 * FULL_PAGE repeats the text over the whole page, the others place it once.
 */
public enum StampAlignmentEnum {
    /**
     * The constant's name is what gets sent and parcelled, so renaming one changes the server
     * value and breaks reading a StampParam written under the old name. desc is only a label.
     */
    FULL_PAGE("铺满整页"),
    CENTER("居中"),
    TOP_LEFT("左上角"),
    TOP_RIGHT("右上角"),
    BOTTOM_LEFT("左下角"),
    BOTTOM_RIGHT("右下角");

    private final String desc;

    StampAlignmentEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
