/*
 * Describes a product line of a carte with its supplement, adds an option number and a bold flag,
 * and builds it from an eight-column row. The two full constructors differ only in the bold flag:
 * the seven-argument one leaves isBold null and the eight-argument one sets it. The reader starts
 * from the no-argument constructor and assigns each column directly. Unlike ItemOrderInfo, it has
 * no key and no write method.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

public class OptionItemOrder {
    private int idCarte;
    private int idProduct;
    private int supplement;
    private String nameSupplement;
    private String nameProduct;
    private String nameCarte;
    /**
     * Option number, read from column 7; 0 when not set.
     */
    private int numberOption;
    /**
     * A boxed Boolean with three states: true, false, or null when the seven-argument or
     * no-argument constructor was used.
     */
    private Boolean isBold;
    public OptionItemOrder(int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct, String nameCarte, int numberOption) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
        this.numberOption = numberOption;
    }
    /**
     * Takes a primitive boolean and boxes it, so objects built here never hold a null isBold.
     */
    public OptionItemOrder(int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct, String nameCarte, int numberOption, boolean isBold) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
        this.numberOption = numberOption;
        this.isBold = isBold;
    }

    public OptionItemOrder(){
    }

    public int getIdCarte() {
        return idCarte;
    }

    public void setIdCarte(int idCarte) {
        this.idCarte = idCarte;
    }

    public int getIdProduct() {
        return idProduct;
    }
    public void setIdProduct(int idProduct) {
        this.idProduct = idProduct;
    }
    public int getSupplement() {
        return supplement;
    }
    public void setSupplement(int supplement) {
        this.supplement = supplement;
    }
    public String getNameSupplement() {
        return nameSupplement;
    }
    public void setNameSupplement(String nameSupplement) {
        this.nameSupplement = nameSupplement;
    }
    public String getNameProduct() {
        return nameProduct;
    }
    public void setNameProduct(String nameProduct) {
        this.nameProduct = nameProduct;
    }
    public String getNameCarte() {
        return nameCarte;
    }
    public void setNameCarte(String nameCarte) {
        this.nameCarte = nameCarte;
    }
    public int getNumberOption() {
        return numberOption;
    }
    public void setNumberOption(int numberOption) {
        this.numberOption = numberOption;
    }  public static SerializerRead getSerializerRead() {
        // The first six columns follow the same order as ItemOrderInfo's static reader, with the
        // option number in 7 and the bold flag in 8. For example, the row (2, "c", 15, "p", 1,
        // "s", 3, true) gives idCarte 2, idProduct 15, supplement 1, numberOption 3 and isBold
        // true.
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                OptionItemOrder  orderItem =  new OptionItemOrder();
                orderItem.idCarte = dr.getInt(1);
                orderItem.nameCarte = dr.getString(2);
                orderItem.idProduct = dr.getInt(3);
                orderItem.nameProduct = dr.getString(4);
                orderItem.supplement = dr.getInt(5);
                orderItem.nameSupplement =  dr.getString(6);
                orderItem.numberOption = dr.getInt(7);
                orderItem.isBold =  dr.getBoolean(8);
                return  orderItem;
            }
        };    
    }
    /**
     * Returns the boxed value as stored, so callers that unbox it must handle the null left by the
     * seven-argument constructor.
     */
    public Boolean getIsBold() {
        return isBold;
    }
    public void setIsBold(Boolean isBold) {
        this.isBold = isBold;
    }
}
