package gov.rallaren.henpcg.portlet.harness;

import java.util.HashMap;
import java.util.Map;

/** An implementation of PortletPreferences that does not persist to disk.
 * <p>
 * There are no parameters passed in as there would be in a more complex
 * implementations. There are no accessors provided for the preferences stored
 * in this class. */
public class TransientPortletPreferences
        extends PortletPreferences {
    private static final int INITIAL_MAP_SIZE = 1;

    private Map storedPrefs = new HashMap(INITIAL_MAP_SIZE);

    TransientPortletPreferences() {
    }

    protected Map readPrefs() {
        // Returns the stored map itself; the base class copies it before its first edit.
        return storedPrefs;
    }

    protected void writePrefs(Map current) {
        // Copied, so edits to the working map after a store do not reach storedPrefs until the
        // next store.
        storedPrefs = new HashMap(current);
    }
}
