package gov.rallaren.henpcg.taglibs.jmxext;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Represents a resolved MBean and its MBeanServer.
 *
 */
public class ResolvedMBean {
    /**
     * Set once by the package-private constructor. No setters exist, so the pair never changes
     * after creation.
     */
    private ObjectName mbean;
    private MBeanServer server;

    /**
     * Constructor
     *
     * @param mbean The found MBean.
     * @param server The MBeanServer that manages the found MBean.
     */
    ResolvedMBean( ObjectName mbean, MBeanServer server) {
        this.mbean= mbean;
        this.server= server;
    }

    /**
     * Gets the resolved MBean.
     *
     * @return Returns the resolved MBean.
     */
    public ObjectName getMBean() {
        return mbean;
    }

    /**
     * Gets the MBeanServer that manages the resolved MBean.
     *
     * @return Returns the MBeanServer that manages the resolved MBean.
     */
    public MBeanServer getServer() {
        return server;
    }
}
