/*
 * Holds one past search as read-only values: every field is set once by the constructor and read
 * back through package-private getters.
 */
package io.valvarix.arzonapteka;

/**
 * One past search. Names, vendors, countries and photos of its medicines are kept as parallel
 * newline-joined strings; Instruments.saveMyHistory stores the fields in constructor order.
 */
public class HistoryCard {
    /**
     * Numbered by MainActivity as the newest card's id plus one, so newer searches carry larger
     * ids.
     */
    private int id;
    /**
     * The full names are what the search request sends; the other medicine fields line up with
     * them line by line.
     */
    private String fullnameOfMedicine;
    private String nameOfMedicine;
    private String vendorOfMedicine;
    private String countryOfMedicine;
    private String photoOfMedicine;
    private String nameOfRegion;
    /**
     * Written by MainActivity as "dd.MM.yyyy HH:mm" in the device locale.
     */
    private String date;
    private String atxCode;
    /**
     * Like the medicine fields, one newline-joined entry per medicine.
     */
    private String hasAnalogues;
    /**
     * One "true" or "false" per medicine, joined by newlines.
     */
    private String forAnimal;

    HistoryCard(int id, String fullnameOfMedicine, String nameOfMedicine, String vendorOfMedicine, String countryOfMedicine, String photoOfMedicine, String nameOfRegion, String date, String atxCode, String hasAnalogues, String forAnimal)
    {
        this.id = id;
        this.fullnameOfMedicine = fullnameOfMedicine;
        this.nameOfMedicine = nameOfMedicine;
        this.vendorOfMedicine = vendorOfMedicine;
        this.countryOfMedicine = countryOfMedicine;
        this.photoOfMedicine = photoOfMedicine;
        this.nameOfRegion = nameOfRegion;
        this.date = date;
        this.atxCode = atxCode;
        this.hasAnalogues = hasAnalogues;
        this.forAnimal = forAnimal;
    }

    int getId() {
        return id;
    }

    String getFullnameOfMedicine() {
        return fullnameOfMedicine;
    }

    String getNameOfMedicine() {
        return nameOfMedicine;
    }

    String getVendorOfMedicine() {
        return vendorOfMedicine;
    }

    String getCountryOfMedicine() {
        return countryOfMedicine;
    }

    String getPhotoOfMedicine() {
        return photoOfMedicine;
    }

    String getNameOfRegion() {
        return nameOfRegion;
    }

    String getDate() {
        return date;
    }

    String getAtxCode() {
        return atxCode;
    }

    String getHasAnalogues() {
        return hasAnalogues;
    }

    String getForAnimal() {
        return forAnimal;
    }
}
