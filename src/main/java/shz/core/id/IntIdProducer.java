/*
 * Produces positive int ids from the seconds elapsed since startTimestamp, shifted left by two,
 * with a two-bit sequence in the low bits, so each second holds four ids. When a fifth id is
 * requested within one second, a second is borrowed through adviceSecond. That borrowing is repaid
 * as real time moves ahead. The save hooks are empty and are called whenever the borrowed offset
 * or the last timestamp changes.
 */
package shz.core.id;

import shz.core.Help;

/**
 * IntIdProducer 返回int 每秒最多4个
 *
 */
public class IntIdProducer implements IdProducer<Integer, Object> {
    //起始时间   2020/11/08 00:00:00 (UTC+8)
    protected int startTimestamp = 1604764800;

    //上次时间
    private int lastTimestamp;

    //生成序列
    private int sequence;

    //调整时间
    private int adviceSecond;

    public final void setStartTimestamp(int startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public final void setLastTimestamp(int lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    protected void saveLastTimestamp(int lastTimestamp) {

    }

    public final void setAdviceSecond(int adviceSecond) {
        this.adviceSecond = adviceSecond;
    }

    protected void saveAdviceSecond(int adviceSecond) {

    }

    @Override
    public final synchronized Integer next() {
        int timestamp = (int) (System.currentTimeMillis() / 1000) + adviceSecond;
        //时间比上次小,机器可能发生时间回拨
        int delta = timestamp - lastTimestamp;
        // A clock earlier than the last issued second throws, and no id is produced.
        if (delta < 0)
            throw new RuntimeException(Help.format("时钟回拨:%d秒", lastTimestamp - timestamp));
        if (delta == 0) {//还是上一秒,序列递增
            // The sequence cycles 0 to 3, and a wrap back to 0 is the fifth request in the second,
            // so the id moves into the next second.
            sequence = (sequence + 1) & 3;
            //同一秒生成id超过4个，调整时间，进入下一秒
            if (sequence == 0) {
                timestamp = timestamp + 1;
                adviceSecond = adviceSecond + 1;
                saveAdviceSecond(adviceSecond);
                saveLastTimestamp(timestamp);
            }
        } else {//新的一秒，序列初始化
            sequence = 0;
            //调整时间未归零,通过时间流速快来抹平
            if (adviceSecond > 0) {
                // The debt shrinks by the seconds that really passed, e.g. adviceSecond 2 and
                // delta 3 gives max(0, 2 - 3 + 1) = 0, then the timestamp is recomputed from the
                // clock.
                adviceSecond = Math.max(0, adviceSecond - delta + 1);

                timestamp = (int) (System.currentTimeMillis() / 1000) + adviceSecond;
                saveAdviceSecond(adviceSecond);
            }
            saveLastTimestamp(timestamp);
        }
        lastTimestamp = timestamp;
        //ID偏移组合生成最终的ID(去除符号位,为正数)，并返回
        return (((timestamp - startTimestamp) << 2) & 0x7FFFFFFF) | sequence;
    }

    @Override
    public final Object analyze(Integer integer) {
        // Ids are not decoded; this always returns null.
        return null;
    }
}
