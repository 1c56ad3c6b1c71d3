package gov.rallaren.henpcg.taglibs.jmxext;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.jstl.core.LoopTagSupport;

import org.jboss.mx.remoting.MBeanServerLocator;
import org.jboss.remoting.network.NetworkInstance;
import org.jboss.remoting.network.NetworkRegistryFinder;

/**
 * Custom JMX Extension tag handler class that extends LoopTagSupport.
 *
 * Iterates over the known MBeanServers.
 */
public class ForEachServerTag extends LoopTagSupport
{
    private List serverList;
    private Iterator serverIterator;

    /**
     * Set whether to gather MBeanServers from remote servers as well
     * as local servers.
     * @param global If <code>true</code>, also search the remoting
     * network registry for remote MBeanServers.  Otherwise
     * search local MBeanServers only.
     */
    public void setGlobal(boolean global)
    {
        this.global = global;
    }
    private boolean global = true;

    /** LoopSupportTag hook method. 
     * @throws JspTagException */
    protected boolean hasNext() throws JspTagException
    {
        return this.serverIterator.hasNext();
    }

    /** LoopSupportTag hook method. 
     * @throws JspTagException */
    protected Object next() throws JspTagException
    {
        return this.serverIterator.next();
    }

    /** LoopSupportTag hook method. 
     * @throws JspTagException */
    protected void prepare() throws JspTagException
    {
        // Fall back to local-only search when the remoting classes
        // are not available.
        try {
            // Probing the classloader lets the tag run where the remoting classes are absent. The
            // direct imports of those classes are not resolved until the global branch runs.
            this.getClass().getClassLoader().loadClass("org.jboss.remoting.network.NetworkInstance");
            this.getClass().getClassLoader().loadClass("org.jboss.mx.remoting.MBeanServerLocator");
        } catch (ClassNotFoundException e) {
            // This stays false for later uses of the same handler until release() restores it.
            global = false;
        }

        // Remote servers are collected apart from serverList so that list is not changed while
        // localIterator walks it.
        List remoteServerList = new LinkedList();

        // A null agent id matches every MBeanServer in this JVM.
        serverList = MBeanServerFactory.findMBeanServer(null);
        if (global) {

            // If MBeanServer is available via the remoting protocol,
            // it will show up here as a Network Instance.
            for (Iterator localIterator = serverList.iterator(); localIterator.hasNext(); ) {
                MBeanServer nextServer = (MBeanServer) localIterator.next();
                try {
                    ObjectName networkRegistry = NetworkRegistryFinder.find(nextServer);
                    if (networkRegistry != null) {
                        // Link to MBean(s) in Network Registry
                        NetworkInstance[] remoteServers = (NetworkInstance[])nextServer.getAttribute(networkRegistry,
                                                                                                     "Servers");

                        for (int i = 0; i < remoteServers.length; i++) {
                            MBeanServerLocator remoteMBeanServerLocator = 
                                new MBeanServerLocator(remoteServers[i].getIdentity());
                            remoteServerList.add(remoteMBeanServerLocator.getMBeanServer());
                        }
                    }
                } catch (Exception e) {
                    // A failure on any server aborts the whole loop rather than skipping that
                    // server.
                    throw new JspTagException(e);
                }
            }

            // Remote servers come after all local ones in iteration order.
            serverList.addAll(remoteServerList);
        } 

        // LoopTagSupport calls prepare() before hasNext() and next(), so the iterator is always
        // set when they run.
        this.serverIterator = this.serverList.listIterator();
    }

    /**
     * Release any acquired resources.
     */
    public void release()
    {
        // This restores the default so a pooled handler starts again with remote search on.
        global = true;
    }
}
