/*
 * Checks that ForEachServerTag visits every MBean server in this JVM, and also the servers that a
 * network registry MBean lists once one is registered. visit runs the tag's start and after-body
 * loop as a container would and collects each value that the tag sets as var.
 */
package gov.rallaren.henpcg.taglibs.jmxext;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.jboss.remoting.InvokerLocator;
import org.jboss.remoting.ident.Identity;
import org.jboss.remoting.network.NetworkInstance;
import org.jboss.remoting.network.NetworkRegistryMBean;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class ForEachServerTagTest {
    /** Runs the tag as a JSP container does and gives the servers it exposed as var. */
    private static List visit() throws Exception {
        PageContext page = mock(PageContext.class);
        ForEachServerTag tag = new ForEachServerTag();
        tag.setPageContext(page);
        tag.setVar("server");
        // doAfterBody is called until it returns SKIP_BODY, which gives one pass for each server
        // after the first.
        if (Tag.SKIP_BODY != tag.doStartTag()) {
            while (Tag.SKIP_BODY != tag.doAfterBody()) {
            }
        }
        ArgumentCaptor servers = ArgumentCaptor.forClass(Object.class);
        // Each setAttribute call captures one server, in the order the tag visited them.
        verify(page, atLeastOnce()).setAttribute(eq("server"), servers.capture());
        return servers.getAllValues();
    }

    @Test
    public void visitsTheServersOfThisJvmAndThoseOfANetworkRegistry() throws Exception {
        // Touching PLATFORM makes sure the platform server exists before the local servers are
        // listed.
        JmxExtTest.PLATFORM.getDefaultDomain();
        List local = MBeanServerFactory.findMBeanServer(null);
        assertEquals(local, visit());

        // Set before Identity.get builds the identity of the remote server below.
        System.setProperty("jboss.identity", "test");
        // A second server in this JVM that the registry will report as a network server.
        MBeanServer remote = MBeanServerFactory.createMBeanServer("remote");
        NetworkRegistryMBean registry = mock(NetworkRegistryMBean.class);
        when(registry.getServers()).thenReturn(new NetworkInstance[] {
            new NetworkInstance(Identity.get(remote), new InvokerLocator[0])});
        ObjectName registryName = new ObjectName("jboss.remoting:type=NetworkRegistry");
        // Named as the interface, so the registry finder's instance-of query matches it.
        StandardMBean mbean = new StandardMBean(registry, NetworkRegistryMBean.class) {
            // The reported class name is the interface, so the registry finder's instance-of query
            // matches it.
            protected String getClassName(MBeanInfo info) {
                return NetworkRegistryMBean.class.getName();
            }
        };
        JmxExtTest.PLATFORM.registerMBean(mbean, registryName);
        try {
            // findMBeanServer already lists remote, because createMBeanServer keeps a reference in
            // the factory. So remote is expected twice: once as a local server and once from the
            // registry.
            List expected = new ArrayList(MBeanServerFactory.findMBeanServer(null));
            expected.add(remote);
            assertEquals(expected, visit());
            // The pattern matches the delegate of each server, so getMBeans returns one result per
            // visited server, the duplicate included.
            assertEquals(expected.size(), JmxExt.getMBeans("JMImplementation:*").size());
        } finally {
            // Unregistering and releasing here keeps the registry and the extra server out of
            // other tests.
            JmxExtTest.PLATFORM.unregisterMBean(registryName);
            MBeanServerFactory.releaseMBeanServer(remote);
        }
    }
}
