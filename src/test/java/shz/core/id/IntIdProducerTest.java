/*
 * Checks an int id producer: ids drawn back to back within one second must strictly increase, and
 * a stored last timestamp ahead of the current second must make the next draw throw.
 */
package shz.core.id;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IntIdProducerTest {

    @Test
    void idsInOneSecondKeepRising() {
        IntIdProducer producer = new IntIdProducer();
        int last = producer.next();
        for (int i = 0; i < 20; i++) {
            int id = producer.next();
            assertTrue(id > last, id + " after " + last);
            last = id;
        }
    }

    @Test
    void aClockSetBackIsRefused() {
        IntIdProducer producer = new IntIdProducer();
        // The stored second lies 100 seconds ahead of now, as a clock set back would leave it.
        producer.setLastTimestamp((int) (System.currentTimeMillis() / 1000) + 100);
        assertThrows(RuntimeException.class, producer::next);
    }
}
