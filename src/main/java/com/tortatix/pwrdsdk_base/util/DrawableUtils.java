package com.tortatix.pwrdsdk_base.util;

import androidx.core.content.ContextCompat;

/**
 * getDrawable, getColor and getColorStateList by resource id, as androidx's ContextCompat gives
 * them.
 */
public class DrawableUtils extends ContextCompat {
}
