package uk.co.gallenix.common;

import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.DataLogicSystem;
import com.telvozo.pos.printer.DeviceTicket;
import com.telvozo.pos.printer.TicketParser;
import com.telvozo.pos.scripting.ScriptEngine;
import com.telvozo.pos.scripting.ScriptFactory;
import com.telvozo.pos.ticket.TicketInfo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import uk.co.gallenix.controller.PosAppsProperties;

public class Utilities {

    static final Logger logger = Logger.getLogger(Utilities.class);

    private static final Pattern EMAIL = Pattern.compile("[\\w.%+'-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");

    /** Print the ticket to the receipt image with the posApps receipt template */
    public static void printTicket(TicketInfo ticketInfo) {

        try {
            Session s = new Session(AppContext.dbURL, AppContext.dbUser, AppContext.dbPassword);
            try {
                DataLogicSystem dlSystem = new DataLogicSystem();
                dlSystem.init(s);

                String template = dlSystem.getResourceAsXML(PosAppsProperties.getReceiptTemplate());

                TicketParser tp = new TicketParser(new DeviceTicket(), dlSystem);

                ScriptEngine script = ScriptFactory.getScriptEngine("velocity");
                script.put("ticket", ticketInfo);

                // Hand over the xml file to the ticket parser
                tp.printTicket(script.eval(template).toString());
            } finally {
                s.close();
            }

        } catch (Exception e) {
            logger.error("Printing the receipt failed", e);
        }
    }

    public static boolean isValidEmailAddress(String email) {
        return EMAIL.matcher(email).matches();
    }

    /** The password in PosApps.properties is stored Base64 encoded */
    public static String decrypt(String stored) {
        return new String(Base64.getDecoder().decode(stored), StandardCharsets.UTF_8);
    }

    /** The ISO 4217 numeric code, four digits, of the currency of the country (the default locale's if none) */
    public static String getBraberixCurrencyCode(String country) {
        Locale locale = country == null ? Locale.getDefault() : new Locale("", country);
        return String.format("%04d", Currency.getInstance(locale).getNumericCode());
    }

}
