/*
 * Tests the two applets end to end against a loopback HTTP server that answers every /cgi/ request
 * with the text in answer and records any POST body in posted. start gives an applet an AppletStub
 * whose code base is the server's root and whose "url" parameter names the device path. It then
 * runs init and takes the handler page as the applet's first component, whose fields the tests
 * read and set by name. Each test sets answer before the page fetches it.
 */
package com.belsaria.applet;

import com.belsaria.applet.dnsconf.DnsConfApplet;
import com.belsaria.applet.ntpdiag.NTPDiagApplet;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AppletTest
{
    private HttpServer device;
    private String answer;
    private String posted;

    @Before
    public void startDevice() throws IOException
    {
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        device = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        device.createContext("/cgi/", this::answer);
        device.start();
    }

    @After
    public void stopDevice()
    {
        device.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        if (exchange.getRequestMethod().equals("POST"))
        {
            // Only a POST sets posted, so it stays null when no apply reaches the device.
            posted = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Starts the applet as a host does, with the device's address for its page. */
    private HandlerThinlet start(Applet applet, final String url) throws IOException
    {
        final URL base = new URL("http://localhost:" + device.getAddress().getPort() + "/");
        applet.setStub(new AppletStub()
        {
            public boolean isActive()
            {
                return true;
            }

            public URL getDocumentBase()
            {
                return base;
            }

            public URL getCodeBase()
            {
                return base;
            }

            public String getParameter(String name)
            {
                return name.equals("url") ? url : null;
            }

            public AppletContext getAppletContext()
            {
                return null;
            }

            public void appletResize(int width, int height)
            {
            }
        });
        // For a configuration page, init returns after the first GET has been answered and shown.
        applet.init();
        // InitPage adds the handler as the applet's only child.
        return (HandlerThinlet)applet.getComponent(0);
    }

    private String text(HandlerThinlet page, String name)
    {
        return page.getString(page.find(name), "text");
    }

    private String address(HandlerThinlet page, String prefix)
    {
        // Joins the four octet fields with dots, so four blank fields give "...".
        return text(page, prefix + "0") + "." + text(page, prefix + "1") + "."
            + text(page, prefix + "2") + "." + text(page, prefix + "3");
    }

    private HandlerThinlet dnsPage() throws IOException
    {
        answer = "primaryDNS=10.0.0.1\nsecondaryDNS=10.0.0.2\ndomainname=home.lan\n";
        return start(new DnsConfApplet(), "cgi/dns");
    }

    @Test
    public void dnsPageShowsWhatTheDeviceHolds() throws IOException
    {
        HandlerThinlet page = dnsPage();
        assertEquals("10.0.0.1", address(page, "dns1A"));
        assertEquals("10.0.0.2", address(page, "dns2A"));
        assertEquals("home.lan", text(page, "domainname"));
    }

    @Test
    public void applySendsTheFieldsAndShowsTheAnswer() throws IOException
    {
        HandlerThinlet page = dnsPage();
        page.setString(page.find("domainname"), "text", "office.lan");
        answer = "primaryDNS=10.0.0.1\nsecondaryDNS=10.0.0.3\ndomainname=office.lan\n";
        page.apply();
        // Untouched fields are posted as loaded, one line each with a trailing newline.
        assertEquals("primaryDNS=10.0.0.1\nsecondaryDNS=10.0.0.2\ndomainname=office.lan\n",
                     posted);
        assertEquals("10.0.0.3", address(page, "dns2A"));
        assertEquals("", text(page, "message"));
    }

    @Test
    public void diagPageShowsTheDeviceStatus() throws Exception
    {
        answer = "status=Synchronized\nlinkedtotheNTPserver=1\ntime=12:00:00\n";
        HandlerThinlet page = start(new NTPDiagApplet(), "cgi/ntp");
        // The diagnostic page fills in on its reader thread, so this waits up to 50 times 100 ms
        // for the time field.
        for (int i = 0; i < 50 && text(page, "time").equals(""); i++)
        {
            Thread.sleep(100);
        }
        assertEquals("12:00:00", text(page, "time"));
        assertEquals("Synchronized", text(page, "status"));
        // The answer has no server line, so that field stays blank.
        assertEquals("", text(page, "server"));
        assertTrue(page.getBoolean(page.find("linkedtotheNTPserver"), "selected"));
    }

    @Test
    public void anAddressThatIsNotFourOctetsShowsBlankOctets() throws IOException
    {
        // primaryDNS has three parts, so its four octet fields are expected blank while the valid
        // secondaryDNS still shows.
        answer = "primaryDNS=10.0.1\nsecondaryDNS=10.0.0.2\n";
        HandlerThinlet page = start(new DnsConfApplet(), "cgi/dns");
        assertEquals("...", address(page, "dns1A"));
        assertEquals("10.0.0.2", address(page, "dns2A"));
    }

    @Test
    public void applyRefusesWhatTheRulesRefuse() throws IOException
    {
        HandlerThinlet page = dnsPage();
        // One blank octet makes the second address invalid.
        page.setString(page.find("dns2A2"), "text", "");
        page.apply();
        assertEquals("IP address not valid", text(page, "message"));

        // With the remaining octets cleared, both addresses are blank while domainname still holds
        // home.lan, and that case expects the domain-name message.
        String[] octets = {"dns1A0", "dns1A1", "dns1A2", "dns1A3", "dns2A0", "dns2A1", "dns2A3"};
        for (int i = 0; i < octets.length; i++)
        {
            page.setString(page.find(octets[i]), "text", "");
        }
        page.apply();
        assertEquals("The domain name is not empty", text(page, "message"));
        // Neither refused apply reached the device.
        assertNull(posted);
    }

    @Test
    public void applyToADeviceThatCannotBeReachedSaysSo() throws IOException
    {
        HandlerThinlet page = dnsPage();
        // Stopping the server makes exchange fail and return null, which receive turns into the
        // message.
        device.stop(0);
        page.apply();
        assertEquals("Device not reachable", text(page, "message"));
    }
}
