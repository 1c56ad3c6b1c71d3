package gov.rallaren.henpcg.stormlet;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import javax.portlet.ActionResponse;
import javax.portlet.PortletMode;

import org.junit.Test;

public class JspFormRendererTest {
    /** A form handler as a library's caller writes one. */
    public static class Greeter implements JspFormHandler {
        public void handleForm(FormParameters parameters) throws Exception {
            String name = parameters.getParameter("name");
            if (null == name) {
                throw new IllegalStateException("no name");
            }
            parameters.addParameterForRender("greeting", "Hello " + name);
        }
    }

    private final JspFormRenderer portlet = new JspFormRenderer();

    @Test
    public void callsTheHandlerWithTheActionParameters() throws Exception {
        Portlets portal = new Portlets(portlet, new String[][] {
            {"view-jsp", "/form.jsp"}, {"form-handler", Greeter.class.getName()}});
        ActionResponse response = mock(ActionResponse.class);
        portlet.processAction(portal.action(PortletMode.VIEW, new String[][] {{"name", "Ann"}}), response);
        verify(response).setRenderParameter("greeting", "Hello Ann");
    }
}
