package com.pribevel.wechatrestore.utils;

/**
 * File kinds recognised by their first bytes. Each value is the header in upper-case hex, where
 * '?' stands for any hex digit (e.g. the 4-byte RIFF chunk size of WAV and AVI).
 */
public enum FileType {
    /**
     * getType returns the first value whose header matches, so where headers overlap the earlier
     * one wins. Patterns must use upper-case hex.
     */
    MID("4D546864"),
    MOV("????????6674797071742020"),
    WAV("52494646????????57415645"),
    ASF("3026B2758E66CF11"),
    RM("2E524D46"),
    RAM("2E7261FD"),
    AVI("52494646????????41564920"),
    XLS_DOC("D0CF11E0"),
    DWG("41433130"),
    RTF("7B5C727466"),
    ZIP("504B0304"),
    BMP("424D"),
    GIF("47494638"),
    JPEG("FFD8FF"),
    PNG("89504E47"),
    TIFF("49492A00");

    private final String value;

    FileType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
