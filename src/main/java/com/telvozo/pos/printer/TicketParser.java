/*
 * Parses the ticket XML with DOM and drives DeviceTicket: each ticket element starts a receipt,
 * each line element under it becomes one printed line, and endReceipt writes the receipt once its
 * lines are in. Parser and I/O errors come back as BasicException.
 */
package com.telvozo.pos.printer;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.DataLogicSystem;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Prints the ticket XML a template gives: each &lt;ticket&gt; is a receipt, each &lt;line&gt; (bold="true" for bold)
 * a printed line made of its &lt;text&gt; parts, each padded to its length (align left, right or center).
 */
public class TicketParser {

    private final DeviceTicket printer;

    public TicketParser(DeviceTicket printer, DataLogicSystem system) {
        this.printer = printer;
    }

    public void printTicket(String xml) throws BasicException {
        try {
            NodeList tickets = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getElementsByTagName("ticket");
            for (int i = 0; i < tickets.getLength(); i++) {
                printer.beginReceipt();
                // getElementsByTagName finds descendants at any depth, so nested line and text
                // elements count too.
                NodeList lines = ((Element) tickets.item(i)).getElementsByTagName("line");
                for (int j = 0; j < lines.getLength(); j++) {
                    Element line = (Element) lines.item(j);
                    StringBuilder text = new StringBuilder();
                    NodeList parts = line.getElementsByTagName("text");
                    for (int k = 0; k < parts.getLength(); k++) {
                        Element part = (Element) parts.item(k);
                        // getAttribute gives "" for a missing attribute, which align reads as no
                        // length and left alignment.
                        text.append(align(part.getTextContent(), part.getAttribute("align"), part.getAttribute("length")));
                    }
                    // Only the exact value "true" makes a line bold.
                    printer.printLine(text.toString(), "true".equals(line.getAttribute("bold")));
                }
                printer.endReceipt();
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new BasicException(e);
        }
    }

    private static String align(String text, String align, String length) {
        // With no length attribute the text is kept as it is.
        if (length.isEmpty()) {
            return text;
        }
        int size = Integer.parseInt(length);
        if (text.length() >= size) {
            // Text as long as the length or longer is cut to it, so "ABCDEFG" with length 5 gives
            // "ABCDE".
            return text.substring(0, size);
        }
        int pad = size - text.length();
        // Right alignment pads on the left, center splits with the odd space on the right,
        // anything else pads on the right. Example: "AB", length 7, center: pad 5, left 2, giving
        // "  AB   ".
        int left = "right".equals(align) ? pad : "center".equals(align) ? pad / 2 : 0;
        return " ".repeat(left) + text + " ".repeat(pad - left);
    }
}
