package uk.co.gallenix.database;

/** The Ticket.Close script of the POS database */
public interface TicketScriptRepository {

    /**
     * The results are Boolean objects, so each may also be null.
     */
    Boolean hasPosAppsScript();

    Boolean installFullScript();

    Boolean installCashScript();

}
