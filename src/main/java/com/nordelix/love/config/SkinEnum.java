/*
 * Enumerates two skins, each with a fixed integer id: PHONE is 0 and PAD is 1.
 */
package com.nordelix.love.config;

public enum SkinEnum {

    PHONE(0), 
    PAD(1);

    private int skinId;

    private SkinEnum(int skinId) {
        this.skinId = skinId;
    }

    public int getSkinId() {
        return skinId;
    }


}
