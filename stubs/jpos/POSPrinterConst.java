/* Stand-in for JavaPOS's POSPrinterConst, part of the Bixolon printer SDK that no registry serves. */
package jpos;

public interface POSPrinterConst {
    int PTR_S_RECEIPT = 2;
}
