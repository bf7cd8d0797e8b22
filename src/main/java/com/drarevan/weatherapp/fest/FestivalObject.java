/*
 * Carries the result of one festival lookup: a display name plus a drawable id and a font color
 * id, with 0 meaning no resource was found.
 */
package com.drarevan.weatherapp.fest;

//Class for express festival information.
public class FestivalObject {
    private String mFestivalName;
    private int mFontColorId;
    private int mDrawableId;
    
    /**
     * The drawable id comes before the color id in this constructor.
     */
    public FestivalObject(String festivalName, int drawableId, int fontColorResId) {
        mFestivalName = festivalName;
        mDrawableId = drawableId;
        mFontColorId = fontColorResId;
    }
    /**
     * An empty result: no name and both ids 0.
     */
    public FestivalObject() {
        mFestivalName = "";
        mDrawableId = 0;
        mFontColorId = 0;
    }
    public String getFestivalName() {
        return mFestivalName;
    }
    public void setFestivalName(String festivalName) {
        this.mFestivalName = festivalName;
    }
    public int getDrawableId() {
        return mDrawableId;
    }
    public void setDrawableId(int drawableId) {
        this.mDrawableId = drawableId;
    }
    public int getFontColorId() {
        return mFontColorId;
    }
}
