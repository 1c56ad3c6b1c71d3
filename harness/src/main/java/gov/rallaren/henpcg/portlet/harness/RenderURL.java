package gov.rallaren.henpcg.portlet.harness;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag that prints the current request URL with a query built from the portlet mode and nested
 * URLParam tags, or stores it in a page attribute named by var. For mode "view" and a param a="x
 * y" it gives ...?iceaxe.mode=view&amp;a=x+y, in either order.
 */
public class RenderURL extends TagSupport {
    /**
     * Parameters are joined with the HTML entity form of the ampersand.
     */
    private static final String AMP = "&amp;";
    private static final String NULL_STRING = "";

    /**
     * Without a portletMode attribute, the mode is copied from this request parameter, so links
     * keep the current mode.
     */
    private static final String MODE_PARAM = "iceaxe.mode";

    /**
     * A HashMap, so parameter order in the URL is not fixed, and a repeated name keeps only its
     * last value.
     */
    private Map params = new HashMap(0);
    private String portletMode;
    private String var;

    void addParam(String name, String value) {
        params.put(name, value);
    }

    public int doStartTag() throws JspException {
        // Clear out the parameter list
        params.clear();

        // Get the portlet mode
        String mode;
        if (null == portletMode) {
            ServletRequest request = pageContext.getRequest();
            // Null when the request lacks the parameter; it is then written as an empty value.
            mode = request.getParameter(MODE_PARAM);
        } else {
            mode = portletMode;
        }

        // Add the portlet mode parameter
        addParam(MODE_PARAM, mode);

        // Include the body of the tag, so that the URLParam tags will be
        // processed.
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException {
        Object result = getResult();

        // Write the URL, unless there is a var.
        if (null == var) {
            try {
                JspWriter out = pageContext.getOut();
                out.print(result.toString());
                // The body content of an enclosing tag cannot be flushed.
                if (!(out instanceof BodyContent)) {
                    out.flush();
                }
            } catch (IOException e) {
                throw new JspException(e);
            }
        } else {
            // The StringBuffer itself is stored, not a String.
            pageContext.setAttribute(var, result, PageContext.PAGE_SCOPE);
        }

        return EVAL_PAGE;
    }

    /** Fetch the result URL. */
    protected Object getResult() {
        ServletRequest request = pageContext.getRequest();

        // Set up the query string.
        StringBuffer query = new StringBuffer("?");
        // Add each parameter.
        if (0 != params.size()) {
            // Length 1 below means only the leading "?" has been written.
            Iterator iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String name = (String) iterator.next();
                String value = (String) params.get(name);

                // Convert nulls to the empty string.
                if (null == value) {
                    value = NULL_STRING;
                }

                // Add an ampersand to separate this parameter from the last
                // one.
                if (1 != query.length()) {
                    query.append(AMP);
                }

                // Append this parameter.
                query.append(encode(String.valueOf(name)) + "=" + encode(value));
            }
        }

        // Get a buffer containing the base URL, and return it if the query
        // string has nothing to be added to it.
        StringBuffer baseURL =
                ((HttpServletRequest) request).getRequestURL();
        // After doStartTag the mode parameter is always present, so this is reached only if
        // getResult is called without it.
        if (1 == query.length()) {
            return baseURL;
        }

        // Append the query.
        return baseURL.append(query);
    }

    /** URL-encode a query string component. */
    static String encode(String text) {
        try {
            // Every Java platform supports UTF-8, so the catch below does not run in practice.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public void setPortletMode(String portletMode) {
        this.portletMode = portletMode;
    }

    public void setVar(String var) {
        this.var = var;
    }
}
