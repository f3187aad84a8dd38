// Stand-in for the Star Micronics StarIO SDK printer status (com.starmicronics.stario.StarPrinterStatus).
package com.starmicronics.stario;

public class StarPrinterStatus {

    public boolean offline;
    public boolean receiptPaperEmpty;
    public boolean coverOpen;
}
