/*
 * Compares a quoted price with a reference price according to a tendency code and, when the price
 * lies on the wrong side, appends one localized line about the row to the caller's builder. The
 * same builder is returned so checks can be chained. verifyLimitPrice compares against a limit
 * price and verifyTendency against an earlier price; both use isOut for the comparison and
 * appendLine for the text.
 */
package kd.scm.pds.common.vie;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

// Quote tendency checks; offending rows are appended to the builder.
public class PdsVieHelper {

	// Limit check: tendency "1" rejects a price above the limit, "2" one below it.
	public static StringBuilder verifyLimitPrice(StringBuilder builder, String taxtype, String tendency,
			DynamicObject row, BigDecimal price, BigDecimal limitPrice, int precision) {
		// A limit of zero or less counts as no limit, so nothing is appended. For example,
		// tendency "1" with price 12 and limit 10 appends a line, while the same price with limit
		// 0 appends nothing.
		if (limitPrice.compareTo(BigDecimal.ZERO) > 0 && isOut(tendency, price, limitPrice)) {
			appendLine(builder, row, price, limitPrice, precision);
		}
		return builder;
	}

	// Tendency check against the best earlier price.
	public static StringBuilder verifyTendency(StringBuilder sb, String taxtype, String tendency, DynamicObject row,
			BigDecimal hisPrice, BigDecimal price, int precision) {
		// Unlike the limit check, there is no zero guard here, so a reference of 0 with tendency
		// "1" flags any positive price.
		if (isOut(tendency, price, hisPrice)) {
			appendLine(sb, row, price, hisPrice, precision);
		}
		return sb;
	}

	private static boolean isOut(String tendency, BigDecimal price, BigDecimal ref) {
		// Any tendency other than "1" or "2" never counts as out. A price equal to the reference
		// never counts as out either, because compareTo ignores scale: with tendency "2", 8
		// against 10 is out, while 10.00 against 10 is not.
		return ("1".equals(tendency) && price.compareTo(ref) > 0) || ("2".equals(tendency) && price.compareTo(ref) < 0);
	}

	private static void appendLine(StringBuilder sb, DynamicObject row, BigDecimal price, BigDecimal ref,
			int precision) {
		// Both prices are rounded half-up to the given precision for display only; the comparison
		// used the unrounded values. For example, precision 2 shows 2.005 as 2.01, and
		// toPlainString avoids exponent notation.
		sb.append(String.format(ResManager.loadKDString("Row %1$s %2$s: quote %3$s, reference %4$s;",
				"PdsVieHelper_0", "scm-pds-common"), row.getString("purlistseq"), row.getString("materialnane"),
				price.setScale(precision, RoundingMode.HALF_UP).toPlainString(),
				ref.setScale(precision, RoundingMode.HALF_UP).toPlainString())).append('\n');
	}
}
