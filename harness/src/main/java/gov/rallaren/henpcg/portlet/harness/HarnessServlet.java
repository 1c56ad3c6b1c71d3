/*
 * Runs a portlet's JSPs as a plain servlet: init copies the servlet's init parameters once, and
 * each request works on the preferences object kept in its HTTP session. A POST first runs the
 * action steps under beginAction: on first use it parses the init parameters into preferences,
 * then calls the configured form handler with the request and stores the preferences. Every GET or
 * POST ends in render, which switches the preferences to beginRender and includes the JSP for the
 * requested mode. The form object carries the handler's render parameters into a request attribute
 * that the JSP reads; a GET passes an empty one.
 */
package gov.rallaren.henpcg.portlet.harness;

import gov.rallaren.henpcg.stormlet.JspFormHandler;
import gov.rallaren.henpcg.stormlet.JspFormRenderer;
import gov.rallaren.henpcg.stormlet.JspRenderer;

import java.io.IOException;
import java.util.Enumeration;

import javax.portlet.ReadOnlyException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** Serves a portlet's JSPs outside a portal, taking the init parameters of a JspRenderer or
 * JspFormRenderer portlet. A POST is the action phase, and every request then renders the JSP
 * registered for the mode that the iceaxe.mode parameter names. */
public class HarnessServlet extends HttpServlet {
    /**
     * Request parameter naming the portlet mode; when it is absent, render falls back to view.
     */
    private static final String MODE_PARAM = "iceaxe.mode";
    private static final String VIEW_MODE = "view";
    /**
     * Included in place of a mode JSP when the preferences hold none for the requested mode, so an
     * unknown mode such as edit still gets a response.
     */
    private static final String MISSING_JSP = "/MissingFile.jsp";
    /**
     * Session attribute key; the class-name prefix keeps it apart from other attributes in the
     * same session.
     */
    private static final String PREFS_ATTRIBUTE = HarnessServlet.class.getName() + ".prefs";

    /** Preference keys that JspRenderer and JspFormRenderer write. */
    private static final String PARSED_PREF = "parsed";
    /**
     * Appended to the JSP path as a query; with base-dir /files the test expects
     * ?BaseDirForRender=/files. The empty default leaves the path bare.
     */
    private static final String BASE_DIR_QUERY_PREF = "base-dir-query";
    private static final String FORM_HANDLER_KEY = "form-handler";

    /**
     * Shared by all requests; init fills it and later requests only read it.
     */
    private TransientInitParameters initParams = new TransientInitParameters();

    /** Copy the servlet's init parameters. */
    public void init() {
        // The init parameters are read through PortletConfig built from the servlet config.
        PortletConfig config = new PortletConfig(getServletConfig());
        for (Enumeration names = config.getInitParameterNames(); names.hasMoreElements(); ) {
            String name = (String) names.nextElement();
            initParams.setInitParameter(name, config.getInitParameter(name));
        }
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // A GET skips the action step. The fresh form has no request and no render parameters, so
        // the JSP gets an empty parameter string.
        render(request, response, getPrefs(request), new ServletFormParameters());
    }

    /** The action phase: call the form handler and store the preferences, then render. */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        TransientPortletPreferences prefs = getPrefs(request);
        ServletFormParameters form = new ServletFormParameters();
        // The handler reads the submitted fields through this request.
        form.setRequest(request);
        try {
            // Opens the action phase; store throws IllegalStateException in the render phase, so
            // this must come first.
            prefs.beginAction();
            // On the first POST of a session both parsers run here, so the form-handler preference
            // exists before it is read below.
            if (null == prefs.getValue(PARSED_PREF, null)) {
                JspFormRenderer.parseFormParams(prefs, initParams);
                JspRenderer.parsePrefs(prefs, initParams);
            }
            String formHandler = prefs.getValue(FORM_HANDLER_KEY, null);
            // With no handler named, or an empty name, the POST only stores and renders.
            if (null != formHandler && !"".equals(formHandler)) {
                // The named class is loaded through the servlet's class loader and built with its
                // no-argument constructor; a class that is not a JspFormHandler fails the cast.
                JspFormHandler handler = (JspFormHandler)
                        getClass().getClassLoader().loadClass(formHandler).newInstance();
                handler.handleForm(form);
            }
            // Writes only if something changed during the action.
            prefs.store();
        } catch (Exception e) {
            // Any failure becomes a ServletException with the original as cause, and nothing is
            // rendered. This covers class loading, the cast and the handler's own exception; the
            // test checks that the root cause message is "no name".
            throw new ServletException(e);
        }
        // The same form goes on so that its render parameters reach the JSP.
        render(request, response, prefs, form);
    }

    /** Include the JSP registered for the mode, or the missing-file JSP. */
    private void render(HttpServletRequest request, HttpServletResponse response,
            TransientPortletPreferences prefs, ServletFormParameters form)
            throws ServletException, IOException {
        // Switches to the render phase; on a POST this comes after store.
        prefs.beginRender();
        // A GET before any POST still needs the mode-to-JSP preferences, so only JspRenderer's
        // parse runs here.
        if (null == prefs.getValue(PARSED_PREF, null)) {
            try {
                JspRenderer.parsePrefs(prefs, initParams);
            } catch (ReadOnlyException e) {
                throw new ServletException(e);
            }
        }
        response.setContentType("text/html");
        // The JSP reads the handler's render parameters as one query-style string, for example
        // ?greeting=Ann.
        request.setAttribute(ServletFormParameters.RENDER_PARAMS_KEY, form.getAdditionalParams());
        String mode = request.getParameter(MODE_PARAM);
        // The mode name itself is the preference key; in the test setup, view maps to
        // /files/view.jsp.
        String jsp = prefs.getValue(null == mode ? VIEW_MODE : mode, null);
        // Example: mode help with base-dir /files gives /files/help.jsp?BaseDirForRender=/files.
        // An unknown mode gives /MissingFile.jsp with no query.
        String path = (null == jsp) ? MISSING_JSP : jsp + prefs.getValue(BASE_DIR_QUERY_PREF, "");
        getServletContext().getRequestDispatcher(path).include(request, response);
    }

    /** The preferences of this browser session. */
    private static TransientPortletPreferences getPrefs(HttpServletRequest request) {
        // getSession creates the session if needed, so each browser session gets its own
        // preferences.
        HttpSession session = request.getSession();
        TransientPortletPreferences prefs =
                (TransientPortletPreferences) session.getAttribute(PREFS_ATTRIBUTE);
        // The first request of a session creates the preferences and saves them; later requests
        // reuse that same object.
        if (null == prefs) {
            prefs = new TransientPortletPreferences();
            session.setAttribute(PREFS_ATTRIBUTE, prefs);
        }
        return prefs;
    }
}
