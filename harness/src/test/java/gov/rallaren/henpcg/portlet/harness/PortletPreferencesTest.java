/*
 * Checks the base preferences class through a subclass that keeps its storage in a map and counts
 * writes. Edits in the action phase change a working copy, store writes that copy only after a
 * change, and the render phase rejects store.
 */
package gov.rallaren.henpcg.portlet.harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PortletPreferencesTest {
    /**
     * readPrefs and writePrefs are the storage hooks; writePrefs copies the map, so later edits to
     * the working copy do not alter stored.
     */
    private static class Counting extends PortletPreferences {
        Map stored = new HashMap();
        int writes;

        protected Map readPrefs() {
            return stored;
        }

        protected void writePrefs(Map prefs) {
            writes++;
            stored = new HashMap(prefs);
        }
    }

    @Test
    public void editsWorkOnACopyThatStoreWritesOnlyAfterAChange() throws Exception {
        Counting prefs = new Counting();
        prefs.stored.put("a", new String[] {"1"});
        prefs.stored.put("b", new String[] {"2"});
        prefs.beginAction();
        // Nothing has been edited yet, so store writes nothing.
        prefs.store();
        assertEquals(0, prefs.writes);

        prefs.setValue("a", "3");
        prefs.reset("b");
        // Before store, the edits have not touched stored: a is still 1 and b is still there.
        assertEquals("1", ((String[]) prefs.stored.get("a"))[0]);
        assertEquals(2, prefs.stored.size());
        // reset removed b from the working copy, so getValue returns the default and getNames
        // lists only a.
        assertNull(prefs.getValue("b", null));
        assertEquals(Collections.singletonList("a"), Collections.list(prefs.getNames()));

        prefs.store();
        assertEquals(1, prefs.writes);
        // The write replaced the stored map with the working copy, which drops b and keeps a as 3.
        assertEquals(Collections.singleton("a"), prefs.stored.keySet());
        assertEquals("3", ((String[]) prefs.stored.get("a"))[0]);
    }

    @Test
    public void storeThrowsInTheRenderPhase() throws Exception {
        Counting prefs = new Counting();
        prefs.beginRender();
        try {
            prefs.store();
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
