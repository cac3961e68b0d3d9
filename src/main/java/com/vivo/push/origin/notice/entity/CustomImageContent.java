/*
 * Pairs an image type number with an image path and has no setters; every constructor call shown
 * in these files passes a non-empty path.
 */
package com.vivo.push.origin.notice.entity;

import com.vivo.vivoannotations.NoPorGuard;

@NoPorGuard
public class CustomImageContent {
    private String mImgPath;
    private int mImgType;

    public CustomImageContent(int imgType, String imgPath) {
        this.mImgType = imgType;
        this.mImgPath = imgPath;
    }

    public String getImgPath() {
        return this.mImgPath;
    }

    public int getImgType() {
        return this.mImgType;
    }
}
