/*
 * Converts between a long amount held in minor units with DOT = 2 decimal places and its decimal
 * text, e.g. 1250 and "12.50". fromString also accepts a comma separator and an E exponent, and
 * returns 0 for any text it cannot parse.
 */
package ru.valrilix.utils;

public class MoneyParser {
	
	public static final int DOT = 2;
	
	/**
	 * Returns 10 to the power DOT, i.e. 100.
	 */
	public static int muls() {
		int x = 1;
		for (int i = DOT; i > 0 ; i--)
			x *= 10;
		return x;
	}
	
	public static String toString(long money) {
		return toString(money, true);
	}

	public static String toString(long money, boolean hideLastZeros) {
		StringBuffer sb = new StringBuffer();
		sb.append(money);
		
		boolean negative = money < 0;
		int DOTEQ = negative ? 1 : 0;
		
		// pad with leading zeros so there is at least one digit before the dot
		while (sb.length() < (DOT + 1 + DOTEQ)) 
			sb.insert(DOTEQ, '0');
		int i = sb.length();
		// The dot goes DOT places from the end: 5 becomes "005" and then "0.05"; -5 becomes "-005"
		// and then "-0.05", with DOTEQ keeping the padding after the sign.
		sb.insert(i - DOT, '.');
		
		// Only whole amounts lose their fraction: 300 gives "3.00", and deleting from the dot
		// onward leaves "3".
		if (hideLastZeros && (money % muls() == 0))
			sb.delete(i - DOT, sb.length());
		
		return sb.toString();
	}
	
	public static long fromString(String str) {
		long result = 0;
		try  {
			int expPos = -1;
			int power = 0;
			
			expPos = str.indexOf("E");
			if (expPos == -1) expPos = str.indexOf("e");
			if (expPos != -1) {
				try {
					power = Integer.parseInt(str.substring(expPos+1));
				}
				catch (Exception e) {}
			}
			
			StringBuffer sb = new StringBuffer(str);
			for (int i = 0; i < DOT; i++)
				sb.append('0');
			
			int dot = str.indexOf('.');
			if (dot == -1) dot = str.indexOf(',');

			if (dot != -1) {
				// For "1.5E2", power is 2 and dot is 1. Removing the dot shifts E one place left,
				// hence expPos-1, which leaves "15"; this is padded and cut at 3+DOT to "15000".
				// Extra fraction digits are cut off, not rounded.
				sb.deleteCharAt(dot); 
				dot += power;
				if (expPos != -1) sb.delete(expPos-1, sb.length());
				while (sb.length() < dot + DOT) sb.append('0');
				sb.setLength(dot+DOT); // без дробной части 
			}
			else {

				if (expPos != -1) sb.delete(expPos, sb.length());
				if (power != 0) {
					dot = sb.length() + power;
					while (sb.length() < dot + DOT) sb.append('0');
					sb.setLength(dot + DOT); // без дробной части
				}
			}
			
			result = Long.parseLong(sb.toString());
		}
		catch (Exception e) {
		}
		return result;
	}

}
