/*
 * Holds the default zone's offset, taken once at class load, so later daylight-saving changes in
 * that zone are not reflected.
 */
package shz.core;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;

public final class TimeHelp {
    private TimeHelp() {
        throw new IllegalStateException();
    }

    /**
     * 系统默认时区当前的偏移
     */
    public static final ZoneOffset ZONE_OFFSET = ZoneId.systemDefault().getRules().getOffset(Instant.now());
}
