package com.lordelin.digitalchannels.model;

import java.io.Serializable;

/**
 * Serializable so a list of invoices can travel in a Bundle. An openedAmount above 0 means unpaid.
 */
public class Invoice implements Serializable {

    private String invoiceNumber;
    private double openedAmount;
    private double issuedAmount;
    /**
     * ISO date-time strings.
     */
    private String dateIssued;
    private String dueDate;
    /**
     * Set on the client only, when the user picks the invoice to pay.
     */
    private boolean selected;

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public double getOpenedAmount() {
        return openedAmount;
    }

    public double getIssuedAmount() {
        return issuedAmount;
    }

    public String getDateIssued() {
        return dateIssued;
    }

    public String getDueDate() {
        return dueDate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
