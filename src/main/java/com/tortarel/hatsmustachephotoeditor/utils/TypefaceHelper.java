/*
 * Creates each asset font on its first request and hands the same Typeface object to every later
 * caller that asks for that name.
 */
package com.tortarel.hatsmustachephotoeditor.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/** Loads the fonts shipped as assets/fonts/NAME.ttf, each once. */
public class TypefaceHelper {
    /**
     * Static, so its entries live as long as the process and are shared by all callers; the
     * Context is used only on a first load.
     */
    private static final HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface getTypeface(Context context, String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            cache.put(name, typeface);
        }
        return typeface;
    }
}
