package gov.rallaren.henpcg.taglibs.jmxext;

import java.util.Collection;

import javax.management.ObjectName;
import javax.servlet.jsp.PageContext;

/**
 * The ResolveMBean publishes a single MBeanObjectName to a variable in the page
 * scope.
 *
 */
public class ResolveMBeanTag extends GenericResolveTag {
    /**
     * Both names are optional page attribute names. When one is null, that value is not published.
     */
    private String mbean;
    private String server;

    /**
     * @see GenericResolveTag#publishResults(ResolvedMBeans)
     */
    protected void publishResults(ResolvedMBeans results) {
        // Find if something was found and return the first mbean.
        Collection mbeans= results.getMBeans();
        // With no match nothing is set, so any attribute already on the page keeps its earlier
        // value.
        if ( mbeans.isEmpty()) {
            return;
        }

        // Get the MBean and its server
        ObjectName mbeanName=
            (ObjectName) results.getMBeans().iterator().next();

        // Publish the MBean if a name was specified
        if ( null != mbean ) {
            pageContext.setAttribute( mbean, mbeanName,
                                      PageContext.PAGE_SCOPE);
        }

        // Publish the MBean server if a name was specified
        if ( null != server ) {
            // Publishes the server of the same first name, so the two attributes always describe
            // one MBean.
            pageContext.setAttribute( server, results.getServer( mbeanName),
                                      PageContext.PAGE_SCOPE);
        }
    }

    /**
     * Sets the name that the ObjectName must be set to.
     *
     * @param mbean The name to be used.
     */
    public void setMbean( String mbean) {
        this.mbean= mbean;
    }

    /**
     * Sets the name that the MBeanServer must be set to.
     *
     * @param server The name to be used.
     */
    public void setServer( String server) {
        this.server= server;
    }
}
