/*
 * Exercises the RenderURL tag and its nested URLParam child with mocked JSP objects. The tag
 * builds a URL from the request URL, the portlet mode and the parameters its child tags add. It
 * then either prints the URL to the page's writer or, when var is set, stores it as a page-scope
 * attribute.
 */
package gov.rallaren.henpcg.portlet.harness;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class RenderURLTest {
    /**
     * The request URL plus the query separator that every built URL must start with.
     */
    static final String BASE = "http://host/harness?";

    /** Asserts the URL's query parameters, which come in no fixed order. */
    static void assertQuery(String url, String... params) {
        // Query pairs are split on the escaped &amp;, so the built URL is expected in HTML-escaped
        // form.
        assertEquals(BASE, url.substring(0, BASE.length()));
        assertEquals(new HashSet(Arrays.asList(params)),
                     new HashSet(Arrays.asList(url.substring(BASE.length()).split("&amp;"))));
    }

    @Test
    public void writesTheModeOfTheRequestAndEncodedParamsOrStoresTheUrlInVar() throws Exception {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getRequestURL()).thenAnswer(i -> new StringBuffer("http://host/harness"));
        // No portletMode is set, so the tag takes the mode from this request parameter.
        when(request.getParameter("iceaxe.mode")).thenReturn("help");
        PageContext page = mock(PageContext.class);
        when(page.getRequest()).thenReturn(request);
        JspWriter out = mock(JspWriter.class);
        when(page.getOut()).thenReturn(out);
        RenderURL url = new RenderURL();
        url.setPageContext(page);

        url.doStartTag();
        URLParam param = new URLParam();
        // The parent link is how the param finds the URL tag; the param is added at its own end
        // tag.
        param.setParent(url);
        param.setName("a b");
        param.setValue("x&y");
        param.doEndTag();
        url.doEndTag();
        ArgumentCaptor<String> printed = ArgumentCaptor.forClass(String.class);
        verify(out).print(printed.capture());
        // Name and value are URL-encoded: the space becomes + and the & becomes %26.
        assertQuery(printed.getValue(), "iceaxe.mode=help", "a+b=x%26y");

        // nested in a tag that buffers its body, whose body content refuses a flush
        BodyContent body = mock(BodyContent.class, CALLS_REAL_METHODS);
        // With CALLS_REAL_METHODS, BodyContent's own flush runs and throws, yet the URL must still
        // be printed.
        when(page.getOut()).thenReturn(body);
        url.doStartTag();
        url.doEndTag();
        // The earlier param does not carry over to this use of the tag, so only the mode remains.
        verify(body).print(BASE + "iceaxe.mode=help");

        // An explicit mode takes the place of the request parameter.
        url.setPortletMode("edit");
        url.setVar("link");
        url.doStartTag();
        url.doEndTag();
        ArgumentCaptor stored = ArgumentCaptor.forClass(Object.class);
        // With var set, the URL goes to page scope instead of to the writer.
        verify(page).setAttribute(eq("link"), stored.capture(), eq(PageContext.PAGE_SCOPE));
        assertQuery(stored.getValue().toString(), "iceaxe.mode=edit");
    }
}
