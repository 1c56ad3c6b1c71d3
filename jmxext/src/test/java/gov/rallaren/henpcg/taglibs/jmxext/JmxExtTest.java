/*
 * Checks JmxExt lookups against the platform MBean server through the jmxext-test resource bundle.
 * The bundle maps keys such as runtime, memory and bad to object names or patterns. The tests also
 * check name transformation, which replaces the value of one key property.
 */
package gov.rallaren.henpcg.taglibs.jmxext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.util.Collections;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

public class JmxExtTest {
    static final String BUNDLE = "jmxext-test";
    /**
     * Shared with the other tests of this package as the server they expect in results.
     */
    static final MBeanServer PLATFORM = ManagementFactory.getPlatformMBeanServer();

    @Test
    public void resolvesByKeyPrefixDomainKeyAndFullPattern() throws Exception {
        ObjectName runtime = new ObjectName("java.lang:type=Runtime");
        // A plain key resolves to the Runtime MBean on the platform server.
        ResolvedMBean plain = JmxExt.resolveMBean(BUNDLE, "runtime");
        assertEquals(runtime, plain.getMBean());
        assertSame(PLATFORM, plain.getServer());
        // Passing the app. prefix still resolves runtime to the same name.
        assertEquals(runtime, JmxExt.resolveMBean(BUNDLE, "runtime", "app.").getMBean());
        ResolvedMBeans inDomain = JmxExt.resolveMBeans(BUNDLE, "runtime", false, "app.", "domain");
        assertEquals(Collections.singletonList(runtime), inDomain.getMBeans());
        assertEquals(new ObjectName("java.lang:type=Memory"),
                     JmxExt.resolveMBean(BUNDLE, "memory").getMBean());
        // An unknown key gives null rather than an exception.
        assertNull(JmxExt.resolveMBean(BUNDLE, "none"));
    }

    @Test
    public void malformedPatternEndsInJmxExtException() {
        try {
            // The bundle's bad entry is not a valid object name; the parse exception is kept as
            // the cause.
            JmxExt.resolveMBeans(BUNDLE, "bad");
            fail();
        } catch (JmxExtException e) {
            assertEquals(javax.management.MalformedObjectNameException.class, e.getCause().getClass());
        }
    }

    @Test
    public void transformNameChangesOneKeyAndKeepsAnUnchangedName() throws Exception {
        ObjectName name = new ObjectName("d:type=A,name=x");
        assertEquals(new ObjectName("d:type=B,name=x"), JmxExt.transformName(name, "type", "B"));
        // When the key already has that value, the same instance comes back.
        assertSame(name, JmxExt.transformName(name, "type", "A"));
        // JmxUtilities also accepts the name as a string.
        assertEquals(new ObjectName("d:type=B,name=x"), JmxUtilities.transformName("d:type=A,name=x", "type", "B"));
        try {
            // Replacing a key that the name lacks is rejected with IllegalArgumentException.
            JmxExt.transformName("d:type=A", "other", "B");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
