/*
 * Drives the jmxext JSP tags against a mocked page context and the platform MBean server.
 * ResolveMBeanTag and ResolveMBeansTag publish what a bundle key resolves to as page-scope
 * attributes. TransformNameTag prints the transformed object name or stores it in var.
 */
package gov.rallaren.henpcg.taglibs.jmxext;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Collections;

import javax.management.ObjectName;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;

public class TagsTest {
    /**
     * JUnit makes a new instance for each test, so each test verifies only its own calls on this
     * mock.
     */
    private final PageContext page = mock(PageContext.class);

    @Test
    public void resolveMBeanPublishesTheFirstMBeanAndItsServer() throws Exception {
        ResolveMBeanTag tag = new ResolveMBeanTag();
        tag.setPageContext(page);
        tag.setBundle(JmxExtTest.BUNDLE);
        tag.setBeanKey("runtime");
        tag.setMbean("bean");
        tag.setServer("server");
        // The tag has no body, so doStartTag skips it.
        assertEquals(Tag.SKIP_BODY, tag.doStartTag());
        verify(page).setAttribute("bean", new ObjectName("java.lang:type=Runtime"), PageContext.PAGE_SCOPE);
        verify(page).setAttribute("server", JmxExtTest.PLATFORM, PageContext.PAGE_SCOPE);

        // Reusing the tag with a key that resolves to nothing sets no attribute under the new
        // name.
        tag.setBeanKey("none");
        tag.setMbean("other");
        tag.doStartTag();
        verify(page, never()).setAttribute(eq("other"), any(), anyInt());
    }

    @Test
    public void resolveMBeansPublishesTheCollectionAndTheMap() throws Exception {
        ResolveMBeansTag tag = new ResolveMBeansTag();
        tag.setPageContext(page);
        tag.setBundle(JmxExtTest.BUNDLE);
        tag.setBeanKey("memory");
        tag.setMbeans("beans");
        tag.setServers("servers");
        tag.doStartTag();
        ObjectName memory = new ObjectName("java.lang:type=Memory");
        // The list holds the one Memory MBean, and the map pairs it with its server.
        verify(page).setAttribute("beans", Collections.singletonList(memory), PageContext.PAGE_SCOPE);
        verify(page).setAttribute("servers", Collections.singletonMap(memory, JmxExtTest.PLATFORM),
                                  PageContext.PAGE_SCOPE);
    }

    @Test
    public void transformNameStoresTheCanonicalNameInVarOrPrintsTheName() throws Exception {
        JspWriter out = mock(JspWriter.class);
        when(page.getOut()).thenReturn(out);
        TransformNameTag tag = new TransformNameTag();
        tag.setPageContext(page);
        tag.setName("d:type=A,b=2");
        tag.setKey("type");
        tag.setValue("A");
        tag.doStartTag();
        // The value is unchanged, so the name is printed as given, without reordering its keys.
        verify(out).print("d:type=A,b=2");

        // nested in a tag that buffers its body, whose body content refuses a flush
        BodyContent body = mock(BodyContent.class, CALLS_REAL_METHODS);
        // The print is still expected when the writer is body content whose real flush throws.
        when(page.getOut()).thenReturn(body);
        tag.doStartTag();
        verify(body).print("d:type=A,b=2");

        tag.setValue("B");
        tag.setVar("name");
        tag.doStartTag();
        // With var set, the canonical form is stored instead, which sorts the keys so that b=2
        // comes before type=B.
        verify(page).setAttribute("name", "d:b=2,type=B", PageContext.PAGE_SCOPE);
    }
}
