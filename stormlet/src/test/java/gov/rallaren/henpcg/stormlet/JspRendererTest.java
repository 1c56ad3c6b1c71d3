/*
 * Checks which JSP a JspRenderer includes for each portlet mode, and how its action handling
 * treats preference edits and render parameters. Each test drives its renderer through its own
 * Portlets harness, so preferences set by an action carry into that test's later renders only.
 */
package gov.rallaren.henpcg.stormlet;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import javax.portlet.ActionResponse;
import javax.portlet.PortletMode;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.junit.Test;

public class JspRendererTest {
    /**
     * Action parameters meant for the renderer take this prefix followed by the setting name, as
     * in the edit-form test.
     */
    private static final String FIELD = "gov.rallaren.henpcg.stormlet.JspRenderer.";
    private static final String[][] PARAMS = {
        {"base-dir", "/files"}, {"view-jsp", "view.jsp"}, {"help-jsp", "/help.jsp"}};

    private final JspRenderer portlet = new JspRenderer();

    /**
     * Renders one mode, then passes only if the context was asked for this exact JSP path and the
     * shared dispatcher included the same request and response.
     */
    private void render(Portlets portal, PortletMode mode, String jsp) throws Exception {
        RenderRequest request = portal.render(mode);
        RenderResponse response = mock(RenderResponse.class);
        portlet.render(request, response);
        verify(portal.context).getRequestDispatcher(jsp);
        verify(portal.dispatcher).include(request, response);
    }

    @Test
    public void includesTheJspOfTheModeWithTheBaseDirQuery() throws Exception {
        Portlets portal = new Portlets(portlet, PARAMS);
        // A relative view-jsp gets the base dir in front, so view.jsp becomes /files/view.jsp,
        // while the absolute /help.jsp is kept as is; both carry the base dir as a query.
        render(portal, PortletMode.VIEW, "/files/view.jsp?BaseDirForRender=/files");
        render(portal, PortletMode.HELP, "/help.jsp?BaseDirForRender=/files");
    }

    @Test
    public void editShowsTheEditFormAndOtherModesTheMissingFileWhenNoneIsRegistered() throws Exception {
        // With no init parameters, EDIT falls back to /RendererEdit.jsp and VIEW to
        // /MissingFile.jsp.
        Portlets portal = new Portlets(portlet, new String[0][]);
        render(portal, PortletMode.EDIT, "/RendererEdit.jsp");
        render(portal, PortletMode.VIEW, "/MissingFile.jsp");
    }

    @Test
    public void editActionWithNewPrefsChangesThePreferences() throws Exception {
        Portlets portal = new Portlets(portlet, PARAMS);
        portlet.processAction(portal.action(PortletMode.EDIT, new String[][] {{FIELD + "view-jsp", "no.jsp"}}),
                              mock(ActionResponse.class));
        // Without the new-prefs flag the submitted view-jsp is ignored, and the view preference
        // keeps the value built from the init parameters.
        assertEquals("/files/view.jsp", portal.prefs.getValue("view", null));

        portlet.processAction(portal.action(PortletMode.EDIT, new String[][] {
            {FIELD + "new-prefs", "true"}, {FIELD + "view-jsp", "other.jsp"}}), mock(ActionResponse.class));
        render(portal, PortletMode.VIEW, "/files/other.jsp?BaseDirForRender=/files");
    }

    @Test
    public void copiesJspRenderParametersToTheRender() throws Exception {
        Portlets portal = new Portlets(portlet, PARAMS);
        ActionResponse response = mock(ActionResponse.class);
        portlet.processAction(portal.action(PortletMode.VIEW, new String[][] {{"jsp.render.a", "1"}, {"b", "2"}}),
                              response);
        verify(response).setRenderParameter("jsp.render.a", new String[] {"1"});
        // Only parameters named with the jsp.render. prefix reach the render; b is dropped.
        verify(response, never()).setRenderParameter(eq("b"), any(String[].class));
    }
}
