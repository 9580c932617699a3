/*
 * Describes one product line of a carte with a supplement, keeping both ids and display names. It
 * offers two read paths with different column layouts. The instance readValues and writeValues use
 * five positions (carte id, product id, supplement, supplement name, product name) and leave
 * nameCarte alone. The static getSerializerRead reader expects six columns, with each id followed
 * by its name. The loader key is the carte id, so lines of the same carte share a key.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.DataWrite;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializableRead;
import com.telvozo.data.loader.SerializableWrite;
import com.telvozo.data.loader.SerializerRead;

import java.io.Serializable;

public class ItemOrderInfo implements IKeyed,SerializableWrite, SerializableRead, Serializable {
    /**
     * The value returned by getKey.
     */
    private int idCarte;
    private int idProduct;
    /**
     * Integer supplement value; its display name is kept separately in nameSupplement.
     */
    private int supplement;
    private String nameSupplement;
    private String nameProduct;
    private String nameCarte;
    

    /**
     * Sets all six fields, including nameCarte, which the instance write and read methods do not
     * carry.
     */
    public ItemOrderInfo(int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct, String nameCarte) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
    }
    
    public ItemOrderInfo(){
        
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
    @Override
    public Object getKey() {
        // Boxed to Integer; product and supplement play no part, so two lines of carte 2 give
        // equal keys.
        return this.idCarte;
    }
    @Override
    public void writeValues(DataWrite dp) throws BasicException {
        // readValues reads back the same positions 1 to 5 written here, so idCarte, idProduct,
        // supplement and both names survive a write followed by a read through these two methods.
        dp.setInt(1, idCarte);
        dp.setInt(2, idProduct);
        dp.setInt(3, supplement);
        dp.setString(4, nameSupplement);
        dp.setString(5, nameProduct);
        
    }
    @Override
    public void readValues(DataRead dr) throws BasicException {
        // Overwrites the five fields in place; nameCarte keeps whatever value it had before the
        // call.
        idCarte = dr.getInt(1);
        idProduct = dr.getInt(2);
        supplement = dr.getInt(3);
        nameSupplement = dr.getString(4);
        nameProduct = dr.getString(5);
        
    }
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Builds a fresh object rather than calling readValues, since this layout
                // interleaves ids and names: 1 carte id, 2 carte name, 3 product id, 4 product
                // name, 5 supplement, 6 supplement name.
                ItemOrderInfo  orderItem =  new ItemOrderInfo();
                orderItem.idCarte = dr.getInt(1);
                orderItem.nameCarte = dr.getString(2);
                orderItem.idProduct = dr.getInt(3);
                orderItem.nameProduct = dr.getString(4);
                orderItem.supplement = dr.getInt(5);
                orderItem.nameSupplement =  dr.getString(6);
                return  orderItem;
            }
           
        };    
    }
    
}
