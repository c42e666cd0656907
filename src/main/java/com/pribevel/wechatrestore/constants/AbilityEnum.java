package com.pribevel.wechatrestore.constants;

/**
 * What the server can do with an uploaded file: the screen title, the accepted source type and the
 * product that unlocks it. The name is sent to the server as the ability; abilities whose result is
 * a zip of page images end in TO_IMAGE.
 */
public enum AbilityEnum {
    WORD_TO_PDF("word转pdf", FileTypeEnum.WORD, ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    EXCEL_TO_PDF("excel转pdf", FileTypeEnum.EXCEL, ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    PPT_TO_PDF("ppt转pdf", FileTypeEnum.PPT, ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    IMAGE_TO_PDF("图片转pdf", FileTypeEnum.IMAGE, ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    PDF_TO_WORD("pdf转word", FileTypeEnum.PDF, ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    PDF_TO_EXCEL("pdf转excel", FileTypeEnum.PDF, ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    PDF_TO_PPT("pdf转ppt", FileTypeEnum.PDF, ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    PDF_TO_IMAGE("pdf转图片", FileTypeEnum.PDF, ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    PDF_TO_TIFF("pdf转tiff", FileTypeEnum.PDF, ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    WORD_TO_IMAGE("word转图片", FileTypeEnum.WORD, ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    EXCEL_TO_IMAGE("excel转图片", FileTypeEnum.EXCEL, ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    PPT_TO_IMAGE("ppt转图片", FileTypeEnum.PPT, ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    PDF_ADD_WATER("pdf加水印", FileTypeEnum.PDF, ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    OCR_COMMON("图片文字识别", FileTypeEnum.IMAGE, ProductTypeEnum.TYPE_OCR_COMMON),
    OCR_COMMON_TEXT("通用文字识别", FileTypeEnum.IMAGE, ProductTypeEnum.TYPE_OCR_COMMON);

    private final String desc;
    private final FileTypeEnum srcFileType;
    private final ProductTypeEnum productType;

    AbilityEnum(String desc, FileTypeEnum srcFileType, ProductTypeEnum productType) {
        this.desc = desc;
        this.srcFileType = srcFileType;
        this.productType = productType;
    }

    public String getDesc() {
        return desc;
    }

    public FileTypeEnum getSrcFileType() {
        return srcFileType;
    }

    public ProductTypeEnum getProductType() {
        return productType;
    }
}
