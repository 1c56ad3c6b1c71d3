package gov.rallaren.henpcg.taglibs.jmxext;

import javax.servlet.jsp.PageContext;

/**
 * The ResolveMBeans publishes many MBeanObjectName to a java.util.Collection
 * in the page scope.
 *
 */
public class ResolveMBeansTag extends GenericResolveTag {
    /**
     * Optional page attribute names. A null name skips publishing that value.
     */
    private String mbeans;
    private String servers;

    /**
     * @see GenericResolveTag#publishResults(ResolvedMBeans)
     */
    protected void publishResults(ResolvedMBeans results) {
        // Publish the MBeans if a name was specified
        if ( null != mbeans) {
            // Publishes the result's own collection, so an empty match still sets an empty
            // collection.
            pageContext.setAttribute( mbeans, results.getMBeans(),
                                      PageContext.PAGE_SCOPE);
        }

        // Publish the MBean server if a name was specified
        if ( null != servers ) {
            // The map is keyed by ObjectName, with the managing MBeanServer as value.
            pageContext.setAttribute( servers, results.getServers(),
                                      PageContext.PAGE_SCOPE);
        }
    }

    /**
     * Sets the name that the Collection of ObjectNames must be set to.
     *
     * @param mbeans The name to be used.
     */
    public void setMbeans( String mbeans) {
        this.mbeans= mbeans;
    }

    /**
     * Sets the name that the Map of MBeanServers must be set to. The key of
     * the map is the ObjectName and the value the concerned MBeanServer.
     *
     * @param servers The name to be used.
     */
    public void setServers( String servers) {
        this.servers= servers;
    }
}
