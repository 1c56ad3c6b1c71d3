/*
 * Stand-in for the JBoss JMX-remoting MBeanServerLocator, which no package registry serves. It holds
 * only the members this project calls, and finds the MBean server of this JVM that the identity
 * names; it does not reach servers in other JVMs.
 */
package org.jboss.mx.remoting;

import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import org.jboss.remoting.ident.Identity;

public class MBeanServerLocator {
    private final Identity identity;

    public MBeanServerLocator(Identity identity) {
        this.identity = identity;
    }

    /** The MBean server of this JVM whose agent id is the identity's JMX id, or null. */
    public MBeanServer getMBeanServer() {
        List servers = MBeanServerFactory.findMBeanServer(identity.getJMXId());
        return servers.isEmpty() ? null : (MBeanServer) servers.get(0);
    }
}
