import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Each applet gets its code base and <param> values from the page stand-in, as a page would give
// them. The library is unpacked and loaded once per JVM, so the first init() runs before every test.
class HostCheckAppletTest {
    static HostCheckApplet page;

    @BeforeAll
    static void start() throws Exception {
        // The host vpn.example shows up in the library names with its dot turned into an
        // underscore.
        page = HostCheckPage.open("http://vpn.example:8088/portal/");
        page.init();
    }

    @Test
    void initUnpacksTheBundledLibraryUnderTheGatewayHostName() throws Exception {
        assertEquals("HostCheck_vpn_example.dll", page.strLibrary);
        File file = new File(page.strCmdPath);
        // The unpacked file's name adds a varying suffix after the host, so it is matched by
        // pattern.
        assertTrue(file.getName().matches("HostCheck_vpn_example_.*\\.dll"), file.getName());
        try (InputStream bundled = HostCheckApplet.class.getResourceAsStream("HostCheck64.dll")) {
            // The file on disk must be a byte-for-byte copy of the bundled resource.
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    void changenameAndCodeBaseShapeTheLibraryName() throws Exception {
        HostCheckApplet changed = HostCheckPage.open("http://vpn.example:8088/portal/", "changename=1");
        changed.init();
        assertEquals("HostCheck1_vpn_example.dll", changed.strLibrary);

        HostCheckApplet noSlash = HostCheckPage.open("http://vpn.example:8088");
        // With no path after the port, init() throws StringIndexOutOfBoundsException.
        assertThrows(StringIndexOutOfBoundsException.class, noSlash::init);
    }

    @Test
    void hostCheckPassesConfigOnlyWhenItIsGiven() throws Exception {
        String withConfig = HostCheckPage.open("http://vpn.example/", "config=abc").GetHostCheckResult();
        assertEquals(HostCheckApplet.HostCheckResultEx("abc"), withConfig);
        assertNotEquals(HostCheckApplet.HostCheckResult(), withConfig);
        assertEquals(HostCheckApplet.HostCheckResult(), page.GetHostCheckResult());
        HostCheckApplet emptyConfig = HostCheckPage.open("http://vpn.example/", "config=");
        // An empty config falls back to the plain call, the same as a missing one.
        assertEquals(HostCheckApplet.HostCheckResult(), emptyConfig.GetHostCheckResult());
    }

    @Test
    void virtualDesktopCheckNamesThisJavaVersion() {
        assertTrue(page.GetCheckVirtualDesktop().contains(System.getProperty("java.version")));
    }

    @Test
    void isAdminExactlyWhenRunningAsRoot() {
        // The expected value comes from whether user.name is "root".
        assertEquals("root".equals(System.getProperty("user.name")), page.IsAdmin());
    }
}
