package gov.rallaren.henpcg.taglibs.jmxext;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base class for resolver tags.
 *
 */
abstract class GenericResolveTag extends TagSupport {
    /**
     * The lookup keys are never cleared in release(), so a pooled handler keeps them until the
     * next setter call.
     */
    private String beanKey;
    private String bundle;
    private String domainKey;
    /**
     * Defaults to true, so remote servers are searched unless the page sets global to false.
     */
    private boolean global = true;
    private String prefix;

    /**
     * Only used by derived classes.
     */
    public GenericResolveTag() {
        super();
    }

    /**
     * Resolves the MBean(s).
     *
     * @throws JspException if something goes wrong.
     */
    public int doStartTag() throws JspException {
        ResolvedMBeans results = null;

        try {
            // Failures from the lookup are wrapped in JspException so the container reports them
            // as tag errors.
            results = JmxExt.resolveMBeans( bundle, beanKey, global, prefix,
                                            domainKey);
        } catch ( JmxExtException e) {
            throw new JspException( e);
        }

        // Called even when nothing was found, so each subclass must handle an empty result.
        publishResults(results);

        return SKIP_BODY;
    }

    /**
     * Must be implemented by the derivated class.
     *
     * Derived classes must implement this method, responsible for putting the
     * result in the page context (or not). The way the results are searched is not
     * interesting to them.
     *
     * @param results The MBeans that was found (or not).
     */
    protected abstract void publishResults( ResolvedMBeans results);

    /**
     * @see javax.servlet.jsp.tagext.TagSupport#release()
     */
    public void release() {
        // Restores the optional attributes to their defaults, because the container may reuse this
        // handler for another use of the tag.
        domainKey = null;
        prefix = null;
        global = true;
        super.release();
    }

    /**
     * Sets the bean key.
     *
     * @param beanKey The new beanKey.
     */
    public void setBeanKey( String beanKey) {
        this.beanKey = beanKey;
    }

    /**
     * Sets the bundle to be used.
     *
     * @param bundle The bundle to be used.
     */
    public void setBundle( String bundle) {
        this.bundle = bundle;
    }

    /**
     * Sets the domain.
     *
     * @param domainKey The domain the MBeans must belong.
     */
    public void setDomainKey( String domainKey) {
        this.domainKey = domainKey;
    }

    /**
     * Sets the global search flag.
     *
     * @param global true if remote servers must be searched. Searching remote
     *      servers require JBoss.
     */
    public void setGlobal( boolean global) {
        this.global = global;
    }

    /**
     * Sets the prefix to be used when searching the bundles.
     *
     * @param prefix The prefix to be used.
     */
    public void setPrefix( String prefix) {
        this.prefix = prefix;
    }
}
