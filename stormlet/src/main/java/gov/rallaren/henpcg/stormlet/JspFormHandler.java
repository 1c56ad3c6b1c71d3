package gov.rallaren.henpcg.stormlet;

/**
 * Interface to define the token of work in the processing of forms
 * for the a JspFormRenderer.
 * 
 */
public interface JspFormHandler {

  /**
   * Perform the logic during the ActionRequest that follows a form
   * submit.
   * 
   * @param parameters to use for render parameters to return with the response
   *
   */
  public void handleForm(FormParameters parameters) throws Exception;
  
}
