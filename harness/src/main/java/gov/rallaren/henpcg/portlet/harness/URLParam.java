/*
 * Tag that, when it ends, adds one name and value to the query of the RenderURL tag directly
 * enclosing it.
 */
package gov.rallaren.henpcg.portlet.harness;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class URLParam extends TagSupport {
    private String name;
    private String value;

    public int doStartTag() throws JspException {
        // Process the body of the tag.
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException {
        RenderURL url;
        try {
            // Only a directly enclosing RenderURL works; any other parent type fails this cast and
            // is rethrown as a JspException.
            url = (RenderURL) getParent();
        } catch (ClassCastException e) {
            throw new JspException(e);
        }

        // RenderURL keeps its params in a map keyed by name, so a repeated name replaces the
        // earlier value.
        url.addParam(name, value);

        // Continue as normal.
        return EVAL_PAGE;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
