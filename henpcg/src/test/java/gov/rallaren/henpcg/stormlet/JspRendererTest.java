/*
 * Initialises a JspRenderer with a mocked portlet config whose base directory is /files and which
 * names a JSP only for view mode. It then renders once in view mode and once in help mode. The
 * view render must include /files/view.jsp, and help, which has no JSP, must ask the context for
 * no dispatcher.
 */
package gov.rallaren.henpcg.stormlet;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ListResourceBundle;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;

import org.junit.Test;

public class JspRendererTest {
    @Test
    public void includesTheJspOfTheModeAndNothingForAModeWithNone() throws Exception {
        PortletContext context = mock(PortletContext.class);
        PortletRequestDispatcher dispatcher = mock(PortletRequestDispatcher.class);
        // Only the joined path /files/view.jsp returns a dispatcher; any other path gets the
        // mock's null.
        when(context.getRequestDispatcher("/files/view.jsp")).thenReturn(dispatcher);
        PortletConfig config = mock(PortletConfig.class);
        when(config.getPortletContext()).thenReturn(context);
        when(config.getInitParameter("base-dir")).thenReturn("/files");
        when(config.getInitParameter("view-jsp")).thenReturn("view.jsp");
        when(config.getResourceBundle(any())).thenReturn(new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] {{"javax.portlet.title", "Renderer"}};
            }
        });
        JspRenderer renderer = new JspRenderer();
        renderer.init(config);
        RenderRequest request = mock(RenderRequest.class);
        when(request.getWindowState()).thenReturn(WindowState.NORMAL);
        when(request.getPortletMode()).thenReturn(PortletMode.VIEW);
        RenderResponse response = mock(RenderResponse.class);

        renderer.render(request, response);
        // The same request and response, now in help mode, for which no help-jsp parameter exists.
        when(request.getPortletMode()).thenReturn(PortletMode.HELP);
        renderer.render(request, response);

        // The view JSP was included exactly once, in the first render.
        verify(dispatcher).include(request, response);
        // Only one dispatcher lookup happens over both renders, so help added none.
        verify(context, times(1)).getRequestDispatcher(anyString());
    }
}
