package com.eltevio.dgc.util.format;

import java.math.BigDecimal;

/**
 * A wallet sum as the wallet cards show it: type 2 is money, in yuan with two decimals; any other
 * type is points, a whole number followed by the currency's name.
 */
public class WalletFormat {

	public static String showMoneyType(int type, String sum, String name) {
		BigDecimal value;
		try {
			value = new BigDecimal(sum == null ? "0" : sum.trim());
		} catch (NumberFormatException e) {
			value = BigDecimal.ZERO;
		}
		if (type == 2) {
			return "¥" + value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		}
		return value.setScale(0, BigDecimal.ROUND_DOWN).toPlainString() + (name == null ? "" : name);
	}
}
