package com.bravalio.platform.android.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class XinydPictureUtils {
    /** The drawable of that name in the app's resources, or null when there is none. */
    public static Drawable getDrawableFromResource(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getDrawable(id);
    }
}
