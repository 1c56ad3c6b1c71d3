/*
 * Tests JspFormRenderer through Portlets. An action calls the configured Greeter with the
 * request's parameters and turns Greeter's render parameters into the response's. A handler
 * failure surfaces as a PortletException at the next render only. An edit action can save a
 * form-handler class name without the portlet creating an instance of that class.
 */
package gov.rallaren.henpcg.stormlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.RenderResponse;

import org.junit.Test;

public class JspFormRendererTest {
    /** A form handler as a library's caller writes one. */
    public static class Greeter implements JspFormHandler {
        /**
         * Fails without a name; otherwise it adds the render parameter greeting with Hello before
         * the name.
         */
        public void handleForm(FormParameters parameters) throws Exception {
            String name = parameters.getParameter("name");
            if (null == name) {
                throw new IllegalStateException("no name");
            }
            parameters.addParameterForRender("greeting", "Hello " + name);
        }
    }

    /** A class that is not a form handler; counts its instances. */
    public static class NotAHandler {
        /**
         * Static, so the count runs across every test in this class.
         */
        static int made;

        public NotAHandler() {
            made++;
        }
    }

    private final JspFormRenderer portlet = new JspFormRenderer();

    private Portlets portal() throws Exception {
        // view-jsp and form-handler are passed as the portlet's init parameters.
        return new Portlets(portlet, new String[][] {
            {"view-jsp", "/form.jsp"}, {"form-handler", Greeter.class.getName()}});
    }

    @Test
    public void callsTheHandlerWithTheActionParameters() throws Exception {
        Portlets portal = portal();
        ActionResponse response = mock(ActionResponse.class);
        portlet.processAction(portal.action(PortletMode.VIEW, new String[][] {{"name", "Ann"}}), response);
        // name=Ann gives the greeting Hello Ann.
        verify(response).setRenderParameter("greeting", "Hello Ann");
    }

    @Test
    public void reportsTheHandlerFailureAtTheNextRenderOnly() throws Exception {
        Portlets portal = portal();
        // The action itself does not throw, even though Greeter fails on the missing name.
        portlet.processAction(portal.action(PortletMode.VIEW, new String[0][]), mock(ActionResponse.class));
        try {
            portlet.render(portal.render(PortletMode.VIEW), mock(RenderResponse.class));
            fail();
        } catch (PortletException e) {
            // The cause is Greeter's own exception.
            assertEquals("no name", e.getCause().getMessage());
        }
        // A second render succeeds, so the failure is reported once and then cleared.
        portlet.render(portal.render(PortletMode.VIEW), mock(RenderResponse.class));
    }

    @Test
    public void instantiatesNoFormHandlerThatIsNotAJspFormHandler() throws Exception {
        Portlets portal = portal();
        // Edit parameters are named with this prefix plus a preference key; the test sends
        // new-prefs and form-handler.
        String field = "gov.rallaren.henpcg.stormlet.JspRenderer.";
        portlet.processAction(portal.action(PortletMode.EDIT, new String[][] {
            {field + "new-prefs", "true"}, {field + "form-handler", NotAHandler.class.getName()}}),
            mock(ActionResponse.class));
        // The class name is saved as the new form-handler preference.
        assertEquals(NotAHandler.class.getName(), portal.prefs.getValue("form-handler", null));
        // No instance of the class was made.
        assertEquals(0, NotAHandler.made);
    }
}
