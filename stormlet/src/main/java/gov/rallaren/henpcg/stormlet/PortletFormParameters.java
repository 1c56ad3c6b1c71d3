package gov.rallaren.henpcg.stormlet;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;

/**
 * Utility implementation of FormParameters that access the request or
 * response directly.
 */
class PortletFormParameters implements FormParameters {

  /**
   * The a portlet request instance
   */
  private final ActionRequest request;

  /**
   * The a portlet response instance
   */
  private final ActionResponse response;

  /**
   * Constuctor that include the request and reponse to work with.
   *
   * @param request the request to use with the JSP
   * @param response the response to use with the JSP
   */
  PortletFormParameters(ActionRequest request, ActionResponse response)
  {
    this.request = request;
    this.response = response;
  }

  public void addParameterForRender(String name, String value) {
    response.setRenderParameter(name, value);
  }

  public void addParameterForRender(String name, String[] value) {
    response.setRenderParameter(name, value);
  }

  public void copyParameterForRender(String name) {
    String[] values = request.getParameterValues(name);
    if (null != values) {
      response.setRenderParameter(name, values);
    }
  }

  public String getParameter(String name) {
    return request.getParameter(name);
  }

  public String[] getParameterValues(String name) {
    return request.getParameterValues(name);
  }
}
