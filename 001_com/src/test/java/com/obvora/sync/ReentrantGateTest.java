package com.obvora.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class ReentrantGateTest {
    /** Tries the entry in another thread, which leaves again if it got in. */
    private static boolean inOtherThread(ReentrantGate gate, java.util.function.BooleanSupplier entry) throws Exception {
        // The thread sets the result, and join makes it visible before it is read.
        AtomicBoolean result = new AtomicBoolean();
        Thread t = new Thread(() -> {
            result.set(entry.getAsBoolean());
            // The gate is left again only when it was entered, so the test's own count stays as it
            // was.
            if (result.get())
                gate.unlock();
        });
        t.start();
        t.join();
        return result.get();
    }

    @Test
    public void sharedByManyExclusiveByOneAndReentrant() throws Exception {
        ReentrantGate gate = new ReentrantGate(2);
        gate.lock();
        // The same thread enters twice and must unlock twice.
        gate.lock();
        // another thread shares it, but can't take it alone while this one holds it
        assertTrue(inOtherThread(gate, gate::tryEnter));
        assertFalse(inOtherThread(gate, gate::tryLockExclusive));
        // the only holder may take it alone, and then take it shared again
        assertTrue(gate.tryLockExclusive());
        gate.lock();
        assertFalse(inOtherThread(gate, gate::tryEnter));
        gate.unlock();
        // Two unlocks undo the shared entry and the exclusive hold, leaving the first two entries.
        gate.unlock();
        // each unlock undoes one entry: the exclusive hold ends first, the shared ones stay
        assertTrue(inOtherThread(gate, gate::tryEnter));
        assertFalse(inOtherThread(gate, gate::tryLockExclusive));
        gate.unlock();
        // Only when every entry is undone can another thread take the gate alone.
        gate.unlock();
        assertTrue(inOtherThread(gate, gate::tryLockExclusive));
    }

    @Test
    public void lockWaitsForTheExclusiveOwnerAndTheNumberOfGatesIsBounded() throws Exception {
        ReentrantGate gate = new ReentrantGate(1);
        gate.lockExclusive();
        StringBuffer order = new StringBuffer();
        Thread t = new Thread(() -> {
            gate.lock();
            order.append("entered");
            gate.unlock();
        });
        t.start();
        // The pause lets t block in lock. "entered" must still come after "released," however long
        // t takes to start.
        Thread.sleep(100);
        order.append("released,");
        gate.unlock();
        t.join();
        assertEquals("released,entered", order.toString());

        gate.lock();
        assertFalse(inOtherThread(gate, gate::tryEnter)); // one gate only
        gate.unlock();
        try {
            // A gate count of zero is refused with IllegalArgumentException.
            new ReentrantGate(0);
            throw new AssertionError("no gate");
        } catch (IllegalArgumentException e) {
        }
    }
}
