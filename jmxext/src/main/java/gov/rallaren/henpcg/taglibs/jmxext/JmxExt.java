package gov.rallaren.henpcg.taglibs.jmxext;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.jboss.mx.remoting.MBeanServerLocator;
import org.jboss.remoting.network.NetworkInstance;
import org.jboss.remoting.network.NetworkRegistryFinder;

/**
 * The JmxExt class extends JMX with MBeans resolution and ObjectName
 * manipulation methods.
 *
 */
public class JmxExt {
    /**
     * The constructor is private because this class is only a set of static
     * methods.
     */
    private JmxExt() {
        // This constructor is purposely not public.
        throw new RuntimeException( this.getClass() + "is a Utility class and" +
                                    "should not be instantiated.");
    }

    /**
     * Finds the MBeanServers of this JVM and, if requested, the remote ones.
     *
     * @param global true if remote servers must be searched. Searching remote
     *      servers require JBoss.
     * @return A java.util.Iterator on a MBeanServer.
     */
    private static Iterator findServers( boolean global)
            throws JmxExtException {
        // Get all MBeanServer in this JVM
        List servers = MBeanServerFactory.findMBeanServer(null);

        // Remote search is best effort: without the JBoss remoting classes only the servers of
        // this JVM are returned, and no error is raised.
        if ( global ) {
            try {
                /* The classes used here may be absent, so we must be sure
                * that they are present before loading them.
                */
                // Check for NetworkInstance
                JmxExt.class.getClassLoader().loadClass(
                    "org.jboss.remoting.network.NetworkInstance");

                // Check for MBeanServerLocator
                JmxExt.class.getClassLoader().loadClass(
                    "org.jboss.mx.remoting.MBeanServerLocator");

                // Remote servers are gathered in a separate list and appended after the loop,
                // because adding to servers while iterating it would throw
                // ConcurrentModificationException.
                List remoteServers= new LinkedList();
                Iterator serverIterator= servers.iterator();
                while ( serverIterator.hasNext()) {
                    MBeanServer nextServer= (MBeanServer) serverIterator.next();
                    // Each local server may expose its own network registry, so the same remote
                    // server can be added more than once.
                    remoteServers.addAll( findRemoteServers( nextServer));
                }
                servers.addAll( remoteServers);
            } catch (ClassNotFoundException e) {
                // The proper classes are absent. Pass quietly.
            }
        }

        return servers.iterator();
    }

    /**
     * Find all remote MBeanServer from a MBeanServer.
     *
     * @param server a MBeanServer whose remote MBeanServers are to be found.
     * @return A java.util.List filled with a remote MBeanSever.
     */
    private static List findRemoteServers( MBeanServer server)
            throws JmxExtException {
        // Stays empty when the server has no network registry.
        List result= new LinkedList();

        // Get the NetworkRegistry
        ObjectName networkRegistry= NetworkRegistryFinder.find( server);

        // Check if it is present
        if (null != networkRegistry) {
            // Get the remote servers
            NetworkInstance[] remoteServers= new NetworkInstance[0];
            // All four JMX failures are wrapped in JmxExtException so callers handle a single
            // checked type.
            try {
                remoteServers= (NetworkInstance[])
                    server.getAttribute( networkRegistry, "Servers");
            } catch (MBeanException e) {
                throw new JmxExtException( e);
            } catch (AttributeNotFoundException e) {
                throw new JmxExtException( e);
            } catch (InstanceNotFoundException e) {
                throw new JmxExtException( e);
            } catch (ReflectionException e) {
                throw new JmxExtException( e);
            }

            // Lookup for each found MBeanServers
            int remoteCount= remoteServers.length;
            // One locator per registered identity. An empty Servers array adds nothing.
            for ( int i= 0; remoteCount != i; i++) {
                MBeanServerLocator remoteMBeanServerLocator=
                        new MBeanServerLocator( remoteServers[ i].getIdentity());
                result.add( remoteMBeanServerLocator.getMBeanServer());
            }
        }

        return result;
    }

    /**
     * Resolves a MBean. Use default values.
     *
     * @param bundle the resource bundle used by this MBean.
     * @param beanKey The base used to associate a key in the resource bundle.
     */
    public static ResolvedMBean resolveMBean( String bundle, String beanKey)
            throws JmxExtException {
        // Defaults: global search, no prefix, no domain key.
        return resolveMBean( bundle, beanKey, true, null, null);
    }

    /**
     * Resolves a MBean. Use default values.
     *
     * @param bundle the resource bundle used by this MBean.
     * @param beanKey The base used to associate a key in the resource bundle.
     * @param prefix An optional prefix appened to the key used in the resource
     *      bundle.
     */
    public static ResolvedMBean resolveMBean( String bundle, String beanKey,
                                              String prefix)
            throws JmxExtException {
        return resolveMBean( bundle, beanKey, true, prefix, null);
    }

    /**
     * Resolves a MBean.
     *
     * @param bundle the resource bundle used by this MBean.
     * @param beanKey The base used to associate a key in the resource bundle.
     * @param global true if all servers are used in the lookup. Only JBoss
     *      servers are concerned.
     * @param prefix An optional prefix appened to the key used in the resource
     *      bundle.
     * @param domainKey An optional MBean domain used to narrow the MBeans that
     *      are searched for. If it is specified, the final ObjectName used for
     *      the lookup is composed of <domain>:<MBean value>
     */
    public static ResolvedMBean resolveMBean( String bundle, String beanKey,
                                              boolean global, String prefix,
                                              String domainKey)
            throws JmxExtException {
        // Resolve the mbean.
        ResolvedMBeans results= resolveMBeans( bundle, beanKey, global, prefix,
                                               domainKey);

        // Find if something was found and return the first mbean.
        Collection mbeans= results.getMBeans();
        // Null means no match. Otherwise only the first name is returned, and queryNames gives a
        // Set, so which match comes first is not defined when several names match.
        if ( mbeans.isEmpty()) {
            return null;
        } else {
            ObjectName mbeanName= (ObjectName) results.getMBeans().iterator().next();
            return new ResolvedMBean( mbeanName, results.getServer( mbeanName));
        }
    }

    /**
     * Resolves one or many MBeans.
     *
     * @param bundle The resource bundle to be used.
     * @param beanKey The key used to associate the JMX name.
     * @return a ResolvedMBeans that represents all the ObjectNames.
     */
    public static ResolvedMBeans resolveMBeans( String bundle, String beanKey)
            throws JmxExtException {
        return resolveMBeans( bundle, beanKey, true, null, null);
    }

    /**
     * Resolves one or multiple MBeans.
     *
     * @param bundle The resource bundle to be used.
     * @param beanKey The key used to associate the JMX name.
     * @param global true if all servers are used in the lookup. Only JBoss
     *      servers are concerned.
     * @param prefix An optional prefix appened to the key used in the resource
     *      bundle.
     * @param domainKey An optional MBean domain used to narrow the MBeans that
     *      are searched for. If it is specified, the final ObjectName used for
     *      the lookup is composed of <domain>:<MBean value>.
     * @return a ResolvedMBeans that represents all the ObjectNames.
     */
    public static ResolvedMBeans resolveMBeans( String bundle, String beanKey,
                                                boolean global, String prefix,
                                                String domainKey)
            throws JmxExtException {
        // Resolve the prefix.
        String prefixString;
        // A null prefix means no prefix, so the key is beanKey alone.
        if ( null == prefix) {
            prefixString= "";
        } else {
            prefixString= prefix;
        }

        // Gets the resource bundle.
        ResourceBundle resources= ResourceBundle.getBundle( bundle);

        // Get the MBean name pattern. Must be specified.
        String valuePattern= resources.getString( prefixString + beanKey);

        // Resolve the domain pattern if specified.
        String beanPattern;
        // Keys are looked up as prefix + key. Example: prefix "app.", beanKey "timer" and
        // domainKey "dom" read "app.timer" and "app.dom". Values "type=Timer" and "jboss" give
        // "jboss:type=Timer". An empty domainKey counts as absent. A key missing from the bundle
        // throws MissingResourceException, which is not wrapped.
        if ( null != domainKey && !domainKey.equals( "")) {
            String domainPattern= resources.getString( prefixString + domainKey);
            beanPattern= domainPattern + ':' + valuePattern;
        } else if ( -1 == valuePattern.indexOf( ':')) {
            beanPattern= "*:" + valuePattern;
        } else {
            // A value that already contains a colon is taken as a full ObjectName pattern.
            beanPattern= valuePattern;
        }

        // Lookup and return the MBean(s).
        return getMBeans( beanPattern, global);
    }

    /**
     * Gets ObjectNames.
     *
     * @param beanPattern the pattern to use for the lookup.
     * @return A ResolvedMBeans representing all found MBeans.
     */
    public static ResolvedMBeans getMBeans( String beanPattern)
            throws JmxExtException {
        return getMBeans( beanPattern, true);
    }

    /**
     * Gets ObjectNames.
     * @param beanPattern the pattern to use for the lookup.
     * @param global true if all servers are used in the lookup. Only JBoss
     *      servers are concerned.
     * @return A ResolvedMBeans representing all found MBeans.
     */
    public static ResolvedMBeans getMBeans( String beanPattern, boolean global)
            throws JmxExtException {
        // Build the ObjectName pattern.
        ObjectName patternQuery;
        try {
            // A pattern that is not valid ObjectName syntax surfaces as JmxExtException.
            patternQuery= new ObjectName( beanPattern);
        } catch (MalformedObjectNameException e) {
            throw new JmxExtException( e);
        }

        // Find the MBean.
        ResolvedMBeans result= new ResolvedMBeans();
        // Results follow server order. Within one server, the order is whatever queryNames
        // returns.
        Iterator iterator= findServers( global);
        while ( iterator.hasNext()) {
            MBeanServer server= (MBeanServer) iterator.next();
            Set mbeans= server.queryNames( patternQuery, null);
            Iterator mbeanIterator= mbeans.iterator();
            while ( mbeanIterator.hasNext()) {
                ObjectName mbeanName= (ObjectName) mbeanIterator.next();
                // A name registered on several servers is added once per server. Its map entry
                // keeps the last server seen.
                result.addMBean( mbeanName, server);
            }
        }

        // Return the found MBeans.
        return result;
    }

    /**
     * Transforms an ObjectName from a string by changing its property.
     *
     * @param name The original ObjectName value, before the transformation.
     * @param key The propery key to be modified.
     * @param value The new value of the property.
     * @return A transformed Object according to the parameters or the original
     *      if no transformation occurs.
     * @throws JmxExtException if the original ObjectName is malformed.
     */
    public static ObjectName transformName( String name, String key,
                                            String value)
            throws JmxExtException {
        try {
            // Only the parse failure is wrapped. A key absent from the name still throws
            // IllegalArgumentException.
            return transformName( new ObjectName( name), key, value);
        } catch ( MalformedObjectNameException e) {
            throw new JmxExtException( e);
        }
    }

    /**
     * Transforms an ObjectName by changing its property.
     *
     * @param objectName The original ObjectName, before the transformation.
     * @param key The propery key to be modified.
     * @param value The new value of the property.
     * @return A transformed ObjectName according to the parameters or the
     *      original if no transformation occurs.
     * @throws IllegalArgumentException if the key parameter does not specify
     *      a property in the original ObjectName, or the value cannot form a
     *      valid ObjectName.
     */
    public static ObjectName transformName( ObjectName objectName, String key,
                                            String value) {
        // Get the old property list
        Map oldKeys= objectName.getKeyPropertyList();

        // Return original one if the new value is the same as the old one.
        String oldValue= (String) oldKeys.get( key);
        // A key missing from the name is rejected rather than added, so this can only change
        // existing properties.
        if ( null == oldValue) {
            throw new IllegalArgumentException( "key is not in the original" +
                                                " ObjectName");
        } else if ( oldValue.equals( value)) {
            // Returns the same instance, not a copy, when the value is unchanged.
            return objectName;
        }

        // Build the new keys
        Hashtable newKeys= new Hashtable( oldKeys);
        // A null value makes Hashtable.put throw NullPointerException.
        newKeys.put( key, value);

        // Build the new ObjectName object from the original domain and the
        // new keys.
        try {
            // Keeps the original domain. Only the one property differs.
            return new ObjectName( objectName.getDomain(), newKeys);
        } catch ( Exception e) {
            // The new value cannot form a valid ObjectName.
            throw new IllegalArgumentException( e.getMessage(), e);
        }
    }
}
