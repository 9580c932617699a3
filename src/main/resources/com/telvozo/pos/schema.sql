-- The POS database: the tables the POS panels and posApps read. Plain SQL that Derby and MariaDB both take.
-- Statements end with ';' at the end of a line.

-- Receipt templates and scripts by name (Printer.Ticket, Printer.TicketPreview, Ticket.Close)
CREATE TABLE resources (
    name VARCHAR(255) NOT NULL,
    content BLOB,
    PRIMARY KEY (name)
);

-- The payments of each ticket (receipt = the ticket's id)
CREATE TABLE payments (
    id VARCHAR(255) NOT NULL,
    receipt VARCHAR(255) NOT NULL,
    payment VARCHAR(255) NOT NULL,
    total DOUBLE NOT NULL,
    PRIMARY KEY (id)
);

-- The company details printed at the head of a ticket (one row)
CREATE TABLE marque_nf (
    id INTEGER NOT NULL,
    company VARCHAR(255),
    adresse1 VARCHAR(255),
    zip_code VARCHAR(20),
    city VARCHAR(255),
    siret VARCHAR(20),
    intra_tva VARCHAR(20),
    code_naf VARCHAR(10),
    PRIMARY KEY (id)
);
