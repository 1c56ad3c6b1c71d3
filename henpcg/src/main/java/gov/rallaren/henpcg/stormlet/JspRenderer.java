package gov.rallaren.henpcg.stormlet;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A generic portlet for really simple needs.  This is intended
 * to be a concrete implementation of GenericPortlet that can be
 * registered with a portlet container relatively easily.  It may
 * then be extended in the most minimal of ways so as to provide
 * default rendering behavior that takes its configurations through
 * the initialization parameters.
 *
 * <pre>
 * &lt;portlet>
 *   &lt;description>JspRendererPortletApplication&lt;/description>
 *   &lt;portlet-name>JspRendererPortlet&lt;/portlet-name>
 *   &lt;display-name>JspRendererPortlet&lt;/display-name>
 *   &lt;portlet-class>gov.rallaren.henpcg.stormlet.JspRenderer&lt;/portlet-class>
 *   &lt;expiration-cache>0&lt;/expiration-cache>
 *   &lt;init-param>
 *     &lt;name>base-dir&lt;/name>
 *     &lt;value>/portlet_files/test/&lt;/value>
 *   &lt;/init-param>
 *   &lt;init-param>
 *     &lt;name>view-jsp&lt;/name>
 *     &lt;value>view.jsp&lt;/value>
 *   &lt;/init-param>
 *   &lt;init-param>
 *     &lt;name>edit-jsp&lt;/name>
 *     &lt;value>edit.jsp&lt;/value>
 *   &lt;/init-param>
 *   &lt;init-param>
 *     &lt;name>help-jsp&lt;/name>
 *     &lt;value>help.jsp&lt;/value>
 *   &lt;/init-param>
 *   &lt;supports>
 *     &lt;mime-type>text/html&lt;/mime-type>
 *   &lt;/supports>
 * &lt;/portlet>
 * </pre>
 *
 */
public class JspRenderer extends GenericPortlet {

  /**
   * The initialization parameter for setting the base directory for
   * all of the JSPs.
   */
  private String BASE_DIR_KEY = "base-dir";

  /**
   * The list of portlet modes that we may handle.  Note that the string
   * values of these need to match the keys to the initialization
   * parameters that are looked up.
   */
  private String[] MODE_NAMES = { "view", "edit", "help" };
  private List MODES = Arrays.asList(MODE_NAMES);

  /**
   * This is how we'll store the locations of our JSP files
   * for later use.  It is filled before it is set, so a concurrent render sees
   * either no map or the whole one.
   */
  private volatile Map pages;

  /**
   * This is what we use as the value for the absent base-dir
   * initialization parameter.
   */
  private String NULL_STRING = "";

  private static final Log log = LogFactory.getLog(JspRenderer.class);

  // -------------------------------------------------------
  // Renderers (aka HttpServlet.doXXX)
  // -------------------------------------------------------
  /**
   * A request to edit the portlet instance-specific data.
   *
   * @param request contains the portlet request details
   * @param response receives the rendered output
   */
  protected void doEdit (RenderRequest request,
                         RenderResponse response)
    throws PortletException, IOException
  {
    renderJsp(request, response, "edit");
  }

  /**
   * A request to display information about the portlet.
   *
   * @param request contains the portlet request details
   * @param response receives the rendered output
   */
  protected void doHelp (RenderRequest request,
                         RenderResponse response)
    throws PortletException, IOException
  {
    renderJsp(request, response, "help");
  }

  /**
   * A request to display output
   *
   * @param request contains the portlet request details
   * @param response receives the rendered output
   */
  protected void doView (RenderRequest request,
                         RenderResponse response)
    throws PortletException, IOException
  {
    renderJsp(request, response, "view");
  }

  /**
   * The mode-to-JSP map is built on the first render only; init parameters are not read again
   * afterwards. If no JSP parameter is set, the map stays empty but non-null.
   */
  private void renderJsp (RenderRequest request,
                          RenderResponse response,
                          String mode)
    throws IOException
  {
    // build storage for JSPs
    if (null == pages) {
      // the optional base directory
      String basedir = getInitParameter(BASE_DIR_KEY);
      // Without base-dir, relative page names are used unchanged. A missing trailing slash is
      // added, so "/portlet_files/test" plus "view.jsp" gives "/portlet_files/test/view.jsp".
      if (null == basedir) basedir = NULL_STRING;
      else if (!basedir.endsWith("/")) basedir = basedir + "/";
      // initialize storage
      Map built = new HashMap();
      for (int k=0,n=MODES.size(); n!=k; k++) {
        String name = (String) MODES.get(k);
        // Looks up "view-jsp", "edit-jsp" and "help-jsp"; a mode without its parameter gets no
        // entry.
        String page = getInitParameter(name + "-jsp");
        if (null != page) {
            // Paths starting with "/" are taken as given and ignore base-dir.
            if (page.startsWith("/")) built.put(name, page);
            else built.put(name, basedir + page);
            log.info("JSP \"" + built.get(name) +
                     "\" registered for the \"" + name + "\" mode.");
        }
      }
      pages = built;
    }

    // and use as needed
    String jsp = (String) pages.get(mode);
    // A mode with no registered JSP writes nothing and raises no error.
    if (null != jsp) {
      log.info("Using JSP \"" + jsp + "\" for the \"" + mode + "\" mode.");
      PortletContext context = getPortletContext();
      PortletRequestDispatcher dispatcher = context.getRequestDispatcher(jsp);
      response.getWriter();
      // A PortletException from the JSP is only logged, so the render still completes; an
      // IOException still propagates to the caller.
      try { dispatcher.include(request, response); }
      catch (PortletException pe) {
        log.warn("Could not include " + jsp, pe);
      }
    }
  }
}
