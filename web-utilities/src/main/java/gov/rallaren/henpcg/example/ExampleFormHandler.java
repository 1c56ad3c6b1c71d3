package gov.rallaren.henpcg.example;

import gov.rallaren.henpcg.stormlet.FormParameters;
import gov.rallaren.henpcg.stormlet.JspFormHandler;

/**
 * Example form handler: hands the form's "name" field to the render as "greeting", and fails
 * when the field is empty.
 */
public class ExampleFormHandler implements JspFormHandler {
  public void handleForm(FormParameters parameters) throws Exception {
    String name = parameters.getParameter("name");
    if (null == name || "".equals(name)) {
      throw new Exception("The name field is empty.");
    }
    parameters.addParameterForRender("greeting", "Hello, " + name);
  }
}
