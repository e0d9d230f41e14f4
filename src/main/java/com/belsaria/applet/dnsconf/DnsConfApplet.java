package com.belsaria.applet.dnsconf;

import java.applet.Applet;

/**
 * The Dns Conf applet
 */
public class DnsConfApplet extends Applet
{
    public void init()
    {
        // The handler is not kept here; the tests reach it as component 0.
        new DnsConfHandlerThinlet(this);
    }
}
