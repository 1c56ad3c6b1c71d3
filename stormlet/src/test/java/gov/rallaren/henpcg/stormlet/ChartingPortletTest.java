/*
 * Tests ChartingPortlet through the Portlets helper, which supplies action and render requests and
 * a preferences object. Render writes a heading and an img tag naming a JPEG that was saved to the
 * temp folder. The tests match that markup, open the file and check its first bytes, then delete
 * it. The action tests check that edit parameters become preferences unless the cancel button is
 * present.
 */
package gov.rallaren.henpcg.stormlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.junit.Test;

public class ChartingPortletTest {
    /**
     * A standard MBean interface: its name is the class name plus MBean, so the platform server
     * exposes Counts as a read-only int[] attribute.
     */
    public interface BinsMBean {
        int[] getCounts();
    }

    public static class Bins implements BinsMBean {
        public int[] getCounts() {
            // Three bins give the chart three values.
            return new int[] {3, 1, 4};
        }
    }

    private final ChartingPortlet portlet = new ChartingPortlet();

    /**
     * Renders view mode into a string; the context path /ctx shows up only in the empty-chart
     * image URL.
     */
    private String view(Portlets portal) throws Exception {
        StringWriter out = new StringWriter();
        RenderRequest request = portal.render(PortletMode.VIEW);
        when(request.getContextPath()).thenReturn("/ctx");
        RenderResponse response = mock(RenderResponse.class);
        when(response.getWriter()).thenReturn(new PrintWriter(out));
        portlet.render(request, response);
        return out.toString();
    }

    /** Asserts that the page names a JPEG file of the temp folder, and deletes it. */
    private static void assertJpeg(String page, String regex) throws Exception {
        Matcher matcher = Pattern.compile(regex).matcher(page);
        // matches requires the whole page to fit the pattern, and the page becomes the failure
        // message.
        assertTrue(page, matcher.matches());
        // Group 1 is the file name taken from the filename query parameter.
        File file = new File(System.getProperty("java.io.tmpdir"), matcher.group(1));
        InputStream in = new FileInputStream(file);
        try {
            // Every JPEG file begins with the start-of-image marker 0xFF 0xD8.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        } finally {
            in.close();
            // The file is deleted even when the check fails, so chart files do not pile up in the
            // temp folder.
            file.delete();
        }
    }

    @Test
    public void chartsAnIntArrayAttributeUnderTheEscapedTitle() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("test:type=Bins");
        // Registered on the platform server only for this test and unregistered in finally.
        server.registerMBean(new Bins(), name);
        try {
            Portlets portal = new Portlets(portlet, new String[0][]);
            portal.prefs.setValue("beanName", "test:type=Bins");
            portal.prefs.setValue("attrName", "Counts");
            // The < in the title must come out as &lt;.
            portal.prefs.setValue("title", "a<b");
            // With an MBean chosen, the image URL is under /web-utilities rather than the
            // request's context path.
            assertJpeg(view(portal), "<h3>a&lt;b</h3><br /><img src='/web-utilities/DisplayChart\\?filename="
                       + "(jfreechart-\\d+\\.jpg)' alt='Chart' />");
        } finally {
            server.unregisterMBean(name);
        }
    }

    @Test
    public void showsTheEmptyChartWhenNoMBeanIsChosen() throws Exception {
        // With no beanName preference, the page says No Chart Found and the image sits under /ctx.
        assertJpeg(view(new Portlets(portlet, new String[0][])), "<h1>No Chart Found</h1><br />"
                   + "<img src='/ctx/servlet/DisplayChart\\?filename=(jfreechart-\\d+\\.jpg)' alt='Empty Chart' />");
    }

    @Test
    public void actionStoresEachParameterAsAPreference() throws Exception {
        Portlets portal = new Portlets(portlet, new String[0][]);
        // Each action parameter becomes a preference of the same name.
        portlet.processAction(portal.action(PortletMode.EDIT, new String[][] {
            {"beanName", "a:b=c"}, {"attrName", "X"}}), mock(ActionResponse.class));
        assertEquals("a:b=c", portal.prefs.getValue("beanName", null));
        assertEquals("X", portal.prefs.getValue("attrName", null));
    }

    @Test
    public void cancelStoresNothing() throws Exception {
        ActionRequest request = new Portlets(portlet, new String[0][]).action(PortletMode.EDIT,
            new String[][] {{"beanName", "a:b=c"}, {"btnCancel", "Cancel"}});
        // A mock preferences object is returned instead, so the test can verify that no setValue
        // or store call happens.
        PortletPreferences prefs = mock(PortletPreferences.class);
        when(request.getPreferences()).thenReturn(prefs);
        // btnCancel is present, so nothing may be set or stored.
        portlet.processAction(request, mock(ActionResponse.class));
        verify(prefs, never()).setValue(any(), any());
        verify(prefs, never()).store();
    }
}
