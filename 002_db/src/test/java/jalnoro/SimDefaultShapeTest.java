/*
 * Checks that compareTo orders two shapes by z even when their z values differ by less than one.
 */
package jalnoro;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SimDefaultShapeTest {

    @Test
    public void shapesLessThanOneApartInZStillOrder() {
        DefaultShape low = new DefaultShape(new Pointer(0, 0, 0.2f));
        DefaultShape high = new DefaultShape(new Pointer(0, 0, 0.7f));
        assertTrue(low.compareTo(high) < 0);
        assertTrue(high.compareTo(low) > 0);
    }
}
