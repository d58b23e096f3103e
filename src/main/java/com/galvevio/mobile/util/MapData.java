/*
 * addData returns the given map unchanged and never reads context.
 */
package com.galvevio.mobile.util;

import android.content.Context;

import java.util.Map;

public class MapData
{
    public Map<String, String>addData(Map<String, String> map, Context context)
    {
        return map;
    }
}
