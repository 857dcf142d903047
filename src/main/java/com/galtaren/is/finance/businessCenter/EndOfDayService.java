package com.galtaren.is.finance.businessCenter;

import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;

/**
 * Business date services.
 */
public class EndOfDayService {

    /** custom field of a rate basis giving its spot lag in business days */
    public static final String SPOT_LAG = "SpotLag";
    /** spot lag of a rate basis without that field (the usual T+2) */
    public static final int DEFAULT_SPOT_LAG = 2;

    /**
     * @return the spot value date of the rate basis: the trade date (a UTC date) plus the spot
     *         lag in business days, weekends skipped
     */
    public static IdcDate getValueDate(FXRateBasis fxRateBasis, IdcDate tradeDate) {
        Object lag = fxRateBasis.getCustomFieldValue(SPOT_LAG);
        // Only a Number counts. A missing field, or text such as "1", falls back to 2. intValue
        // truncates fractions, so 1.9 gives 1.
        int spotLag = lag instanceof Number ? ((Number) lag).intValue() : DEFAULT_SPOT_LAG;
        LocalDate date = tradeDate.asJdkDate().toInstant().atZone(ZoneOffset.UTC).toLocalDate();
        // Example: Friday with lag 2 gives Tuesday (Monday, Tuesday). A lag of 0 or less returns
        // the trade date itself, even on a weekend. Holidays are not skipped.
        for (int days = 0; days < spotLag; ) {
            date = date.plusDays(1);
            if (date.getDayOfWeek() != DayOfWeek.SATURDAY && date.getDayOfWeek() != DayOfWeek.SUNDAY) {
                days++;
            }
        }
        return DateTimeFactory.newDate(Date.from(date.atStartOfDay(ZoneOffset.UTC).toInstant()));
    }
}
