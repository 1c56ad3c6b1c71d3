package gov.rallaren.henpcg.taglibs.jmxext;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Represents resolved MBeans and their MBeanServers.
 *
 */
public class ResolvedMBeans {
    /**
     * The list keeps the order in which names were added, duplicates included. The map keeps one
     * server per name.
     */
    private Collection mbeans= new LinkedList();
    private Map servers= new HashMap();

    /**
     * Constructor
     */
    ResolvedMBeans() {
        super();
    }

    /**
     * Adds a MBean.
     *
     * @param mbean The found MBean.
     * @param server The MBeanServer that manages the found MBean.
     */
    void addMBean( ObjectName mbean, MBeanServer server) {
        // Both structures are updated together. If the name was already present, the list grows
        // but the map entry is replaced.
        mbeans.add( mbean);
        servers.put( mbean, server);
    }

    /**
     * Gets the resolved MBeans.
     *
     * @return Returns a Collection filled with ObjectName. The collection is
     *      empty when no MBean is found.
     */
    public Collection getMBeans() {
        // Returns the internal list itself, so changes made by a caller change this result.
        return mbeans;
    }

    /**
     * Gets the number of MBeans.
     *
     * @return the number of MBeans found.
     */
    public int size() {
        // Counts duplicates, so it can exceed the number of entries in the server map.
        return mbeans.size();
    }

    /**
     * Gets the MBeanServers that manages the found MBeans.
     *
     * @return Returns the Map of all the MBeanServer from all the found
     *      MBeans. The key is the associated MBeans while the value is the
     *      MBeanServer.
     */
    public Map getServers() {
        // Returns the internal map, not a copy.
        return servers;
    }

    /**
     * Gets the MBeanServer that manages a specified MBean.
     *
     * @return Returns the MBeanServer managing that MBean or null if it cannot
     *      be found for the specified MBeansName.
     */
    public MBeanServer getServer( ObjectName mbean) {
        // Null for a name that was never added.
        return (MBeanServer) servers.get( mbean);
    }
}
