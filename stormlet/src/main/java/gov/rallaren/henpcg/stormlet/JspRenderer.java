package gov.rallaren.henpcg.stormlet;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.ReadOnlyException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Generic renderer for use with with JSP-based portlets.  Displays a
 * missing-file page if no JSP file is supplied.  Supports a multiple modes
 * for this application the modes "view", "edit" and "help" are
 * supported.
 * 
 */
public class JspRenderer extends GenericPortlet {
  
  /**
   * Logger
   */
  private static final Log log = 
    LogFactory.getLog(JspRenderer.class); 

  /**
   * Nul string constant for use as a JSP file name
   */
  protected static final String NULL_STRING = "";

  /**
   * Special preference key to indicate that parameter parsing has
   * been done.
   */
  protected static final String PARSED_PREF = "parsed";

  /**
   * Key for the Base Directory, which is presumed to be the current
   * directory if not provided
   */
  private static final String BASE_DIR_KEY = "base-dir";

  /**
   * Key for the query string to pass to the JSP for knowing how to 
   * go get other files in the directory
   */
  private static final String BASE_DIR_QUERY_PREF = "base-dir-query";

  /**
   * The jsp to dispatch for Edit Mode.
   */
  private static final String EDIT_JSP = "/RendererEdit.jsp";

  /**
   * prefix for the parameter names associated with the preferences
   * changes in the Edit Modes
   */
  private static final String PARAM_PREFIX =
    "gov.rallaren.henpcg.stormlet.JspRenderer.";

  /**
   * parameter to indicate that the paramater list represents an
   * update to the preferences
   */
  private static final String PREFS_UPDATE =
    PARAM_PREFIX + "new-prefs";

  /**
   * JSP file to present the user indicating no file is available
   * to present.
   */
  private static final String MISSING_JSP = "/MissingFile.jsp";

  /**
   * View mode
   */
  private static final int VIEW_MODE = 0;

  /**
   * Edit mode
   */
  private static final int EDIT_MODE = 1;

  /**
   * Help Mode
   */
  private static final int HELP_MODE = 2;

  /**
   * Number of valid modes
   */
  private static final int MODE_COUNT = 3;

  /**
   * List of the modes of the renderer
   */
  private static final PortletMode[] MODES = new PortletMode[MODE_COUNT];

  /**
   * List of the valid modes of the renderer
   */
  private static final List VALID_MODES;

  /** 
   * Prefix to be used for generating form field names for use with 
   * the JSP strings.  Used for rendered parameters.
   */
  private static final String COPY_PREFIX = "jsp.render.";

  /** 
   * Class used to handle initialisation of the parameter values
   */
  private RendererInitParams initParams = 
    new RendererInitParams();

  static {
    // set the mode names
    MODES[VIEW_MODE] = PortletMode.VIEW;
    MODES[EDIT_MODE] = PortletMode.EDIT;
    MODES[HELP_MODE] = PortletMode.HELP;
    VALID_MODES = Arrays.asList(MODES);
  }
  
  /**
   * Edit renderer for subclasses to extend
   *
   * @param renderRequest the current renderRequest object
   * @param renderResponse the current response object
   */
  protected void doEdit(RenderRequest renderRequest, 
                        RenderResponse renderResponse) 
    throws PortletException, IOException {
    renderJsp(renderRequest, renderResponse, PortletMode.EDIT.toString());
  }

  /**
   * Help renderer for subclasses to extend
   *
   * @param renderRequest the current renderRequest object
   * @param renderResponse the current response object
   */
  protected void doHelp(RenderRequest renderRequest, 
                        RenderResponse renderResponse) 
    throws PortletException, IOException {
    renderJsp(renderRequest, renderResponse, PortletMode.HELP.toString());
  }

  /**
   * Render renderer for subclasses to extend
   *
   * @param renderRequest the current renderRequest object
   * @param renderResponse the current response object
   */
  protected void doView(RenderRequest renderRequest, 
                        RenderResponse renderResponse) 
    throws PortletException, IOException {
    renderJsp(renderRequest, renderResponse, PortletMode.VIEW.toString());
  }
  
  /**
   * Extract the initialization parameter support for child implementations.
   *
   * @return the initParams initialization parameter support
   */
  protected InitParameters getInitParams() {
    return initParams;
  }
  
  /**
   * Record the preference that should be displaying for each mode
   *
   * @param actionRequest the action request for the call
   * @param actionResponse the action response for the call
   */
  public void processAction(ActionRequest actionRequest, 
                            ActionResponse actionResponse) 
      throws PortletException, IOException {
    PortletPreferences prefs = actionRequest.getPreferences();
    if (null == prefs.getValue(PARSED_PREF, null)) {
      parsePrefs(prefs, initParams);
      prefs.store();
    }

    if (PortletMode.EDIT.equals(actionRequest.getPortletMode()) &&
        (null == prefs.getValue(PortletMode.EDIT.toString(), null) ||
         EDIT_JSP.equals(prefs.getValue(PortletMode.EDIT.toString(), null)))) {
      updatePrefs(prefs, initParams, new RendererParams(actionRequest));
      prefs.store();
    }

    Map parameters = actionRequest.getParameterMap();
    for (Iterator iterator = parameters.keySet().iterator();
         iterator.hasNext(); ) {
      String name = (String) iterator.next();
      if (name.startsWith(COPY_PREFIX)) {
        actionResponse.setRenderParameter(name,
                                          actionRequest.getParameterValues(name));
      }
    }
  }

  /**
   * Parse the preferences if need be, then render.
   *
   * @param renderRequest the render request for the call
   * @param renderResponse the render response for the call
   *
   */
  public void render(RenderRequest renderRequest, RenderResponse renderResponse)
      throws PortletException, IOException {
    // make sure any parameters are set before rendering begins...
    PortletPreferences prefs = renderRequest.getPreferences();
    if (null == prefs.getValue(PARSED_PREF, null)) {
      parsePrefs(prefs, initParams);
    }

    super.render(renderRequest, renderResponse);
  }

  /**
   * Include the JSP registered for the given mode, falling back to the
   * edit or missing-file JSP.
   */
private void renderJsp(RenderRequest renderRequest, 
			RenderResponse renderResponse, String mode)
    throws IOException {
    PortletPreferences prefs = renderRequest.getPreferences();
    // get JSP 
    String fileToDispatch = prefs.getValue(mode, null);
    PortletContext context = getPortletContext();
    PortletRequestDispatcher dispatcher;
    if (null != fileToDispatch) {
      String basedirQuery = prefs.getValue(BASE_DIR_QUERY_PREF, NULL_STRING);
      log.debug("Using JSP \"" + fileToDispatch 
                   + "\" for the \"" + mode + "\" mode.");
      dispatcher = context.getRequestDispatcher(fileToDispatch 
                                                + basedirQuery);
    } else if (PortletMode.EDIT.equals(renderRequest.getPortletMode())) {
      dispatcher = context.getRequestDispatcher(EDIT_JSP);
    } else {
      dispatcher = context.getRequestDispatcher(MISSING_JSP);
    } 
    
    try {
      dispatcher.include(renderRequest, renderResponse);
    } catch (PortletException e) {
      // we should have checked for this, but for now just log this
      log.warn("Could not include " + fileToDispatch, e);
    }
  }
  
  /**
   * Parse the Edit and render parameters, initializing if need be
   * 
   * @param prefs the portlet preferences
   * @param initParams the initialization parameters to use as defaults
   *
   * @throws ReadOnlyException if a preference is read-only
   */
  public static void parsePrefs(PortletPreferences prefs, 
                                InitParameters initParams)
    throws ReadOnlyException {

    String basedir = setBaseDir(prefs, initParams.getInitParameter(BASE_DIR_KEY));
    setJspNames(prefs, basedir, initParams);
    
    prefs.setValue(PARSED_PREF, "done");
  }

  /**
   * Sets the base directory and the query string to be appended to
   * file names for getting access to supporting files.
   *
   * @param prefs the Portlet Preferences for this portlet
   * @param defaultBaseDir the default for base-dir found in portlet.xml
   * @return the base directory name to use
   *
   * @throws  javax.portlet.ReadOnlyException
   */
  static private String setBaseDir(PortletPreferences prefs, 
                                   String defaultBaseDir)
    throws ReadOnlyException {

    // Find base directory for files
    String basedir = prefs.getValue(BASE_DIR_KEY, null);
    if (null == basedir) {
      if (null == defaultBaseDir) {
        basedir = NULL_STRING;
      } else {
        basedir = defaultBaseDir;
        prefs.setValue(BASE_DIR_KEY, basedir);
      }
    }
    
    // figure out what will follow the question mark
    if (!NULL_STRING.equals(basedir)) {
      if ('/' == basedir.charAt(basedir.length() - 1)) {
        prefs.setValue(BASE_DIR_QUERY_PREF,
                       "?BaseDirForRender=" + 
                       basedir.substring(0, basedir.length() -1));
      } else {
        prefs.setValue(BASE_DIR_QUERY_PREF,
                       "?BaseDirForRender=" + basedir);
        basedir += '/';
      }
    }

    return basedir;
  }

  /**
   * Register the JSP file name for each mode, or reset the mode if
   * no file name is defined.
   *
   * @param prefs the PortletPreferences to modify
   * @param basedir the base directory name to use
   * @param initParams the initialization parameters holding the defaults
   *
   * @throws  javax.portlet.ReadOnlyException
   */
  static private void setJspNames(PortletPreferences prefs, 
                                  String basedir,
                                  InitParameters initParams)
    throws ReadOnlyException {

    // Find all the defined JSP names
    int finished = VALID_MODES.size();
    for (int index = 0; finished != index; ++index) {
      String modeName = VALID_MODES.get(index).toString();
      String modeKey = modeName + "-jsp";
      // get the value from the preferences store
      String jsp = prefs.getValue(modeKey, null);
      // if this is null use the default from portlet.xml
      if (null == jsp) {
        jsp = initParams.getInitParameter(modeKey);
      }
      // set the value for the specified mode
      if ((null != jsp) && ! "".equals(jsp)) {
        if ('/' == jsp.charAt(0)) {
          prefs.setValue(modeName, jsp);
        } else {
          prefs.setValue(modeName, basedir + jsp);
        }
        log.debug("JSP \"" + prefs.getValue(modeName, NULL_STRING) 
                     + "\" registered for the \"" + modeName + "\" mode.");
      } else {
        // delete the preference so will defer to portlet.xml
        prefs.reset(modeName);
      }
    }
  }

  /**
   * Update preferences based on incomming request.
   *
   * @param prefs the Portlet Preferences for this portlet
   * @param initParams the initial parameter to get attributes from
   * @param params the parameter values from the Edit page
   *
   * @throws  javax.portlet.ReadOnlyException
   */
  static public void updatePrefs(PortletPreferences prefs, 
                                 InitParameters initParams,
                                 Parameters params)
    throws ReadOnlyException {

    // only ever process the parameters if above field is set ...

    if (null == params.getParameter(PREFS_UPDATE)) {
      return;
    }

    // declare that we have not parsed
    prefs.setValue(PARSED_PREF, null);
         
    Enumeration paramNames = params.getParameterNames();
    while (paramNames.hasMoreElements()) {
      String name = (String) paramNames.nextElement();
      // look for parameter names with our prefix (and not the field
      // we just created.
      if (name.startsWith(PARAM_PREFIX) 
          && (! PREFS_UPDATE.equals(name))) {
        String prefName = name.substring(PARAM_PREFIX.length());
        prefs.setValue(prefName, params.getParameter(name));
      }
    }
    // run the parse prefs on these new values
    parsePrefs(prefs, initParams);
  }

  /**
   * Abstraction from porlet action/render paramer setting to ease
   * testing of this class
   */
  public static interface InitParameters {
    /**
     * Return the value of a portlet initialization parameter as a String, or
     * null if does not exist.
     *
     * @param name name of paramater to looup
     */
    public String getInitParameter(String name);
  }

  private class RendererInitParams implements InitParameters {

    
    RendererInitParams() {
    }

    public String getInitParameter(String name) {
      return JspRenderer.this.getInitParameter(name);
    }
  }
  
  /**
   * Abstraction from porlet action/render paramer setting to ease
   * testing of this class
   */
  public static interface Parameters {
    /** 
     * Return an enumeration of String objects containing the names of the 
     * parameters contained in a request.  If not parameters, the method returns
     * an empty Enumeration.
     */
    public Enumeration getParameterNames();

    /**
     * Return the value of a request parameter as a String, or null if the 
     * parameter does not exist. Request parameters are extra information 
     * sent with the request. For HTTP servlets, parameters are contained in 
     * the query string or posted form data.
     *
     * @param name name of paramater to looup
     */
    public String getParameter(String name);
    
  }
  
  /**
   * Handle Render paramertes for ActionRequests
   */
  private static class RendererParams implements Parameters {

    // member variables -----------------------------------------------------

    /** hold onto initial request for session info */
    private ActionRequest request;
    
    RendererParams(ActionRequest request) {
      this.request = request;
    }

    public Enumeration getParameterNames() {
      return request.getParameterNames();
    }

    public String getParameter(String name) {
      return request.getParameter(name);
    }
    
  }
  
}
