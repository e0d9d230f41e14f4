package com.belsaria.applet.ntpdiag;

import java.applet.Applet;

/**
 * The NTP diag applet
 */
public class NTPDiagApplet extends Applet
{
    public void init()
    {
        // The handler is not kept here; the tests reach it as component 0.
        new NTPDiagHandlerThinlet(this);
    }
}
