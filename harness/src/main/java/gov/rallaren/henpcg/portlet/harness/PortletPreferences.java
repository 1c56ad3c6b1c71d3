package gov.rallaren.henpcg.portlet.harness;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.ReadOnlyException;
import javax.portlet.ValidatorException;

/** An implementation of javax.portlet.PortletPreferences.
 * <p>
 * This implementation follows the command pattern, using the beginAction,
 * beginRender, store, and reset methods. Nothing is stored automatically at
 * the end of the action or rendering phase. A store must be performed or the
 * changes to the preferences will be lost.
 * <p>
 * Copies of the preference data are used and modified. The only way to get
 * updated information is by reading from the abstract storage mechanism after
 * a store. */
public abstract class PortletPreferences
        implements javax.portlet.PortletPreferences, Serializable {
    /**
     * Preference maps start small; HashMap grows them as keys are added.
     */
    private static final int INITIAL_MAP_SIZE = 1;

    private boolean begun;
    private Map currentPrefs;
    /**
     * True while currentPrefs is exactly what readPrefs returned; the first setValue, setValues or
     * reset copies the map and clears this, and only then does store write anything.
     */
    private boolean clean = true;
    /**
     * Set only by beginRender; while true, store throws even when nothing was changed.
     */
    private boolean rendering;

    /** Create a new preferences instance. */
    protected PortletPreferences() {
    }

    /** Read preferences from the persistent store. */
    protected abstract Map readPrefs();

    /** Write preferences to the persistent store. */
    protected abstract void writePrefs(Map prefs);

    /** Read in stored portlet preference data in preparation for making
     * changes in an action. */
    public void beginAction() {
        // Indicate that this class was told to start
        begun = true;
        // Read in the stored preferences.
        currentPrefs = readPrefs();
        // This is a new, clean copy.
        clean = true;
        // There is no need to forbid edits.
        rendering = false;
    }

    /** Read in preference data in preparation for a render. */
    public void beginRender() {
        // Indicate that this class was told to start
        begun = true;
        // Read in the stored preferences, in case the preferences were changed
        // since the action phase.
        currentPrefs = readPrefs();
        // This is a new, clean copy.
        clean = true;
        // Indicate that attempts to store the preferences now indicate an error.
        rendering = true;
    }

    /** Fetch the begun variable. */
    public boolean getBegun() {
        return begun;
    }

    /** Preferences are never read only. */
    public boolean isReadOnly(String key) {
        return false;
    }

    /** Get a preference value. */
    public String getValue(String key, String def) {
        // If no preferences have been read, just say that all values are
        // null.
        if (null == currentPrefs) {
            return null;
        }
        // Get the saved value.
        String[] pref = (String[]) currentPrefs.get(key);
        // If the value does not exist return the default.
        // If the value does exist, return the value.
        if (null != pref && 0 != pref.length) {
            return pref[0];
        } else {
            return def;
        }
    }

    /** Get a set of values. */
    public String[] getValues(String key, String[] def) {
        // If no preferences have been read, just say that all values are
        // null.
        if (null == currentPrefs) {
            return null;
        }
        // Get the saved value.
        String[] pref = (String[]) currentPrefs.get(key);
        // If the value does not exist return the default.
        // If the value does exist, return the value.
        if (null == pref) {
            return def;
        } else {
            return pref;
        }
    }

    /** Set a preference value.
     * <p>
     * setValue does not throw ValidatorException; no validation is done. */
    public void setValue(String key, String value) throws ReadOnlyException {
        // Don't allow edits to read only values.
        if (isReadOnly(key)) {
            throw new ReadOnlyException(
                    "The \""+key+"\" preference is read only.");
        }
        // Don't allow edits to a null key.
        if (null == key) {
            throw new IllegalArgumentException("Key may not be null.");
        }
        beginEdit();
        // A fresh array, as the stored one may be shared with the stored data.
        currentPrefs.put(key, new String[] {value});
    }

    /** Set a set of values.
     * <p>
     * setValues does not throw ValidatorException; no validation is done. */
    public void setValues(String key, String[] value) throws ReadOnlyException {
        // Don't allow edits to read only values.
        if (isReadOnly(key)) {
            throw new ReadOnlyException(
                    "The \""+key+"\" preference is read only.");
        }
        // Don't allow edits to a null key.
        if (null == key) {
            throw new IllegalArgumentException("Key may not be null.");
        }
        beginEdit();
        // Replace the values.
        currentPrefs.put(key, value);
    }

    /** Create a new map if this is the first change since the preferences were read. */
    private void beginEdit() {
        if (clean) {
            if (null == currentPrefs) {
                currentPrefs = new HashMap(INITIAL_MAP_SIZE);
            } else {
                // readPrefs may hand back the store's own map, as TransientPortletPreferences
                // does, so the first edit works on a copy and stored data stays unchanged until
                // store.
                currentPrefs = new HashMap(currentPrefs);
            }
            clean = false;
        }
    }

    /** Fetch a list of all current keys. */
    public Enumeration getNames() {
        return Collections.enumeration(getMap().keySet());
    }

    /** Get an unmodifiable copy of all preferences. */
    public Map getMap() {
        // Returns a snapshot: later edits do not show in it, though the value arrays are the same
        // objects.
        if (null != currentPrefs) {
            return Collections.unmodifiableMap(new HashMap(currentPrefs));
        } else {
            return Collections.unmodifiableMap(new HashMap(0));
        }
    }

    /** Reset a preference by removing it from the current preferences. */
    public void reset(String key) throws ReadOnlyException {
        // Don't allow edits to read only values.
        if (isReadOnly(key)) {
            throw new ReadOnlyException(
                    "The \""+key+"\" preference is read only.");
        }
        // Only remove the preference if the map exists.
        if (null != currentPrefs) {
            beginEdit();
            currentPrefs.remove(key);
        }
    }

    /** Commit data to persistent storage.
     * <p>
     * Data will not be validated.
     */
    public void store() throws java.io.IOException, ValidatorException {
        // The phase check comes first, so a render-phase store fails even with no changes.
        if (rendering) {
            throw new IllegalStateException("Preferences can not be modified " +
                    "in the rendering phase");
        }
        // Store the actual data if the record is not clean.
        if (!clean) {
            writePrefs(currentPrefs);
        }
    }
}
