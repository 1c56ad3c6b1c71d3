package gov.rallaren.henpcg.taglibs.jmxext;

import java.io.IOException;

import javax.management.ObjectName;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The TransformName tag extracts a property from an ObjectName and transforms it
 * and puts the result either in the page context or at the output stream.
 *
 */
public class TransformNameTag extends TagSupport {
    /**
     * All four are plain attribute values. var is optional and chooses where the result goes.
     */
    private String key;
    private String name;
    private String value;
    private String var;

    /**
     * Makes the modification and updates the page context or builds the output
     * stream with the new ObjectName or an ObjectName created from the new
     * ObjectName.
     *
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     */
    public int doStartTag() throws JspException {
        // Modify the original ObjectName if it is a valid one.
        ObjectName result= null;
        try {
            // A malformed name fails here as JspException. A key missing from the name, or a
            // value that cannot form a valid name, throws IllegalArgumentException, which is not
            // wrapped.
            result= JmxExt.transformName( name, key, value);
        } catch ( JmxExtException e) {
            throw new JspException( e);
        }

        // Output the result in a page context or the writer according to the
        // var attribute.
        if ( null == var) {
            // Without var the result is printed in toString form and flushed right away, unless
            // it goes to the body content of an enclosing tag, which cannot be flushed.
            try {
                JspWriter out= pageContext.getOut();
                out.print( result.toString());
                if ( !( out instanceof BodyContent)) {
                    out.flush();
                }
            } catch (IOException e) {
                throw new JspException( e);
            }
        } else {
            // With var the canonical form is stored, with keys sorted. Example: "d:b=2,a=1"
            // becomes "d:a=1,b=2", so it can differ from the printed form.
            pageContext.setAttribute( var, result.getCanonicalName(),
                                      PageContext.PAGE_SCOPE);
        }

        // The tag has no body to evaluate.
        return SKIP_BODY;
    }

    /**
     * Sets the key of the property to be transformed.
     *
     * @param key The key of the property to be transformed.
     */
    public void setKey( String key) {
        this.key= key;
    }

    /**
     * Sets the original ObjectName.
     *
     * @param name The original ObjectName.
     */
    public void setName( String name) {
        this.name= name;
    }

    /**
     * Sets the new value of a key.
     *
     * @param value The new value of a key.
     */
    public void setValue( String value) {
        this.value= value;
    }

    /**
     * Sets the name to be used to put the result in the page scope. If this
     * attribute is not set, the result is put in the out object.
     *
     * @param var The name to be used for the result.
     */
    public void setVar( String var) {
        this.var= var;
    }
}
