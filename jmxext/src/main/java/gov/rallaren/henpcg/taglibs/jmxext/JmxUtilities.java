package gov.rallaren.henpcg.taglibs.jmxext;

import java.util.Hashtable;
import java.util.Map;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Extra utilities to manipulate JMX objects.
 */
public class JmxUtilities 
{
    private JmxUtilities()
    {
        // Throwing here also blocks reflective instantiation, not just ordinary calls.
        throw new RuntimeException(this.getClass() +
        "is a Utility class and" + "should not be instantiated.");
    }

    /**
     * Return a new ObjectName with the <code>key</code> equal to
     * <code>value</code>.
     * @throws MalformedObjectNameException when <code>on</code> doesn't 
     * represent a valid JMX ObjectName.
     * @throws IllegalArgumentException If <code>key</code> is not one
     * of the member key value pairs which define <code>on</code>.
     */
    public static ObjectName transformName(String on, String key, String value) 
        throws MalformedObjectNameException {
        return transformName(new ObjectName(on), key, value);
    }

    /**
     * Return a new ObjectName with the <code>key</code> equal to
     * <code>value</code>.
     * @throws IllegalArgumentException If <code>key</code> is not one
     * of the member key value pairs which define <code>on</code>, or
     * <code>value</code> cannot form a valid ObjectName.
     */
    public static ObjectName transformName(ObjectName on, String key, String value)
    {
        Map keys = on.getKeyPropertyList();
        String oldValue = (String) keys.get(key);
        // A key that is absent from the name is rejected here.
        if (null == oldValue) { 
            throw new IllegalArgumentException("key is not in the original ObjectName");
        }
        if (oldValue.equals(value)) {
            // The same instance is returned, not a copy, when nothing changes.
            return on;
        }
        // The key list is copied so the original name is left untouched.
        Hashtable newKeys = new Hashtable(keys);
        newKeys.put(key, value);

        try {
            return new ObjectName(on.getDomain(), newKeys);
        } catch (Exception e) {
            // The new value cannot form a valid ObjectName.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
