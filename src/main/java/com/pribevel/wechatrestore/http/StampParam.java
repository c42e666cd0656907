package com.pribevel.wechatrestore.http;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Text watermark settings for PDF_ADD_WATER. A new instance holds the defaults: red "水印" at
 * opacity 0.8, rotated 45 degrees, repeated over the whole page.
 */
public class StampParam implements Parcelable {
    /**
     * Each colour channel goes from 0 to 255. The default 255, 0, 0 is pure red.
     */
    private int fontColorR = 255;
    private int fontColorG = 0;
    private int fontColorB = 0;
    private float textSize = 30;
    private float horizontalSpace = 50;
    private float verticalSpace = 50;
    private float margin = 20;
    /**
     * A double, unlike the float fields, so it must be written with writeDouble and read with
     * readDouble.
     */
    private double opacity = 0.8;
    private float rotate = 45;
    private StampAlignmentEnum alignment = StampAlignmentEnum.FULL_PAGE;
    private String content = "水印";

    public StampParam() {
    }

    /**
     * Fields must be read in exactly the order and with the types that writeToParcel writes them.
     * A new field has to be added at the same position in both methods.
     */
    protected StampParam(Parcel in) {
        fontColorR = in.readInt();
        fontColorG = in.readInt();
        fontColorB = in.readInt();
        textSize = in.readFloat();
        horizontalSpace = in.readFloat();
        verticalSpace = in.readFloat();
        margin = in.readFloat();
        opacity = in.readDouble();
        rotate = in.readFloat();
        // valueOf throws on a name it does not know. alignment.name() in writeToParcel throws if
        // alignment is null, so alignment must never be null.
        alignment = StampAlignmentEnum.valueOf(in.readString());
        // A null content is carried through the parcel as null.
        content = in.readString();
    }

    public static final Creator<StampParam> CREATOR = new Creator<StampParam>() {
        @Override
        public StampParam createFromParcel(Parcel in) {
            return new StampParam(in);
        }

        @Override
        public StampParam[] newArray(int size) {
            return new StampParam[size];
        }
    };

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fontColorR);
        dest.writeInt(fontColorG);
        dest.writeInt(fontColorB);
        dest.writeFloat(textSize);
        dest.writeFloat(horizontalSpace);
        dest.writeFloat(verticalSpace);
        dest.writeFloat(margin);
        dest.writeDouble(opacity);
        dest.writeFloat(rotate);
        // Written by name rather than ordinal, so reordering the constants keeps parcels readable.
        dest.writeString(alignment.name());
        dest.writeString(content);
    }

    public int getFontColorR() {
        return fontColorR;
    }

    public void setFontColorR(int fontColorR) {
        this.fontColorR = fontColorR;
    }

    public int getFontColorG() {
        return fontColorG;
    }

    public void setFontColorG(int fontColorG) {
        this.fontColorG = fontColorG;
    }

    public int getFontColorB() {
        return fontColorB;
    }

    public void setFontColorB(int fontColorB) {
        this.fontColorB = fontColorB;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getHorizontalSpace() {
        return horizontalSpace;
    }

    public void setHorizontalSpace(float horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
    }

    public float getVerticalSpace() {
        return verticalSpace;
    }

    public void setVerticalSpace(float verticalSpace) {
        this.verticalSpace = verticalSpace;
    }

    public float getMargin() {
        return margin;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    public double getOpacity() {
        return opacity;
    }

    public void setOpacity(double opacity) {
        this.opacity = opacity;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public StampAlignmentEnum getAlignment() {
        return alignment;
    }

    public void setAlignment(StampAlignmentEnum alignment) {
        this.alignment = alignment;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
