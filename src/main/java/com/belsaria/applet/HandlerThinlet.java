/*
 * Base for Thinlet pages that show and edit a device's settings, exchanged with it over HTTP as
 * name=value lines. InitPage parses the page's XML into this component and places it in the
 * applet. A configuration page then reads the device once through receive. A diagnostic page polls
 * it every five seconds on a background thread and hands each result over as a "params" property
 * change. Subclasses turn paramsReceived into field values (convertResult, displayResult), and
 * apply posts the lines from getParams back and shows the reply.
 */
package com.belsaria.applet;

import thinlet.Thinlet;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Vector;

/**
 * Base of the applet handlers: the page, and the exchange of name=value lines with the device
 */
public abstract class HandlerThinlet extends Thinlet implements PropertyChangeListener
{
    protected Vector paramsReceived = new Vector();
    /**
     * Lines gathered by addParamConst; apply empties it once the request body is built, so each
     * apply starts from none.
     */
    protected Vector paramsSend = new Vector();
    protected String ErrorMsg = "";
    private Applet applet;

    public abstract void displayResult();

    public abstract void convertResult();

    public abstract boolean isValidConfiguration();

    public abstract Vector getParams();

    public void InitConfApplet(Applet applet, String xml)
    {
        InitPage(applet, xml);
        // This is a synchronous GET; if the device can't be reached, only ErrorMsg is set, and
        // nothing shows it until apply writes it to the message field.
        receive(null);
    }

    public void InitDiagApplet(Applet applet, String xml)
    {
        InitPage(applet, xml);
        // Registered before the thread starts so that the first answer is not lost; listeners run
        // on the reader thread, since firePropertyChange calls them directly.
        addPropertyChangeListener("params", this);
        Thread reader = new Thread()
        {
            public void run()
            {
                while (true)
                {
                    // With a null old value every answer fires an event, null included, so an
                    // unreachable device reaches the listener as a null new value.
                    firePropertyChange("params", null, exchange(null));
                    try
                    {
                        Thread.sleep(5000);
                    }
                    catch (InterruptedException ex)
                    {
                        return;
                    }
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private void InitPage(Applet applet, String xml)
    {
        this.applet = applet;
        try
        {
            add(parse(xml));
        }
        catch (IOException ex)
        {
            throw new RuntimeException(ex);
        }
        applet.setLayout(new BorderLayout());
        applet.add(this, BorderLayout.CENTER);
    }

    /**
     * Posts the body (GET when null) and returns the device's lines, null when it can't be reached.
     */
    private Vector exchange(String body)
    {
        try
        {
            // The "url" parameter is resolved against the code base, so cgi/dns under a code base
            // ending in / gives the path /cgi/dns on that host.
            URLConnection connection = new URL(applet.getCodeBase(),
                                               applet.getParameter("url")).openConnection();
            connection.setUseCaches(false);
            if (body != null)
            {
                // Enabling output turns the request into a POST; with a null body it stays a GET.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(
                connection.getInputStream(), "UTF-8"));
            Vector params = new Vector();
            String line;
            while ( (line = in.readLine()) != null)
            {
                params.addElement(line);
            }
            in.close();
            return params;
        }
        catch (IOException ex)
        {
            // Any I/O failure becomes null, including an HTTP error status, which getInputStream
            // reports as an exception.
            return null;
        }
    }

    private void receive(String body)
    {
        Vector answer = exchange(body);
        if (answer == null)
        {
            ErrorMsg = "Device not reachable";
            return;
        }
        paramsReceived = answer;
        convertResult();
        displayResult();
    }

    public void apply()
    {
        ErrorMsg = "";
        if (isValidConfiguration())
        {
            StringBuffer body = new StringBuffer();
            Vector params = getParams();
            for (int i = 0; params != null && i < params.size(); i++)
            {
                body.append(params.elementAt(i)).append("\n");
            }
            paramsSend.removeAllElements();
            receive(body.toString());
        }
        setString(find("message"), "text", ErrorMsg);
    }

    public void displayTextField(String name, String value)
    {
        setString(find(name), "text", value);
    }

    public String ExtractParamValue(String param)
    {
        // Takes everything after the first =, so "a=b=c" gives "b=c"; a line without = comes back
        // whole, since indexOf returns -1.
        return param.substring(param.indexOf("=") + 1);
    }

    public void addParamConst(String name, String value)
    {
        paramsSend.addElement(name + "=" + value);
    }

    public void addParamTextField(String name)
    {
        addParamConst(name, getString(find(name), "text"));
    }

    public void baseConvertResult(String fieldDefs[][], String values[])
    {
        Arrays.fill(values, "");
        for (int i = 0; i < paramsReceived.size(); i++)
        {
            String Param = (String)paramsReceived.elementAt(i);
            for (int j = 0; j < fieldDefs.length; j++)
            {
                // Matching the name plus = keeps "time" from taking a "timezone=" line; when a
                // name appears twice, the later line wins.
                if (Param.startsWith(fieldDefs[j][0] + "="))
                {
                    values[j] = ExtractParamValue(Param);
                }
            }
        }
        paramsReceived.removeAllElements();
    }

    public void baseDisplayResult(String fieldDefs[][], String values[])
    {
        for (int i = 0; i < fieldDefs.length; i++)
        {
            // Kind "tf" fills a text field, and "ch" checks a box only when the value is exactly
            // "1"; any other kind is left untouched.
            if (fieldDefs[i][1].equals("tf"))
            {
                displayTextField(fieldDefs[i][0], values[i]);
            }
            else if (fieldDefs[i][1].equals("ch"))
            {
                setBoolean(find(fieldDefs[i][0]), "selected", "1".equals(values[i]));
            }
        }
    }

    public void basePropertyChange(PropertyChangeEvent evt, String values[])
    {
        if (evt.getNewValue() == null)
        {
            // No answer blanks every value, so the page shows empty fields while the device is
            // unreachable.
            Arrays.fill(values, "");
        }
        else
        {
            paramsReceived = (Vector)evt.getNewValue();
            convertResult();
        }
        displayResult();
    }
}
