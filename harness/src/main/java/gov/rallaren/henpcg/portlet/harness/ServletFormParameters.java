package gov.rallaren.henpcg.portlet.harness;

import gov.rallaren.henpcg.stormlet.FormParameters;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletRequest;

/** An implementation of the FormParameters interface. */
public class ServletFormParameters
  implements FormParameters {
  public static final String RENDER_PARAMS_KEY =
    "gov.rallaren.henpcg.portlet.harness.RenderParam";

  private Map additionalParams;
  private ServletRequest request;

  /**
   * Another call with the same name replaces the earlier value.
   */
  public void addParameterForRender(String name, String value) {
    addParameterForRender(name, new String[] {value});
  }

  /**
   * Another call with the same name replaces the earlier values.
   */
  public void addParameterForRender(String name, String[] values) {
    if (null == additionalParams) {
      additionalParams = new HashMap(1);
    }

    additionalParams.put(name, values);
  }

  /** Copy a parameter of the request to the render, if the request has it. */
  public void copyParameterForRender(String name) {
    String[] values = request.getParameterValues(name);
    if (null != values) {
      addParameterForRender(name, values);
    }
  }

  /**
   * Gives "" when nothing was added, else e.g. "?a=1&amp;b=2", a name with several values once
   * for each; names and values are URL-encoded and their order is not fixed.
   */
  public String getAdditionalParams() {
    if (null == additionalParams || additionalParams.isEmpty()) {
      return "";
    }

    StringBuffer result = new StringBuffer("?");
    Iterator iterator = additionalParams.keySet().iterator();
    while (iterator.hasNext()) {
      String key = (String) iterator.next();
      String[] values = (String[]) additionalParams.get(key);
      for (int i = 0; i < values.length; i++) {
        // Use a separator to separate parameters.
        if (1 != result.length()) {
          result.append("&amp;");
        }

        // TODO Alow other separators to be used.
        result.append(RenderURL.encode(key));
        result.append('=');
        // A null value is appended as the text "null".
        result.append(RenderURL.encode(String.valueOf(values[i])));
      }
    }
    return result.toString();
  }

  /**
   * Must be called before getParameter or getParameterValues, which read from this request.
   */
  public void setRequest(ServletRequest request) {
    this.request = request;
  }

  public String getParameter(String name) {
    return request.getParameter(name);
  }

  public String[] getParameterValues(String name) {
    return request.getParameterValues(name);
  }
}
