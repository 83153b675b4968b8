/*
 * Checks that MockAppException formats its message only when it is given arguments, so a bare "%"
 * in a message with no arguments stays as written.
 */
package com.torvovio.mockapp.core.ex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MockAppExceptionTest {

    @Test
    public void formatsItsArgumentsIntoTheMessageOnlyWhenGivenSome() {
        assertEquals("Can't find p1 / 3", new MockAppException("Can't find %s / %d", "p1", 3).getMessage());
        assertEquals("100%", new MockAppException("100%").getMessage());
    }
}
