/*
 * Builds the list of seven effects, numbered 1 to 7 in order. Each entry joins the effect string,
 * effect_icon drawable, effect_icon_blur drawable and effect_color resource of the same number.
 */
package app.util;

import free.mediaplayer.hd.video.player.R;

import java.util.ArrayList;
import java.util.List;

import effect.EffectItem;

public class EffectItems {

    public static List<EffectItem> buildEffects() {
        // A new list is made on each call, so a caller can change it without affecting later
        // calls.
        List<EffectItem> items = new ArrayList<>();
        items.add(new EffectItem(R.string.effect_1, R.drawable.effect_icon_1, R.drawable.effect_icon_blur_1, R.color.effect_color_1));
        items.add(new EffectItem(R.string.effect_2, R.drawable.effect_icon_2, R.drawable.effect_icon_blur_2, R.color.effect_color_2));
        items.add(new EffectItem(R.string.effect_3, R.drawable.effect_icon_3, R.drawable.effect_icon_blur_3, R.color.effect_color_3));
        items.add(new EffectItem(R.string.effect_4, R.drawable.effect_icon_4, R.drawable.effect_icon_blur_4, R.color.effect_color_4));
        items.add(new EffectItem(R.string.effect_5, R.drawable.effect_icon_5, R.drawable.effect_icon_blur_5, R.color.effect_color_5));
        items.add(new EffectItem(R.string.effect_6, R.drawable.effect_icon_6, R.drawable.effect_icon_blur_6, R.color.effect_color_6));
        items.add(new EffectItem(R.string.effect_7, R.drawable.effect_icon_7, R.drawable.effect_icon_blur_7, R.color.effect_color_7));
        return items;
    }

}
