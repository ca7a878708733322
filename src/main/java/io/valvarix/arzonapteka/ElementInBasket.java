/*
 * One basket line: a drug, how many packs the user wants, and the pharmacy it comes from, with
 * that pharmacy's coordinates and IDs. Instances are kept in Data.elemensInTheBasket. Setters
 * store values exactly as given, with no check of count against maxCount or against zero.
 */
package io.valvarix.arzonapteka;

public class ElementInBasket {
    private String nameOfDrug;
    private int count;
    /**
     * Stored as a String while count is an int, so comparing the two needs a parse first, e.g.
     * Integer.parseInt("5") before testing count <= 5.
     */
    private String maxCount;
    /**
     * Per-pack price as an int; multiplying it by count gives the line amount, e.g. 3 × 12000 =
     * 36000.
     */
    private int priceOfPack;
    private String drugstoreName;
    /**
     * Coordinates are Strings here, unlike the Double latC and longC in DrugStore, so they must be
     * parsed before any numeric use.
     */
    private String drugstoreLatC;
    private String drugstoreLongC;
    private String drugstoreID;
    private String goodID;
    /**
     * Package-private; several adjacent parameters are all Strings, so swapping two of them still
     * compiles and silently mixes up the fields.
     */
    ElementInBasket(String nameOfDrug, int count, String maxCount, int priceOfPack, String drugstoreName, String drugstoreLatC, String drugstoreLongC, String drugstoreID, String goodID)
    {
        this.nameOfDrug = nameOfDrug;
        this.count = count;
        this.maxCount = maxCount;
        this.priceOfPack = priceOfPack;
        this.drugstoreName = drugstoreName;
        this.drugstoreLatC = drugstoreLatC;
        this.drugstoreLongC = drugstoreLongC;
        this.drugstoreID = drugstoreID;
        this.goodID = goodID;
    }

    public String getDrugstoreLatC() {
        return drugstoreLatC;
    }

    public void setDrugstoreLatC(String drugstoreLatC) {
        this.drugstoreLatC = drugstoreLatC;
    }

    public String getDrugstoreLongC() {
        return drugstoreLongC;
    }

    public void setDrugstoreLongC(String drugstoreLongC) {
        this.drugstoreLongC = drugstoreLongC;
    }

    public String getGoodID() {
        return goodID;
    }

    public void setGoodID(String goodID) {
        this.goodID = goodID;
    }

    public String getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(String maxCount) {
        this.maxCount = maxCount;
    }

    public String getDrugstoreID() {
        return drugstoreID;
    }

    public void setDrugstoreID(String drugstoreID) {
        this.drugstoreID = drugstoreID;
    }

    public String getDrugstoreName() {
        return drugstoreName;
    }

    public void setDrugstoreName(String drugstoreName) {
        this.drugstoreName = drugstoreName;
    }

    String getNameOfDrug() {
        return nameOfDrug;
    }
    int getCount() {
        return count;
    }
    void setCount(int count)
    {
        this.count = count;
    }
    void setNameOfDrug(String nameOfDrug) { this.nameOfDrug = nameOfDrug;}

    int getPriceOfPack() {
        return priceOfPack;
    }

    void setPriceOfPack(int priceOfPack) {
        this.priceOfPack = priceOfPack;
    }
}
