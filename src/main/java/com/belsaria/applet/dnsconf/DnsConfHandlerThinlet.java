/*
 * Converts DNS settings between received name=value parameters and a form with four fields for
 * each of two addresses plus a domain name. convertResult splits the received primaryDNS and
 * secondaryDNS dotted values into parts and stores them in the shared values array, and
 * displayResult then copies that array into the fields. In the other direction,
 * isValidConfiguration checks which fields are empty, and getParams joins the fields back into
 * dotted strings through buildAddress and queues them with the domain name. The slots are null
 * until convertResult has run once.
 */
package com.belsaria.applet.dnsconf;

import com.belsaria.applet.HandlerThinlet;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.util.Vector;

/**
 * This class manage the Dns Conf applet
 */

public class DnsConfHandlerThinlet extends HandlerThinlet
{
    /**
     * Slots 0–3 hold the primary address parts, slots 4–7 the secondary parts and slot 8 the
     * domain name.
     */
    private String values[] = new String[10];

    public DnsConfHandlerThinlet(Applet applet)
    {
        super();
        InitConfApplet(applet, "/dnsconf.xml");
    }

    public void displayResult()
    {
        // An exception from any update ends the remaining updates silently, so later fields keep
        // their previous text.
        try
        {
            displayTextField("dns1A0", values[0]);
            displayTextField("dns1A1", values[1]);
            displayTextField("dns1A2", values[2]);
            displayTextField("dns1A3", values[3]);
            displayTextField("dns2A0", values[4]);
            displayTextField("dns2A1", values[5]);
            displayTextField("dns2A2", values[6]);
            displayTextField("dns2A3", values[7]);
            displayTextField("domainname", values[8]);
        }
        catch (Exception ex)
        {}
    }

    public void convertResult()
    {
        String ExElmt = null;
        // Clearing every slot first means a parameter missing from this batch shows as an empty
        // field, not a stale value.
        for (int i = 0; i < values.length; i++)
        {
            values[i] = "";
        }
        for (int i = 0; i < paramsReceived.size(); i++)
        {
            try
            {
                ExElmt = null;
                String Param = (String)paramsReceived.elementAt(i);
                // With no "=" present, indexOf returns -1 and substring throws, so the outer catch
                // skips that entry.
                String ElementName = Param.substring(0, Param.indexOf("="));
                if (ElementName.equals("primaryDNS"))
                {
                    try
                    {
                        ExElmt = ExtractParamValue(Param);
                        String value1, value2, value3, value4;
                        String tempString = ExElmt;
                        value1 = tempString.substring(0,
                                                      tempString.indexOf("."));
                        tempString = tempString.substring(value1.length() +
                            1);
                        value2 = tempString.substring(0,
                                                      tempString.indexOf("."));
                        tempString = tempString.substring(value2.length() +
                            1);
                        value3 = tempString.substring(0,
                                                      tempString.indexOf("."));
                        value4 = tempString.substring(value3.length() + 1);
                        // Slots are assigned only after all four parts are parsed, so a failed
                        // parse never leaves a half-filled address.
                        values[0] = value1;
                        values[1] = value2;
                        values[2] = value3;
                        values[3] = value4;
                    }
                    catch (Exception ex)
                    {
                        values[0] = "";
                        values[1] = "";
                        values[2] = "";
                        values[3] = "";
                    }
                }
                if (ElementName.equals("secondaryDNS"))
                {
                    try
                    {
                        // Same split as the primary address, but stored in slots 4–7.
                        ExElmt = ExtractParamValue(Param);
                        String value1, value2, value3, value4;
                        String tempString = ExElmt;
                        value1 = tempString.substring(0,
                                                      tempString.indexOf("."));
                        tempString = tempString.substring(value1.length() +
                            1);
                        value2 = tempString.substring(0,
                                                      tempString.indexOf("."));
                        tempString = tempString.substring(value2.length() +
                            1);
                        value3 = tempString.substring(0,
                                                      tempString.indexOf("."));
                        value4 = tempString.substring(value3.length() + 1);
                        values[4] = value1;
                        values[5] = value2;
                        values[6] = value3;
                        values[7] = value4;
                    }
                    catch (Exception ex)
                    {
                        values[4] = "";
                        values[5] = "";
                        values[6] = "";
                        values[7] = "";
                    }
                }
                if (ElementName.equals("domainname"))
                {
                    ExElmt = ExtractParamValue(Param);

                    // The domain name is stored unsplit. If extraction throws, the outer catch
                    // leaves slot 8 as "".
                    values[8] = ExElmt;
                }
            }
            catch (Exception ex1)
            {}
        }
        // The received queue is emptied so the next batch is parsed on its own.
        paramsReceived.removeAllElements();
    }

    public boolean isValidConfiguration()
    {
        // The primary fields are required, so any empty one clears Valid. The secondary fields are
        // only counted. dns1 and dns2 each end between 0 and 4 empty fields. Only emptiness is
        // checked, not the field contents.
        boolean Valid = true;
        int dns1 = 0;
        int dns2 = 0;

        if (getString(find("dns1A0"), "text").equals(""))
        {
            Valid = false;
            dns1++;
        }
        if (getString(find("dns1A1"), "text").equals(""))
        {
            Valid = false;
            dns1++;
        }
        if (getString(find("dns1A2"), "text").equals(""))
        {
            Valid = false;
            dns1++;
        }
        if (getString(find("dns1A3"), "text").equals(""))
        {
            Valid = false;
            dns1++;
        }
        if (getString(find("dns2A0"), "text").equals(""))
        {
            dns2++;
        }
        if (getString(find("dns2A1"), "text").equals(""))
        {
            dns2++;
        }
        if (getString(find("dns2A2"), "text").equals(""))
        {
            dns2++;
        }
        if (getString(find("dns2A3"), "text").equals(""))
        {
            dns2++;
        }

        //both addresses are empty
        if ( (dns1 == 4) && (dns2 == 4))
        {
            // With all eight fields empty, only the domain name decides the result: empty is
            // valid, non-empty is invalid.
            if (!getString(find("domainname"), "text").equals(""))
            {
                ErrorMsg = "The domain name is not empty";
                Valid = false;
            }
            else
            {
                Valid = true;
            }
        }
        else
        {
            // A secondary address with one to three empty fields is invalid. Example: primary
            // filled and secondary with one empty field gives dns1=0 and dns2=1, which is
            // rejected.
            if ( (dns2 != 4) && (dns2 != 0))
            {
                Valid = false;
                ErrorMsg = "IP address not valid";
            }
            else
            {
                // Reached when the secondary is full or empty. If the primary has any empty field,
                // Valid is already false and only the message is set. Example: an empty primary
                // with a full secondary gives dns1=4 and dns2=0, which is invalid.
                if (dns1 != 0)
                {
                    ErrorMsg = "IP address not valid";
                }
            }
        }

        return Valid;
    }

    public Vector getParams()
    {
        try
        {
            // Parameters are queued in the order primary, secondary, domain name. An exception
            // stops the later additions, and paramsSend is returned as it stands.
            addParamConst("primaryDNS", buildAddress(0));
            addParamConst("secondaryDNS", buildAddress(1));
            addParamTextField("domainname");
        }
        catch (Exception e)
        {}
        return paramsSend;
    }

    /**
     * Type 0 builds the primary address and any other value builds the secondary.
     */
    private String buildAddress(int type)
    {
        String val = "";
        if (type == 0)
        { //primary dns
            val = getString(find("dns1A0"), "text") + "." +
                  getString(find("dns1A1"), "text") + "." +
                  getString(find("dns1A2"), "text") + "." +
                  getString(find("dns1A3"), "text");
        }
        else
        { //secondary dns
            val = getString(find("dns2A0"), "text") + "." +
                  getString(find("dns2A1"), "text") + "." +
                  getString(find("dns2A2"), "text") + "." +
                  getString(find("dns2A3"), "text");
        }
        // Four empty fields join to "...", which becomes "" so an unset address is sent empty.
        // Partly empty input such as "10..0.1" passes through unchanged.
        if (val.equals("..."))
        {
            val = "";
        }
        return val;
    }

/**
 * This method is automatically called when a property has changed.
 *
 * @param event Property change event
 *
 */
    public synchronized void propertyChange(PropertyChangeEvent event)
    {
    }

}
