package com.fenmeria.services;

import com.fenmeria.model.PrinterSelectionModel;

/**
 * Which printer each user prints to, per printer type.
 */
public interface PrinterSelectionService {

    PrinterSelectionModel getSelectionByUserIdAndType(int printerType, long userId);

    void deleteAll();
}
