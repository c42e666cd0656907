package com.pribevel.wechatrestore.constants;

/**
 * Products a user can buy. The number is what the server uses for the product type.
 */
public enum ProductTypeEnum {
    UNKOWN(0, "未知"),
    TYPE_OCR_COMMON(1, "文字识别会员"),
    TYPE_DOC_CONVERT_VIP(2, "文档转换会员"),
    TYPE_ZIXUN(3, "咨询服务"),
    TYPE_VOICE_RECOVER(4, "语音恢复服务"),
    TYPE_FILE_RECOVER(5, "文档恢复服务"),
    TYPE_VIDEO_RECOVER(6, "视频恢复服务"),
    TYPE_IMAGE_RECOVER(7, "图片恢复服务");

    private final int typeno;
    private final String typeDesc;

    ProductTypeEnum(int typeno, String typeDesc) {
        this.typeno = typeno;
        this.typeDesc = typeDesc;
    }

    public int getTypeno() {
        return typeno;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    /**
     * The product type with the given number, or UNKOWN when no type has it.
     */
    public static ProductTypeEnum valueOfNo(int typeno) {
        for (ProductTypeEnum type : values()) {
            if (type.typeno == typeno) {
                return type;
            }
        }
        return UNKOWN;
    }
}
