/*
 * Checks how ServletFormParameters gathers render parameters into one query string. The string is
 * empty when nothing was added; otherwise it starts with ? and joins its pairs with &amp;.
 */
package gov.rallaren.henpcg.portlet.harness;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.HashSet;

import javax.servlet.ServletRequest;

import org.junit.Test;

public class ServletFormParametersTest {
    @Test
    public void additionalParamsHoldEachParameterAndEachValue() {
        ServletFormParameters form = new ServletFormParameters();
        assertEquals("", form.getAdditionalParams());
        form.addParameterForRender("a", "1");
        assertEquals("?a=1", form.getAdditionalParams());

        ServletRequest request = mock(ServletRequest.class);
        when(request.getParameterValues("c")).thenReturn(new String[] {"4"});
        form.setRequest(request);
        // An array value adds one pair for each element.
        form.addParameterForRender("b", new String[] {"2", "3"});
        // Copying takes every value of a request parameter; a parameter the request lacks, such as
        // none, adds nothing.
        form.copyParameterForRender("c");
        form.copyParameterForRender("none");
        String params = form.getAdditionalParams();
        // Pair order is not fixed, so the part after ? is compared as a set.
        assertEquals('?', params.charAt(0));
        assertEquals(new HashSet(Arrays.asList("a=1", "b=2", "b=3", "c=4")),
                     new HashSet(Arrays.asList(params.substring(1).split("&amp;"))));
    }
}
