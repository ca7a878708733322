/*
 * Gson reads a medicine's "name" and its "mnn" string array into this card, and the values are
 * then available through getters and setters.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class MNNCard {
    @SerializedName("name")
    private String nameOfMedicine;
    @SerializedName("mnn")
    private ArrayList<String> listOfMNNs;

    /**
     * Keeps the given list itself, not a copy.
     */
    MNNCard(String nameOfMedicine, ArrayList<String> listOfMNNs) {
        this.nameOfMedicine = nameOfMedicine;
        this.listOfMNNs = listOfMNNs;
    }

    String getNameOfMedicine() {
        return nameOfMedicine;
    }

    ArrayList<String> getListOfMNNs() {
        return listOfMNNs;
    }

    public void setNameOfMedicine(String nameOfMedicine) {
        this.nameOfMedicine = nameOfMedicine;
    }

    public void setListOfMNNs(ArrayList<String> listOfMNNs) {
        this.listOfMNNs = listOfMNNs;
    }
}
