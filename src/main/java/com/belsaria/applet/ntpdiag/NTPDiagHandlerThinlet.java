/*
 * Shows NTP diagnostics through the inherited generic helpers. fieldDefs pairs each widget name
 * with a two-letter kind, and values keeps one string per entry in the same order. convertResult,
 * displayResult and propertyChange all pass that shared array to the base methods. Nothing is sent
 * back, so getParams returns null and validation always passes.
 */
package com.belsaria.applet.ntpdiag;

import com.belsaria.applet.HandlerThinlet;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * Management of the display for the NTP diag
 */
public class NTPDiagHandlerThinlet
    extends HandlerThinlet implements PropertyChangeListener
{
    private String fieldDefs[][] =
        {
        {"status", "tf"}, {"linkedtotheNTPserver", "ch"},
        {"server", "tf"}, {"numberofrequests", "tf"}, {"numberoferrors", "tf"},
        {"numberofresponses", "tf"}, {"lasterror", "tf"}, {"date", "tf"},
        {"time", "tf"}, {"dststatus", "tf"}, {"timezone", "tf"}
    };

    public NTPDiagHandlerThinlet(Applet applet)
    {
        super();
        // The array is sized before InitDiagApplet runs, so it matches fieldDefs entry for entry.
        values = new String[fieldDefs.length];
        InitDiagApplet(applet, "/ntpdiag.xml");
    }

    public void displayResult()
    {
        baseDisplayResult(fieldDefs, values);
    }

    public synchronized void propertyChange(PropertyChangeEvent evt)
    {
        basePropertyChange(evt, values);
    }

    public void convertResult()
    {
        baseConvertResult(fieldDefs, values);
    }

    public boolean isValidConfiguration()
    {
        return true;
    }

    public Vector getParams()
    {
        return null;
    }

    private String values[];
}
