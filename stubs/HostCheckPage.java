/*
 * Stand-in for the browser's Java plug-in and the gateway page's script. It does that host's part
 * and no more: creates the applet, hands it its code base and <param> values through an AppletStub,
 * calls init(), then calls the three methods the page's script calls and prints each answer.
 *
 * Usage: java -cp <applet jar> stubs/HostCheckPage.java <code base URL> [name=value ...]
 * The tests create their applets through open() too.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HostCheckPage {
    public static void main(String[] args) throws Exception {
        HostCheckApplet applet = open(args);
        applet.init();

        System.out.println("GetHostCheckResult: " + applet.GetHostCheckResult());
        System.out.println("GetCheckVirtualDesktop: " + applet.GetCheckVirtualDesktop());
        System.out.println("IsAdmin: " + applet.IsAdmin());
    }

    // Creates the applet with the code base args[0] and the name=value parameters after it.
    static HostCheckApplet open(String... args) throws Exception {
        URL codeBase = new URL(args[0]);
        Map<String, String> params = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            int nPos = args[i].indexOf('=');
            params.put(args[i].substring(0, nPos), args[i].substring(nPos + 1));
        }

        HostCheckApplet applet = new HostCheckApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        return applet;
    }
}
