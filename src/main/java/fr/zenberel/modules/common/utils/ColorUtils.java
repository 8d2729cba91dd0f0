package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

public class ColorUtils
{

	/**
	 * Builds a new color from its hex code or comma separated description
	 *
	 * @param colorString
	 * @return the parsed color, 0 by default (if parametrized color is null or not parsable)
	 */
	public static int parseColor(String colorString)
	{
		return parseColor(colorString, 0);
	}


	/**
	 * Builds a new color from its hex code or comma separated description
	 *
	 * @param colorString
	 * @param defColor
	 * @return the parsed color (or the defaut one if parametrized color is null or not parsable)
	 */
	public static int parseColor(String colorString, int defColor)
	{
		if (colorString==null) return defColor;
		try
		{
			if(colorString.contains(","))
			{
				String[] rgb = colorString.split(",");
				if (rgb.length<3) return defColor;
				int[] intValues = new int[rgb.length];
				for (int i = 0; i < rgb.length; i++)
					intValues[i] = Integer.valueOf(rgb[i]);
				// Channel values outside 0-255 are not rejected here.
				if (intValues.length==3)
					return Color.rgb(intValues[0], intValues[1],intValues[2]);
				else
					return Color.argb(intValues[3],intValues[0], intValues[1],intValues[2]);
			}
			else if(colorString.startsWith("#"))
			{
				return Color.parseColor(colorString);
			}
		}
		catch(Exception e){}
		return defColor;
	}

    public static int parseRGBAColor(String colorString, int defColor)
    {
        if (colorString==null) return defColor;
        // Only 9-character input is treated as #RRGGBBAA; other forms go through parseColor, where
        // 9 characters mean #AARRGGBB.
        if (colorString.startsWith("#") && colorString.length()==9)
        {
            try
            {
                // #RRGGBBAA -> #AARRGGBB
                String hex = "#"+colorString.substring(7,9)+colorString.substring(1,7);
                return Color.parseColor(hex);
            }
            catch(Exception e){}
        }
        return parseColor(colorString, defColor);
    }

    public static int alpha(int color, float p)
    {
		// p should be in 0..1; e.g. 0.5 gives alpha 127.
		return alpha(color,(int)(255*p));
	}

	public static int alpha(int color, int alpha)
	{
		// alpha must be 0..255; higher bits shift out or mix into the result.
		return (alpha << 24) | (0x00ffffff & color);
	}

	public static int colorBrighter(int colorInt, float percent)
	{
		return changeColor(colorInt, percent);
	}

	public static int colorDarker(int colorInt, float percent)
	{
		return changeColor(colorInt, -percent);
	}

	private static int changeColor(int colorInt, float percent)
	{
		// Math.abs is never negative, so only a magnitude above 1 is rejected and returns the
		// color unchanged.
		if ((Math.abs(percent) < 0) || (Math.abs(percent) > 1))
		{
			return colorInt;
		}
		else
		{
			float[] hsv = new float[3];
			Color.colorToHSV(colorInt, hsv);
			// Scales the HSV value (brightness) channel, e.g. 0.5 by +20% gives 0.6. Darkening by
			// 1 gives black, and the value is capped at 1.
			hsv[2] = hsv[2] + (hsv[2] * percent);
			if (hsv[2] > 1)
			{
				hsv[2] = 1;
			}
			return Color.HSVToColor(hsv);
		}
	}

	public static String toHexString(int color)
	{
		// The alpha channel is dropped, e.g. 0x80FF0000 gives "#FF0000".
		String hex = String.format("#%06X", 0xFFFFFF & color);
		return hex;
	}

	public static int getColorFromAttr(Context context, int resIdAttr)
	{
		int color = 0;

		if (context != null)
		{
			TypedValue typedValue = new TypedValue();
			context.getTheme().resolveAttribute(resIdAttr, typedValue, true);
			// data holds a color only if the attribute resolves to a color value. A null context
			// gives 0.
			color = typedValue.data;
		}
		return color;
	}
}
