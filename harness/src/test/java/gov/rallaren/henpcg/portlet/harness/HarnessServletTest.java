/*
 * Drives HarnessServlet through service with mocked servlet objects. setUp gives it init
 * parameters for a base directory, two mode JSPs and the Greeter handler, and backs the mocked
 * session with a map so the preferences outlive one request. Each test sends requests through
 * request(), which dispatches on the method name. It then checks the dispatcher paths asked for,
 * the render-parameter attribute, or the stored preferences.
 */
package gov.rallaren.henpcg.portlet.harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import gov.rallaren.henpcg.stormlet.FormParameters;
import gov.rallaren.henpcg.stormlet.JspFormHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;

public class HarnessServletTest {
    /** A form handler as a library's caller writes one. */
    public static class Greeter implements JspFormHandler {
        public void handleForm(FormParameters parameters) throws Exception {
            String name = parameters.getParameter("name");
            if (null == name) {
                throw new IllegalStateException("no name");
            }
            parameters.addParameterForRender("greeting", name);
        }
    }

    private final HarnessServlet servlet = new HarnessServlet();
    private final ServletContext context = mock(ServletContext.class);
    private final HttpSession session = mock(HttpSession.class);
    /**
     * Backing store of the session mock; the servlet saves its preferences object here.
     */
    private final Map attributes = new HashMap();

    @Before
    public void setUp() throws Exception {
        // Mode JSP names are relative to base-dir; the tests expect them joined into
        // /files/view.jsp and /files/help.jsp.
        final Map params = new HashMap();
        params.put("base-dir", "/files");
        params.put("view-jsp", "view.jsp");
        params.put("help-jsp", "help.jsp");
        params.put("form-handler", Greeter.class.getName());
        ServletConfig config = mock(ServletConfig.class);
        when(config.getServletContext()).thenReturn(context);
        // thenAnswer builds a fresh enumeration for each call, because one pass would use up a
        // shared one.
        when(config.getInitParameterNames()).thenAnswer(i -> Collections.enumeration(params.keySet()));
        when(config.getInitParameter(anyString())).thenAnswer(i -> params.get(i.getArgument(0)));
        // Every path returns the same dispatcher mock, so the tests check only which paths were
        // asked for.
        when(context.getRequestDispatcher(anyString())).thenReturn(mock(RequestDispatcher.class));
        // This stub and the next make setAttribute and getAttribute share the map, as a real
        // session would.
        doAnswer(i -> attributes.put(i.getArgument(0), i.getArgument(1)))
            .when(session).setAttribute(anyString(), any());
        when(session.getAttribute(anyString())).thenAnswer(i -> attributes.get(i.getArgument(0)));
        // init(ServletConfig) keeps the config and then calls the no-argument init, which copies
        // the parameters.
        servlet.init(config);
    }

    /**
     * service picks doGet or doPost from getMethod, so the request takes the path a container
     * would use.
     */
    private HttpServletRequest request(String method, String mode, String name) throws Exception {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getMethod()).thenReturn(method);
        when(request.getSession()).thenReturn(session);
        when(request.getParameter("iceaxe.mode")).thenReturn(mode);
        when(request.getParameter("name")).thenReturn(name);
        servlet.service(request, mock(HttpServletResponse.class));
        return request;
    }

    @Test
    public void postRunsTheHandlerStoresThePreferencesAndIncludesTheView() throws Exception {
        HttpServletRequest post = request("POST", null, "Ann");
        // Greeter added greeting=Ann, so the attribute holds ?greeting=Ann.
        verify(post).setAttribute(ServletFormParameters.RENDER_PARAMS_KEY, "?greeting=Ann");
        verify(context).getRequestDispatcher("/files/view.jsp?BaseDirForRender=/files");
        // The session holds only the preferences, so its first value is that object.
        PortletPreferences prefs = (PortletPreferences) attributes.values().iterator().next();
        // The request ended in the render phase; beginAction switches back before the stored
        // values are read.
        prefs.beginAction();
        assertEquals(Greeter.class.getName(), prefs.getValue("form-handler", null));
        // The view preference holds the joined path without the base-dir query.
        assertEquals("/files/view.jsp", prefs.getValue("view", null));
    }

    @Test
    public void includesTheJspOfTheModeOrTheMissingFile() throws Exception {
        // A GET with no prior POST, so the render step parses the preferences itself.
        request("GET", "help", null);
        verify(context).getRequestDispatcher("/files/help.jsp?BaseDirForRender=/files");
        request("GET", "edit", null);
        // There is no edit-jsp parameter, so edit mode falls to the missing-file JSP.
        verify(context).getRequestDispatcher("/MissingFile.jsp");
    }

    @Test
    public void handlerFailureFailsTheRequest() throws Exception {
        try {
            // Without a name Greeter throws; getRootCause returns the exception that the servlet
            // wrapped.
            request("POST", null, null);
            fail();
        } catch (ServletException e) {
            assertEquals("no name", e.getRootCause().getMessage());
        }
    }
}
