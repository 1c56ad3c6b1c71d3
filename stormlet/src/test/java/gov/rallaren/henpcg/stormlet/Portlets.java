/*
 * Plays the portal around one GenericPortlet: the constructor stubs a config, context, dispatcher
 * and session on Mockito mocks and then calls init, after which render and action build requests
 * for a mode. Every request hands out the same session and the same MapPreferences, so what an
 * action stores is seen by later renders on the same instance.
 */
package gov.rallaren.henpcg.stormlet;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.WindowState;

/** Drives portlets as a portal does, on mocks of the javax.portlet interfaces. */
class Portlets {
    /**
     * Any path given to getRequestDispatcher yields this one dispatcher, so tests check the path
     * on the context and the include on the dispatcher.
     */
    final PortletContext context = mock(PortletContext.class);
    final PortletRequestDispatcher dispatcher = mock(PortletRequestDispatcher.class);
    final PortletPreferences prefs = new MapPreferences();
    /** One browser session, kept across the action and render requests. */
    final PortletSession session = mock(PortletSession.class);

    /**
     * init is the last step, so every stub is in place when the portlet reads its config.
     */
    Portlets(GenericPortlet portlet, String[][] initParams) throws Exception {
        when(context.getRequestDispatcher(anyString())).thenReturn(dispatcher);
        final Map attributes = new HashMap();
        // Session attributes are kept in the attributes map, so a value set during an action can
        // be read back in a later render.
        doAnswer(i -> attributes.put(i.getArgument(0), i.getArgument(1)))
            .when(session).setAttribute(anyString(), any());
        when(session.getAttribute(anyString())).thenAnswer(i -> attributes.get(i.getArgument(0)));
        doAnswer(i -> attributes.remove(i.getArgument(0))).when(session).removeAttribute(anyString());
        PortletConfig config = mock(PortletConfig.class);
        when(config.getPortletContext()).thenReturn(context);
        // Each row is a name and a value; names not listed return null, so an empty array leaves
        // the portlet with no init parameters.
        for (int i = 0; i < initParams.length; i++) {
            when(config.getInitParameter(initParams[i][0])).thenReturn(initParams[i][1]);
        }
        // GenericPortlet takes the window title from javax.portlet.title in the config's bundle
        // when rendering; this bundle supplies it so that lookup succeeds.
        when(config.getResourceBundle(any())).thenReturn(new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] {{"javax.portlet.title", "Title"}};
            }
        });
        portlet.init(config);
    }

    RenderRequest render(PortletMode mode) {
        RenderRequest request = mock(RenderRequest.class);
        when(request.getPortletSession()).thenReturn(session);
        when(request.getPortletSession(anyBoolean())).thenReturn(session);
        when(request.getPortletMode()).thenReturn(mode);
        // NORMAL rather than MINIMIZED, so GenericPortlet's render goes on to dispatch to the
        // mode's handler.
        when(request.getWindowState()).thenReturn(WindowState.NORMAL);
        when(request.getPreferences()).thenReturn(prefs);
        return request;
    }

    ActionRequest action(PortletMode mode, String[][] params) {
        final Map map = new HashMap();
        // Each parameter becomes a one-element array, the shape of a portal's parameter map; a
        // repeated name keeps only its last value.
        for (int i = 0; i < params.length; i++) {
            map.put(params[i][0], new String[] {params[i][1]});
        }
        ActionRequest request = mock(ActionRequest.class);
        when(request.getPortletSession()).thenReturn(session);
        when(request.getPortletSession(anyBoolean())).thenReturn(session);
        when(request.getPortletMode()).thenReturn(mode);
        when(request.getPreferences()).thenReturn(prefs);
        when(request.getParameterMap()).thenReturn(map);
        // A fresh enumeration on each call, so repeated reads start again from the first name.
        when(request.getParameterNames()).thenAnswer(i -> Collections.enumeration(map.keySet()));
        when(request.getParameter(anyString())).thenAnswer(i -> {
            String[] values = (String[]) map.get(i.getArgument(0));
            return null == values ? null : values[0];
        });
        when(request.getParameterValues(anyString())).thenAnswer(i -> map.get(i.getArgument(0)));
        return request;
    }

    /** Preferences held in a map, as a portal's store keeps them between requests. */
    static class MapPreferences implements PortletPreferences {
        /**
         * Keys map to String arrays; setValue wraps a single value in a one-element array and
         * getValue returns element 0, or the default when the key is absent.
         */
        final Map values = new HashMap();

        public boolean isReadOnly(String key) {
            return false;
        }

        public String getValue(String key, String def) {
            String[] found = (String[]) values.get(key);
            return null == found ? def : found[0];
        }

        public String[] getValues(String key, String[] def) {
            String[] found = (String[]) values.get(key);
            return null == found ? def : found;
        }

        public void setValue(String key, String value) {
            values.put(key, new String[] {value});
        }

        public void setValues(String key, String[] value) {
            values.put(key, value);
        }

        public Enumeration getNames() {
            return Collections.enumeration(values.keySet());
        }

        /**
         * The live map rather than a copy, so changes through it show in later reads.
         */
        public Map getMap() {
            return values;
        }

        public void reset(String key) {
            values.remove(key);
        }

        /**
         * Nothing to persist, since writes already land in values.
         */
        public void store() {
        }
    }
}
