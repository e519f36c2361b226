/*
 * getExchangeRate finds the rate from a row's currency to its local currency and stores it on the
 * row as exrate. It keeps each currency pair's result in the map the caller passes in.
 * calcLocalValue multiplies a field by the stored exrate and rounds the result to the local
 * currency's precision.
 */
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

// Exchange rate from a row's currency to its local currency.
public class SrcExchangeRateUtils {

	// Rate kept on the row as "exrate"; null (and the pair noted in messages) when missing.
	public static BigDecimal getExchangeRate(DynamicObject row, StringBuilder messages, Map<String, Object> cache) {
		long from = row.getLong("currency.id");
		long to = row.getLong("loccurr.id");
		BigDecimal rate;
		// When both currencies are the same, the rate is 1 and no lookup is made.
		if (from == to) {
			rate = BigDecimal.ONE;
		} else {
			// Currency ids 1 and 7 give the key "1_7". The reverse direction, "7_1", is a separate
			// entry.
			String key = from + "_" + to;
			// containsKey is used instead of a null check on get, so a pair cached with a null
			// rate is neither queried nor reported again.
			if (cache.containsKey(key)) {
				rate = (BigDecimal) cache.get(key);
			} else {
				QFilter filter = new QFilter("currency", "=", from).and("tocurrency", "=", to);
				DynamicObject rateObj = QueryServiceHelper.queryOne("bd_exrate", "rate", filter.toArray());
				rate = rateObj == null ? null : rateObj.getBigDecimal("rate");
				cache.put(key, rate);
				// Each missing pair is appended once per cache as "FROM-TO;", using currency
				// numbers.
				if (rate == null) {
					messages.append(currencyNumber(row, "currency", from)).append('-')
							.append(currencyNumber(row, "loccurr", to)).append(';');
				}
			}
		}
		// A null rate leaves any exrate already on the row unchanged.
		if (rate != null) {
			row.set("exrate", rate);
		}
		return rate;
	}

	// Local value of field, at the local currency's precision.
	public static BigDecimal calcLocalValue(DynamicObject row, String field, String precisionKey) {
		// With a field value of 10.123, an exrate of 6.5 and a precision of 2, the product 65.7995
		// rounds HALF_UP to 65.80.
		return row.getBigDecimal(field).multiply(row.getBigDecimal("exrate"))
				.setScale(row.getInt("loccurr." + precisionKey), RoundingMode.HALF_UP);
	}

	private static String currencyNumber(DynamicObject row, String prop, long id) {
		String number = row.getString(prop + ".number");
		// Without a number on the row, the currency record is loaded. If that record is missing
		// too, the id itself is used as the label.
		if (number == null || number.isEmpty()) {
			DynamicObject currency = BusinessDataServiceHelper.loadSingle(id, "bd_currency");
			number = currency == null ? String.valueOf(id) : currency.getString("number");
		}
		return number;
	}
}
