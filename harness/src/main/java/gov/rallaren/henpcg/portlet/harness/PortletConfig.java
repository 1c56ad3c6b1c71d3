package gov.rallaren.henpcg.portlet.harness;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.portlet.PortletContext;
import javax.servlet.ServletConfig;

/** An implementation of the PortletConfig interface. 
 * <p>Currently just calls the ServletConfig object whenever it can. */
public class PortletConfig implements javax.portlet.PortletConfig {
    /**
     * Must be non-null before getInitParameterNames is called, which reads its names from it.
     */
    private ServletConfig config;
    public PortletConfig(ServletConfig config) {
        this.config = config;
    }

    /** Not yet implemented; always returns null. */
    public String getPortletName() {
        return null;
    }

    /** Not yet implemented; always returns null. */
    public PortletContext getPortletContext() {
        return null;
    }

    /** Not yet implemented; always returns null. */
    public ResourceBundle getResourceBundle(Locale locale) {
        return null;
    }

    /** Delegates calls to the servlet config. */
    public String getInitParameter(String name) {
        return config.getInitParameter(name);
    }

    /** Delegates calls to the servlet config. */
    public Enumeration getInitParameterNames() {
        // Names come from the servlet config given to the constructor.
        return config.getInitParameterNames();
    }
}
