/*
 * Reader colour themes, each pairing a numeric id with background and text colour resources. byId
 * turns a stored id back into its theme.
 */
package com.pelnoren.audiobook.controller.activity.read;

import com.pelnoren.audiobook.R;

public enum ReadTheme {
    //白
    LIGHT_THEME_1(1, R.color.color_e7e7e7, R.color.color_333333),
    //灰绿#CDDDCD 0A160A
    LIGHT_THEME_2(2, R.color.color_cdddcd, R.color.color_0a160a),
    //米黄
    LIGHT_THEME_3(3, R.color.color_f7e8bc, R.color.color_230b00),
    //淡粉
    LIGHT_THEME_4(4, R.color.color_ffe3df, R.color.color_56322d),
    //黑色
    DARK_THEME(5, R.color.color_222222, R.color.color_666666);

    /**
     * This id is what byId switches on, so a new theme needs a matching case there.
     */
    public int id;
    public int bgColor;
    public int textColor;

    ReadTheme(int id, int bgColor, int textColor) {
        this.id = id;
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    public static ReadTheme byId(int id) {
        // Unknown ids, such as 0 or 9, fall through to default and give LIGHT_THEME_1, the same
        // result as 1.
        switch (id) {
            case 1:
            default:
                return LIGHT_THEME_1;
            case 2:
                return LIGHT_THEME_2;
            case 3:
                return LIGHT_THEME_3;
            case 4:
                return LIGHT_THEME_4;
            case 5:
                return DARK_THEME;
        }
    }


}
