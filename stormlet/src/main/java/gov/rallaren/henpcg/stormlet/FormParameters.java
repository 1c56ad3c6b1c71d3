package gov.rallaren.henpcg.stormlet;

/**
 * Interface to define the token exchange between the Renderer and the
 * Servlet.  When the processAction method is invoked, the instance of the
 * FormParameters specific access to the request and response
 * parameters.
 * 
 */
public interface FormParameters {

  /**
   * Add a parameter to the setting for the render.
   *
   * @param name name to add to the parameter list
   * @param value value to add to the parameter list
   */
  public void addParameterForRender(String name, String value);

  /**
   * Add a parameter to the setting for the render.
   *
   * @param name name to add to the parameter list
   * @param value values to add to the parameter list
   */
  public void addParameterForRender(String name, String[] value);
  
  /**
   * Copy a parameter from the action setting to the render parameters
   *
   * @param name name to copy to the parameter list
   */
  public void copyParameterForRender(String name);
  
  /**
   * Get the value of a single-valued parameter from the request
   * 
   * @param name the name of the parameter
   *
   * @return the parameter value, or null
   */
  public String getParameter(String name);
  
  /**
   * Get the values of a multi-valued parameter from the request
   * 
   * @param name the name of the parameter
   *
   * @return the parameter values, or null
   */
  public String[] getParameterValues(String name);
}
