/*
 * Keeps JspRenderer init parameters in an in-memory map, so a value stored with setInitParameter
 * is returned by getInitParameter until it is replaced; names never set give null.
 */
package gov.rallaren.henpcg.portlet.harness;

import gov.rallaren.henpcg.stormlet.JspRenderer;

import java.util.HashMap;
import java.util.Map;

/** An implementation of JspRenderer's InitParameters. */
public class TransientInitParameters
        implements JspRenderer.InitParameters {
    private static final int INITIAL_MAP_SIZE = 1;

    private Map params = new HashMap(INITIAL_MAP_SIZE);

    public String getInitParameter(String name) {
        return (String) params.get(name);
    }

    public void setInitParameter(String name, String value) {
        params.put(name, value);
    }
}
