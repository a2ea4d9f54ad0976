package tools;

import java.util.concurrent.TimeUnit;

public class TimeUtil {
    /** Play refunds a purchase that is not acknowledged within three days. */
    public static final long ORDER_LIFETIME = TimeUnit.DAYS.toMillis(3);

    public static boolean isExpired(long orderTime) {
        return System.currentTimeMillis() - orderTime > ORDER_LIFETIME;
    }
}
