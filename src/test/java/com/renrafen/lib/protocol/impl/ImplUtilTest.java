/*
 * Expects ImplUtil.getInstance to give an EngineImpl for the abstract Engine even though its
 * constructor is private, to return that same object on a second call, and to return null for
 * Orphan, which has no subclass here.
 */
package com.renrafen.lib.protocol.impl;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImplUtilTest {

    public abstract static class Engine {
    }

    static class EngineImpl extends Engine {
        private EngineImpl() {
        }
    }

    public abstract static class Orphan {
    }

    @Test
    public void oneInstancePerClassThroughPrivateConstructor() {
        Engine engine = ImplUtil.getInstance(Engine.class);
        assertTrue(engine instanceof EngineImpl);
        assertSame(engine, ImplUtil.getInstance(Engine.class));
        assertNull(ImplUtil.getInstance(Orphan.class));
    }
}
