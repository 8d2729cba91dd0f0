/*
 * Orders strings so that runs of digits compare by numeric value, e.g. "file2" before "file10".
 * compare walks both strings in step, cutting each into alternating digit and non-digit chunks
 * with getChunk and comparing chunk pairs until one differs.
 */
package fr.zenberel.modules.common.utils;

import java.util.Comparator;

public class AlphanumComparator implements Comparator
{

	/**
	 * Returns the longest run starting at marker whose characters are all digits or all
	 * non-digits, like the first one; e.g. "ab12c" at marker 2 gives "12". marker must be below
	 * slength.
	 */
	private final String getChunk(String s, int slength, int marker)
	{
		StringBuilder chunk = new StringBuilder();
		char c = s.charAt(marker);
		chunk.append(c);
		marker++;
		if(isDigit(c))
		{
			while(marker < slength)
			{
				c = s.charAt(marker);
				if(!isDigit(c))
					break;
				chunk.append(c);
				marker++;
			}
		} else
		{
			while(marker < slength)
			{
				c = s.charAt(marker);
				if(isDigit(c))
					break;
				chunk.append(c);
				marker++;
			}
		}
		return chunk.toString();
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		// Non-String arguments compare as equal.
		if(!(o1 instanceof String) || !(o2 instanceof String))
		{
			return 0;
		}
		String s1 = (String) o1;
		String s2 = (String) o2;
		int thisMarker = 0;
		int thatMarker = 0;
		int s1Length = s1.length();
		int s2Length = s2.length();
		while(thisMarker < s1Length && thatMarker < s2Length)
		{
			String thisChunk = getChunk(s1, s1Length, thisMarker);
			thisMarker += thisChunk.length();
			String thatChunk = getChunk(s2, s2Length, thatMarker);
			thatMarker += thatChunk.length();
			int result = 0;
			// A longer digit run is larger, then digits decide: "9" vs "10" gives 1-2 = -1.
			// Leading zeros count, so "007" sorts after "8".
			if(isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0)))
			{
				int thisChunkLength = thisChunk.length();
				result = thisChunkLength - thatChunk.length();
				if(result == 0)
				{
					for(int i = 0; i < thisChunkLength; i++)
					{
						result = thisChunk.charAt(i) - thatChunk.charAt(i);
						if(result != 0)
						{
							return result;
						}
					}

				}
			} else
			{
				result = thisChunk.compareTo(thatChunk);
			}
			if(result != 0)
				return result;
		}

		// When one string runs out first, the shorter sorts first: "a1" vs "a1b" gives 2-3 = -1.
		return s1Length - s2Length;
	}

	private final boolean isDigit(char ch)
	{
		// Only ASCII '0' to '9' count as digits.
		return ch >= 48 && ch <= 57;
	}
}
