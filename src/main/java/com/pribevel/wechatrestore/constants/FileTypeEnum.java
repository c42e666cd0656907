package com.pribevel.wechatrestore.constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Source file types of the conversion abilities, each with the extensions it accepts. The first
 * extension is the one used for the type's icon.
 */
public enum FileTypeEnum {
    WORD("doc", "docx"),
    EXCEL("xls", "xlsx"),
    PPT("ppt", "pptx"),
    PDF("pdf"),
    IMAGE("jpg", "jpeg", "png", "bmp");

    private final List<String> fileExtensions;

    FileTypeEnum(String... fileExtensions) {
        this.fileExtensions = Arrays.asList(fileExtensions);
    }

    /**
     * Extensions without the dot, e.g. "docx".
     */
    public List<String> getFileExtensions() {
        return new ArrayList<>(fileExtensions);
    }

    /**
     * Extensions with the dot, e.g. ".docx".
     */
    public List<String> getFileExtensionWithDot() {
        List<String> list = new ArrayList<>();
        for (String extension : fileExtensions) {
            list.add("." + extension);
        }
        return list;
    }
}
