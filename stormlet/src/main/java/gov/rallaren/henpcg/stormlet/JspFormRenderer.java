package gov.rallaren.henpcg.stormlet;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.portlet.ReadOnlyException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * Renderer for use with with JSP-based portlets.  Supports a form
 * handler for deal with form data submitted from a JSP.
 * 
 */
public class JspFormRenderer extends JspRenderer {
  
  /**
   * Constant for the Exception Attribute set
   */
  public static final String ACTION_EXCEPTION_ATTRIBUTE =
    "gov.rallaren.henpcg.stormlet.JspFormRenderer.ActionException";
  
  /**
   * Key for the Form Handler preference
   */
  private static final String FORM_HANDLER_KEY = "form-handler";

  /**
   * Override processAction to add handling of <form> invocations.
   *
   * @param actionRequest the action request for the call
   * @param actionResponse the action response for the call
   */
  public void processAction(ActionRequest actionRequest, 
                            ActionResponse actionResponse) 
      throws PortletException, IOException {
    PortletPreferences prefs = actionRequest.getPreferences();
    if (null == prefs.getValue(PARSED_PREF, null)) {
      parseFormParams(prefs, getInitParams());
    }

    // let the parent deal with the JspRenderer prefs
    super.processAction(actionRequest, actionResponse);

    String formHandler = prefs.getValue(FORM_HANDLER_KEY, null);
    if ((null != formHandler) && ! "".equals(formHandler)) {
      FormParameters formParameters = 
        new PortletFormParameters(actionRequest, actionResponse);
      try {
        // only a JspFormHandler is initialised and instantiated
        Class handlerClass = Class.forName(formHandler, false,
          this.getClass().getClassLoader()).asSubclass(JspFormHandler.class);
        
        JspFormHandler handler = (JspFormHandler) handlerClass.newInstance();
        // call the handler to do process the form data
        try {
          handler.handleForm(formParameters);
        } catch (Exception e) {
          // keep the exception in the session, as the render is another request, so it is
          // reported at render time
          actionRequest.getPortletSession().setAttribute(ACTION_EXCEPTION_ATTRIBUTE, e);
        }
      } catch (Exception e) {
        // log and exit quietly if exceptions where due to this setup
        e.printStackTrace();
      }

    }
  }

  /**
   * Render, then report any action exception.
   *
   * @param renderRequest the render request for the call
   * @param renderResponse the render response for the call
   *
   */
  public void render(RenderRequest renderRequest, RenderResponse renderResponse)
      throws PortletException, IOException {
    super.render(renderRequest, renderResponse);
    PortletSession session = renderRequest.getPortletSession();
    Exception exception = (Exception) 
      session.getAttribute(ACTION_EXCEPTION_ATTRIBUTE);
    if (null != exception) {
      session.removeAttribute(ACTION_EXCEPTION_ATTRIBUTE);
      throw new PortletException("Action Exception not handled", exception);
    }
  }

  /**
   * Parse the Form parameters, initializing if need be
   * 
   * @param prefs the portlet preferences
   * @param initParams the initialization parameters to use as defaults
   *
   * @throws ReadOnlyException if the preference is read-only
   */
  public static void parseFormParams(PortletPreferences prefs, 
                              InitParameters initParams)
    throws ReadOnlyException {
    // check if we have a form handler
    String formHandler = prefs.getValue(FORM_HANDLER_KEY, null);
    if (null == formHandler) {
      formHandler = initParams.getInitParameter(FORM_HANDLER_KEY);
      if (null == formHandler) { formHandler = ""; }

    }
    prefs.setValue(FORM_HANDLER_KEY, formHandler);
  }
}
